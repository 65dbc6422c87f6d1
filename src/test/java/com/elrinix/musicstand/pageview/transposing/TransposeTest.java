package com.elrinix.musicstand.pageview.transposing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.PageViewTestBase;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.services.DownloadAttachmentWorker;
import com.elrinix.pco.ExecutorProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Transposing the chord chart of a plan item (the key's chart, 7002, in G) from the page view's
 * transpose button: the chosen key is stored, the server transposes the chart and the page view
 * shows the new PDF, also where the chart is a later item's; keys that cannot be loaded show the
 * key-loading error.
 */
public class TransposeTest extends PageViewTestBase {

    private final TransposableAttachmentKeyOverridesDataHelper overrides =
            MusicStandDataHelperFactory.getInstance().createTransposableAttachmentKeyOverridesDataHelper();

    @Test
    public void choosingAKeyShowsTheTransposedChartAndKeysThatDoNotLoadShowAnError() throws Exception {
        loadPlan();
        choosePdf(SONG_ITEM, "7002");
        openPlanItem(SONG_ITEM, 3);

        // the key cannot be loaded: the error is shown and nothing changes
        server.failNext("/services/v2/songs/6001/arrangements/6101/keys/6111", 1, 500);
        openTransposeOptions();
        awaitMainLooper(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.key_loading_error_warning_title),
                ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) error).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(overrides.getTransposableAttachmentKeyOverride("7002", context));

        View options = openLoadedTransposeOptions();
        Bitmap original = shownPage(0);
        options.findViewById(R.id.key_of_e).performClick();
        awaitNewPage(0, original);
        assertEquals(1, server.requestCount("POST", "/services/v2/chord_chart_transpose"));
        assertEquals("E", overrides.getTransposableAttachmentKeyOverride("7002", context).getOverrideValue());
        try (PDDocument pdf = Loader.loadPDF(new File(PDFUtils.getInstance().getAttachmentStorageDir(context), "ms_7002.pdf"))) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("Amazing Grace - G in E"));
        }
        assertEquals("E", ((TextView) pageView.get().findViewById(R.id.transpose_button_text)).getText().toString());
    }

    /**
     * The chart of a later item (7012, 4 pages, after the first item's 2): transposed in the open
     * page view, its pages show the new chart, also after turning away and back.
     */
    @Test
    public void transposingALaterItemsChartShowsItsNewPages() throws Exception {
        loadPlan();
        choosePdf(SECOND_SONG_ITEM, "7012");
        openPlanItem(SECOND_SONG_ITEM, 6);
        Bitmap original = shownPage(2);

        View options = openLoadedTransposeOptions();
        options.findViewById(R.id.key_of_a).performClick();
        awaitNewPage(2, original);
        assertEquals("A", overrides.getTransposableAttachmentKeyOverride("7012", context).getOverrideValue());

        // the chart's download ends with its annotation check and page sizes, whose reload brings
        // the page view back to its current page; that is in before the page is turned
        ThreadPoolExecutor downloads = ReflectionHelpers.getStaticField(DownloadAttachmentWorker.class, "es");
        awaitMainLooper(() -> downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty());
        settle();
        CountDownLatch reloaded = new CountDownLatch(1);
        ExecutorProvider.getInstance().getDiskIOExecutor().execute(reloaded::countDown);
        awaitMainLooper(() -> reloaded.getCount() == 0);
        settle();
        swipe(280, 235, 40, 235);
        awaitMainLooper(() -> {
            settle();
            return shownPage(3) != null;
        });
        swipe(40, 235, 280, 235);
        awaitNewPage(2, original);
    }

    /** Waits until the page at the pager position shows another image than the original */
    private void awaitNewPage(int position, Bitmap original) {
        awaitMainLooper(() -> {
            settle();
            Bitmap shown = shownPage(position);
            return shown != null && !shown.sameAs(original);
        });
    }

    /** The page at the pager position, or null while it is drawn or not laid out */
    private Bitmap shownPage(int position) {
        View page = pager.getLayoutManager().findViewByPosition(position);
        Drawable drawable = page == null ? null : ((ImageView) page.findViewById(R.id.imageView)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The transpose options, once their keys are loaded */
    private View openLoadedTransposeOptions() {
        View options = openTransposeOptions();
        awaitMainLooper(() -> {
            settle();
            return options.findViewById(R.id.loading_indicator).getVisibility() != View.VISIBLE;
        });
        return options;
    }

    /** The toolbar shown (a tap in the middle of the page) and its transpose button pressed */
    private View openTransposeOptions() {
        View button = pageView.get().findViewById(R.id.transpose_button);
        if (button.getVisibility() != View.VISIBLE) {
            tap(160, 235);
        }
        awaitMainLooper(() -> {
            settle();
            return button.getVisibility() == View.VISIBLE && button.isEnabled();
        });
        button.performClick();
        settle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
