package com.elrinix.musicstand.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.models.Zoom;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A page zoomed with two fingers and saved: the zoom for this screen's shape (470 / 320 = 1.469)
 * is stored on the device and sent to the server, first as a new zoom, then as a change to it, and
 * the page is shown zoomed when it is opened again.
 */
public class PageZoomTest extends PageViewTestBase {

    @Test
    public void savedZoomIsStoredSentAndShownNextTime() throws Exception {
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        // the whole letter-sized page fits the screen's width
        assertEquals(414, shownBitmap().getHeight());

        // a cancelled zoom is not kept
        pinch(100, 250);
        pageView.get().findViewById(R.id.cancel_zoom_button).performClick();
        settle();
        assertEquals(0, server.requestCount("/services/v2/attachments/7001/zooms"));

        pinch(100, 250);
        pageView.get().findViewById(R.id.save_zoom_button).performClick();
        awaitBackgroundWork();
        JsonObject created = screenZoom();
        Zoom stored = storedZoom();
        assertEquals(created.get("id").getAsString(), stored.getId());
        assertEquals(created.getAsJsonObject("attributes").get("zoom_level").getAsFloat(), stored.getZoom(), 0);

        pinch(100, 180);
        pageView.get().findViewById(R.id.save_zoom_button).performClick();
        awaitBackgroundWork();
        assertEquals(1, server.requestCount("PATCH", "/services/v2/attachments/7001/zooms/" + stored.getId()));
        JsonObject updated = screenZoom();
        assertEquals(stored.getId(), updated.get("id").getAsString());
        float zoom = updated.getAsJsonObject("attributes").get("zoom_level").getAsFloat();
        assertNotEquals(created.getAsJsonObject("attributes").get("zoom_level").getAsFloat(), zoom, 0.01);
        assertEquals(zoom, storedZoom().getZoom(), 0);

        pageView.pause().stop().destroy();
        openPlanItem(SONG_ITEM, 2);
        // zoomed in, the page fills the screen
        assertEquals(470, shownBitmap().getHeight());
    }

    /** The server's one zoom of attachment 7001 for this screen's shape */
    private JsonObject screenZoom() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject zoom : server.resources("Zoom")) {
            if (zoom.getAsJsonObject("attributes").get("aspect_ratio").getAsFloat() == 1.469f) {
                found.add(zoom);
            }
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The device's zoom of attachment 7001 for this screen's shape */
    private Zoom storedZoom() {
        for (Zoom zoom : SharedDataHelperFactory.getInstance().createAttachmentsDataHelper().getAttachment("7001", context).getZooms()) {
            if (zoom.getAspectRatio() == 1.469f) {
                return zoom;
            }
        }
        throw new AssertionError("no zoom stored for 1.469");
    }

    private Bitmap shownBitmap() {
        ImageView page = pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView);
        return ((BitmapDrawable) page.getDrawable()).getBitmap();
    }

    /** Two fingers on the page, one above the other, moving from one distance apart to another */
    private void pinch(float fromSpan, float toSpan) {
        View screen = pageView.get().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        for (int step = 0; step <= 13; step++) {
            float span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(10, step - 1)) / 10;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = at[1].x = 160;
            at[0].y = 235 - span / 2;
            at[1].y = 235 + span / 2;
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 13 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int count = step == 0 || step == 13 ? 1 : 2;
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        settle();
    }
}
