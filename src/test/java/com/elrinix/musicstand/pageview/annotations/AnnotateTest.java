package com.elrinix.musicstand.pageview.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elrinix.musicstand.R;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotating a page from the page view's menu: pen, colour, size, highlighter, undo, eraser and
 * text are saved on the device, uploaded (file, then the drawing record) and drawn over the page;
 * clearing deletes the drawing, and a drawing made offline is queued and sent once the network
 * returns. Native graphics, so that what is drawn reaches the pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotateTest extends AnnotatedPageTestBase {

    @Test
    public void toolsAndTextAreSavedUploadedAndShownOverThePage() throws Exception {
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        AnnotationsActivity editor = openEditor();
        View screen = editor.getWindow().getDecorView();

        // a thick blue pen line low on the page
        editor.findViewById(R.id.pen_button).performClick();
        ((Spinner) editor.findViewById(R.id.color_spinner)).setSelection(0);
        editor.findViewById(R.id.size_button).performClick();
        settle();
        PopupWindow sizePopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar size = sizePopup.getContentView().findViewById(R.id.brush_size_seekbar);
        int[] at = new int[2];
        size.getLocationInWindow(at);
        finger(sizePopup.getContentView().getRootView(), at[0] + 30, at[1] + 12, at[0] + 120, at[1] + 12);
        sizePopup.dismiss();
        finger(screen, 40, 387, 280, 387);
        // a highlight, taken back
        editor.findViewById(R.id.highlighter_button).performClick();
        finger(screen, 40, 262, 280, 262);
        shadowOf(editor).clickMenuItem(R.id.action_undo_annotation);
        // touch comes back once the page is drawn again without it
        Fragment page = editor.getSupportFragmentManager().findFragmentByTag(PageAnnotationsFragment.TAG);
        awaitMainLooper(() -> !(boolean) ReflectionHelpers.getField(page, "processingUndo"));
        settle();
        // the start of the pen line rubbed out
        editor.findViewById(R.id.eraser_button).performClick();
        finger(screen, 20, 360, 100, 410);
        // a text in the serif font
        editor.findViewById(R.id.text_button).performClick();
        finger(screen, 100, 156);
        ShadowActivity.IntentForResult textRequest = shadowOf(editor).getNextStartedActivityForResult();
        AnnotationTextActivity text = Robolectric.buildActivity(AnnotationTextActivity.class, textRequest.intent).setup().get();
        ((EditText) text.findViewById(R.id.annotation_text_entry)).setText("Breathe here");
        text.findViewById(R.id.font_toggle).performClick();
        ((Toolbar) text.findViewById(R.id.annotation_text_toolbar)).getMenu().performIdentifierAction(R.id.save_text_annotation, 0);
        assertTrue(text.isFinishing());
        shadowOf(editor).receiveResult(textRequest.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        settle();
        closeEditor(editor);

        // Maria's drawing on the server now points at the uploaded file, and the device keeps the same
        JsonObject drawing = server.resource("Drawing", "7601").getAsJsonObject("attributes");
        assertEquals(2, drawing.get("version").getAsInt());
        assertEquals(1, server.requestCount("POST", "/v2/files"));
        String uploaded = drawingFile(drawing);
        assertTrue(uploaded, uploaded.contains("\"Breathe here\"") && uploaded.contains("Times New Roman")
                && uploaded.contains("\"blue\"") && uploaded.contains("\"eraser\"") && !uploaded.contains("highlighter"));
        AttachmentAnnotation stored = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper()
                .getAttachmentAnnotation("7001", MARIA, true, context);
        assertEquals(drawing.get("package_identifier").getAsString(), stored.getPackageIdentifier());
        assertEquals("Breathe here", stored.getCanvases().get(0).getText().get(0).getValue());

        // the page shows the thick line where it was not rubbed out, no highlight, and the orange text
        awaitMainLooper(() -> pixel(200, 331) == Color.BLUE);
        assertEquals(Color.BLUE, pixel(200, 337));
        assertEquals(Color.WHITE, pixel(60, 331));
        assertEquals(Color.WHITE, pixel(160, 262));
        assertTrue(count(shownPage(), 0xFFFF8000) > 20);
    }

    @Test
    public void clearingDeletesTheDrawingAndOfflineDrawingIsSentWhenTheNetworkReturns() throws Exception {
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        // Maria's saved red line
        assertEquals(Color.RED, pixel(128, 87));
        AnnotationsActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(R.id.action_clear_all_annotations);
        ShadowDialog.getLatestDialog().findViewById(R.id.annotation_clear_all_button).performClick();
        closeEditor(editor);
        assertEquals(1, server.requestCount("DELETE", "/services/v2/attachments/7001/drawings/7601"));
        assertNull(server.resource("Drawing", "7601"));
        awaitMainLooper(() -> pixel(128, 87) == Color.WHITE);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the next edit a second later, as a person makes it: a drawing's time, part of the key
        // the drawn page is cached under, is kept to the second
        Thread.sleep(1000);
        editor = openEditor();
        editor.findViewById(R.id.pen_button).performClick();
        finger(editor.getWindow().getDecorView(), 40, 387, 280, 387);
        closeEditor(editor);
        // kept and shown on the device, queued, and nothing sent
        awaitMainLooper(() -> pixel(160, 331) != Color.WHITE);
        assertEquals(1, queued());
        assertEquals(0, mariasDrawings().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitMainLooper(() -> queued() == 0 && finished("com.elrinix.pco.api.OFFLINE_SYNCHRONIZATION_WORK"));
        awaitBackgroundWork();
        List<JsonObject> drawings = mariasDrawings();
        assertEquals(1, drawings.size());
        assertTrue(drawingFile(drawings.get(0).getAsJsonObject("attributes")).contains("\"pen\""));
    }

    @Test
    public void aDrawingWhoseUploadIsRefusedForItsTokenIsUploadedWholeAfterTheRefresh() throws Exception {
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        AnnotationsActivity editor = openEditor();
        editor.findViewById(R.id.pen_button).performClick();
        finger(editor.getWindow().getDecorView(), 40, 387, 280, 387);
        server.failNext("/v2/files", 1, 401);
        closeEditor(editor);

        // the upload is refused once, sent again with a refreshed token, and holds the drawing
        assertEquals(1, server.requestCount("POST", "/oauth/token"));
        assertEquals(2, server.requestCount("POST", "/v2/files"));
        assertTrue(drawingFile(server.resource("Drawing", "7601").getAsJsonObject("attributes")).contains("\"pen\""));
    }

    @Test
    public void aDrawingWhoseUploadIsAnsweredTooManyRequestsIsUploadedWholeAfterTheWait() throws Exception {
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        AnnotationsActivity editor = openEditor();
        editor.findViewById(R.id.pen_button).performClick();
        finger(editor.getWindow().getDecorView(), 40, 387, 280, 387);
        server.failNext("/v2/files", 1, 429, "Retry-After", "1");
        closeEditor(editor);

        // the upload is sent again after the wait, and holds the drawing
        assertEquals(2, server.requestCount("POST", "/v2/files"));
        assertTrue(drawingFile(server.resource("Drawing", "7601").getAsJsonObject("attributes")).contains("\"pen\""));
    }

    private int queued() {
        List<AttachmentAnnotation> queue = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsToSaveDataHelper()
                .getAttachmentAnnotationsToSave(ORGANIZATION, context);
        return queue == null ? 0 : queue.size();
    }

    private List<JsonObject> mariasDrawings() {
        List<JsonObject> drawings = new ArrayList<>();
        for (JsonObject drawing : server.resources("Drawing")) {
            if ("2001".equals(drawing.getAsJsonObject("relationships").getAsJsonObject("person").get("id").getAsString())) {
                drawings.add(drawing);
            }
        }
        return drawings;
    }

    private String drawingFile(JsonObject drawing) {
        return inflate(server.file("/files/uploads/" + drawing.get("package_identifier").getAsString()));
    }
}
