package com.elrinix.musicstand.pageview.pdfoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.annotations.AnnotatedPageTestBase;
import com.elrinix.musicstand.pageview.annotations.AnnotationsActivity;
import com.elrinix.musicstand.pageview.annotations.FreehandAnnotationsView;
import com.elrinix.musicstand.settings.CachedPdfFilesActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.rendering.PDFRenderer;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The PDF options of the page view: whose annotations (people, then files) are shown over the
 * pages, taking another person's into mine, the page order, and sharing and printing the PDF.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PdfOptionsTest.ShadowPdfDocument.class)
public class PdfOptionsTest extends AnnotatedPageTestBase {

    /** Maria's red line and Nina's blue line on page 1 of the lead sheet (seed drawings 7601, 7602) */
    private static final int[] MARIAS = {128, 87}, NINAS = {128, 252};

    /** The page order screen last opened */
    private ActivityController<PageReorderActivity> reorderScreen;

    @Test
    public void anotherPersonsAnnotationsAreShownInsteadOfMineAndMergedIntoMine() throws Exception {
        // the system's sticky broadcast, which a receiver gets as it registers
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        assertEquals(Color.RED, pixel(MARIAS));
        assertEquals(Color.WHITE, pixel(NINAS));

        View options = openOptions();
        options.findViewById(R.id.annotator_section).performClick();
        settle();
        row(options, "Me");
        row(options, "Nina Ortiz").performClick();
        awaitMainLooper(() -> pixel(NINAS) == Color.BLUE);
        assertEquals(Color.WHITE, pixel(MARIAS));
        awaitText(options, R.id.annotation_user, "Nina Ortiz");

        // annotations of another file of the item: this one has none
        options.findViewById(R.id.annotation_file_section).performClick();
        row(options, "Lead Sheet");
        row(options, "Amazing Grace - G").performClick();
        awaitMainLooper(() -> pixel(NINAS) == Color.WHITE);
        assertEquals(Color.WHITE, pixel(MARIAS));
        awaitText(options, R.id.annotation_file_name, "Amazing Grace - G");

        // back to this file's, where Nina's are shown; annotating them asks whether to replace or merge mine
        options.findViewById(R.id.annotation_file_section).performClick();
        row(options, "Lead Sheet").performClick();
        awaitText(options, R.id.annotation_file_name, "Lead Sheet");
        options.findViewById(R.id.annotator_section).performClick();
        row(options, "Nina Ortiz").performClick();
        awaitMainLooper(() -> pixel(NINAS) == Color.BLUE);
        AnnotationsActivity editor = openEditor();
        editor.findViewById(R.id.pen_button).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.annotation_merge_button).performClick();
        FreehandAnnotationsView drawing = editor.findViewById(R.id.freehand_annotations_view);
        awaitMainLooper(() -> drawing.getAnnotation() != null && drawing.getAnnotation().getUserId() == MARIA);
        settle();
        editor.findViewById(R.id.pen_button).performClick();
        finger(editor.getWindow().getDecorView(), 40, 387, 280, 387);
        closeEditor(editor);
        String mine = inflate(server.file("/files/uploads/"
                + server.resource("Drawing", "7601").getAsJsonObject("attributes").get("package_identifier").getAsString()));
        assertTrue(mine, mine.contains("\"d1\"") && mine.contains("\"n1\""));
        awaitMainLooper(() -> pixel(MARIAS) == Color.RED && pixel(NINAS) == Color.BLUE);
    }

    @Test
    public void hiddenAndReorderedPagesAreSavedFollowedSharedAndPrinted() throws Exception {
        loadPlan();
        openPlanItem(SONG_ITEM, 2);
        View options = openOptions();

        // page 1 hidden
        PageReorderActivity reorder = openReorder(options, 2);
        gridPage(reorder, 0).findViewById(R.id.removePage).performClick();
        settle();
        // left for a moment (another screen over it) and come back to, it keeps the unsaved order
        reorderScreen.pause().resume();
        settle();
        saveOrder(reorder);
        assertEquals("[\"2\"]", pageOrder());
        awaitMainLooper(() -> pager.getAdapter().getItemCount() == 1);
        settle();
        assertEquals("7001/2", shownPages());

        // shared: the other app gets the rendered PDF of the one page, without Maria's line on page 1
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("application/pdf"), app());
        options.findViewById(R.id.share_button).performClick();
        Intent chooser = handOff();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        File shared = new File(context.getExternalCacheDir(), "ms_shared.pdf");
        assertEquals(share.getData(), FileProvider.getUriForFile(context, "com.elrinix.musicstand.provider", shared));
        try (PDDocument pdf = Loader.loadPDF(shared)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertFalse(hasMariasLine(pdf, 0));
        }

        // page 1 back after page 2, and printed: the viewer gets both, Maria's line on the second
        reorder = openReorder(options, 1);
        stripPage(reorder, 0).performClick();
        settle();
        saveOrder(reorder);
        assertEquals("[\"2\",\"1\"]", pageOrder());
        awaitMainLooper(() -> pager.getAdapter().getItemCount() == 2);
        settle();
        assertEquals("7001/2", shownPages());
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), app());
        options.findViewById(R.id.print_button).performClick();
        Intent print = handOff();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        assertEquals(share.getData(), print.getData());
        try (PDDocument pdf = Loader.loadPDF(shared)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertFalse(hasMariasLine(pdf, 0));
            assertTrue(hasMariasLine(pdf, 1));
        }

        // the shared file is deleted with the downloaded PDFs
        CachedPdfFilesActivity cachedPdfs = Robolectric.buildActivity(CachedPdfFilesActivity.class).setup().get();
        shadowOf(cachedPdfs).clickMenuItem(R.id.delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMainLooper(() -> !shared.exists());
    }

    /** The lead sheet's page order on the server */
    private String pageOrder() {
        return server.resource("Attachment", "7001").getAsJsonObject("attributes").get("page_order").toString();
    }

    /** Maria's red line on a page of a shared PDF */
    private static boolean hasMariasLine(PDDocument pdf, int page) throws IOException {
        BufferedImage image = new PDFRenderer(pdf).renderImage(page);
        return image.getRGB(image.getWidth() * 2 / 5, image.getHeight() * 21 / 100) == Color.RED;
    }

    private PageReorderActivity openReorder(View options, int pages) {
        options.findViewById(R.id.reorder_pages).performClick();
        settle();
        reorderScreen = Robolectric.buildActivity(PageReorderActivity.class,
                shadowOf(pageView.get()).getNextStartedActivityForResult().intent).setup();
        PageReorderActivity reorder = reorderScreen.get();
        DynamicGridView grid = reorder.findViewById(R.id.ordered_pages_grid);
        awaitMainLooper(() -> {
            settle();
            return grid.getChildCount() == pages;
        });
        return reorder;
    }

    private static View gridPage(PageReorderActivity reorder, int position) {
        return ((ViewGroup) reorder.findViewById(R.id.ordered_pages_grid)).getChildAt(position);
    }

    private static View stripPage(PageReorderActivity reorder, int position) {
        return ((ViewGroup) reorder.findViewById(R.id.allPagesListView)).getChildAt(position);
    }

    private void saveOrder(PageReorderActivity reorder) throws InterruptedException {
        shadowOf(reorder).clickMenuItem(R.id.save);
        assertTrue(reorder.isFinishing());
        awaitBackgroundWork();
        shadowOf(pageView.get()).receiveResult(reorder.getIntent(), shadowOf(reorder).getResultCode(), shadowOf(reorder).getResultIntent());
        settle();
    }

    /** The PDF rendered by the sharing screen the options started, and the intent it hands to another app */
    private Intent handOff() {
        PdfSharingActivity sharing = Robolectric.buildActivity(PdfSharingActivity.class,
                shadowOf(pageView.get()).getNextStartedActivity()).setup().get();
        awaitMainLooper(sharing::isFinishing);
        return shadowOf(sharing).getNextStartedActivity();
    }

    /** Another app on the device that takes PDFs */
    private static ResolveInfo app() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.reader";
        app.activityInfo.name = "com.example.reader.ReaderActivity";
        return app;
    }

    /**
     * The device's part of android.graphics.pdf.PdfDocument, which the host lacks in both graphics
     * modes: each page is drawn on a bitmap, and the document is written as a PDF of those images.
     */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        @RealObject
        private PdfDocument document;
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            pages.add(page);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            try (PDDocument pdf = new PDDocument()) {
                for (Bitmap page : pages) {
                    BufferedImage image = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
                    int[] pixels = new int[page.getWidth() * page.getHeight()];
                    page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
                    image.setRGB(0, 0, page.getWidth(), page.getHeight(), pixels, 0, page.getWidth());
                    PDPage pdfPage = new PDPage(new PDRectangle(page.getWidth(), page.getHeight()));
                    pdf.addPage(pdfPage);
                    try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
                        content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0);
                    }
                }
                pdf.save(out);
            }
        }

        /** Closes the document's guard, as the real close does */
        @Implementation
        protected void close() {
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(document, "mCloseGuard"), "close");
        }
    }

    private int pixel(int[] at) {
        return pixel(at[0], at[1]);
    }

    /** The PDF options, opened from the page menu */
    private View openOptions() {
        shadowOf(pageView.get()).clickMenuItem(R.id.pdf_options);
        settle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The row of a list showing this text (waiting for the list to load) */
    private static View row(View screen, String text) {
        View[] found = new View[1];
        awaitMainLooper(() -> {
            settle();
            return (found[0] = clickable(findShown(screen, text))) != null;
        });
        return found[0];
    }

    /**
     * Waits until the summary shows this text in the view, and until its other loads, which the
     * same change started and which its taps read, have delivered
     */
    private static void awaitText(View screen, int id, String text) {
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        awaitMainLooper(() -> {
            settle();
            return text.contentEquals(((TextView) screen.findViewById(id)).getText())
                    && loads.getActiveCount() == 0 && loads.getQueue().isEmpty();
        });
        settle();
    }

    private static View clickable(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
