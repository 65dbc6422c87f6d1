/*
 * Draws stored annotations, meaning pen and highlighter strokes, eraser rectangles and text, onto
 * a caller's bitmap. Coordinates are normalized and get scaled to the page size. The page size
 * comes from an AttachmentPage (zoomed size, visible size and scroll offset) or, without one, from
 * the bitmap itself. renderAnnotations loads missing data through the two data helpers, then runs
 * the non-text pass and then the text pass. The asynchronous variants wrap the same calls in
 * worker tasks that share one pause lock. All rendering methods are synchronized on the single
 * shared instance, so renders never overlap.
 */
package com.elrinix.musicstand.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesDataHelper;
import com.elrinix.musicstand.services.AsyncTask;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Color;
import com.elrinix.pco.models.annotations.projects.Drawing;
import com.elrinix.pco.models.annotations.projects.Point;
import com.elrinix.pco.models.annotations.projects.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders PCO {@link AttachmentAnnotation} objects onto bitmaps
 * through an {@link android.graphics.Canvas}
 * <p/>
 * Supports both synchronous and asynchronous rendering
 */
public class AnnotationUtils {

    /**
     * Tag string built from the class's simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Read by both tasks' onPostExecute: when set, they drop their bitmap references before
     * calling the listener.
     */
    private boolean mExitTasksEarly = false;

    /**
     * While true, worker tasks wait on mPauseWorkLock before rendering; the same lock object is
     * shared by every task of this singleton.
     */
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /**
     * Typefaces loaded lazily from assets and cached for the life of the singleton.
     */
    private Typeface arialTypeFace;
    private Typeface timesNewRomanTypeFace;

    /**
     * Data helpers created once in the constructor; renderAnnotations uses them to load the stored
     * page and, when not supplied, the annotation.
     */
    private AttachmentPagesDataHelper attachmentPagesDataHelper;
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;

    /**
     * Callback for the asynchronous methods; it receives the annotation the task returned, which
     * for the full render may be one loaded from storage.
     */
    public interface AnnotationRenderingCompleteListener {
        public void onAnnotationRenderingComplete(AttachmentAnnotation attachmentAnnotation);
    }

    /**
     * Background form of renderAnnotations: it keeps the ids, page number, bitmaps and flags from
     * its constructor, and takes the context, on-screen page and annotation as execute parameters
     * in that order.
     */
    private class AnnotationRenderingWorkerTask extends AsyncTask<Object, Void, AttachmentAnnotation> {

        private String attachmentId;
        private String annotationAttachmentId;
        private int annotationUserId;
        private int page;
        private Bitmap bitmap;
        private Bitmap cleanBitmap;
        private boolean showNonTextAnnotations;
        private boolean showTextAnnotations;

        private AnnotationRenderingCompleteListener renderingCompleteListener;

        public AnnotationRenderingWorkerTask(String attachmentId, String annotationAttachmentId, int annotationUserId, int page, Bitmap bitmap, Bitmap cleanBitmap, boolean showNonTextAnnotations, boolean showTextAnnotations, AnnotationRenderingCompleteListener renderingCompleteListener) {
            this.attachmentId = attachmentId;
            this.annotationAttachmentId = annotationAttachmentId;
            this.annotationUserId = annotationUserId;
            this.page = page;
            this.bitmap = bitmap;
            this.cleanBitmap = cleanBitmap;
            this.showNonTextAnnotations = showNonTextAnnotations;
            this.showTextAnnotations = showTextAnnotations;
            this.renderingCompleteListener = renderingCompleteListener;
        }

        @Override
        protected AttachmentAnnotation doInBackground(Object... data) {
            // Blocks while mPauseWork is set, unless the task is cancelled. An interrupt is
            // swallowed and the flag re-checked, and notifyAll in onCancelled wakes waiters so a
            // cancelled task can leave the loop.
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // These casts rely on renderAnnotationsAsynch passing context, page and annotation in
            // exactly this order; renderAnnotations accepts a null page or annotation.
            Context context = (Context) data[0];
            AttachmentPage paKey = (AttachmentPage) data[1];
            AttachmentAnnotation attachmentAnnotation = (AttachmentAnnotation) data[2];
            return renderAnnotations(attachmentAnnotation, attachmentId, annotationAttachmentId, annotationUserId, page, bitmap, cleanBitmap, showNonTextAnnotations, showTextAnnotations, context, paKey);
        }

        @Override
        protected void onCancelled(AttachmentAnnotation attachmentAnnotation) {
            super.onCancelled(attachmentAnnotation);
            // Wakes every task waiting on the pause lock, not just this one, so each re-checks its
            // own cancelled state.
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
            // Release the bitmap references of the cancelled task
            bitmap = null;
            cleanBitmap = null;
        }

        @Override
        protected void onPostExecute(AttachmentAnnotation attachmentAnnotation) {
            // Bitmap references are dropped on cancel or early exit, but the listener below is
            // still called in those cases.
            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
                cleanBitmap = null;
            }
            if (renderingCompleteListener != null) {
                renderingCompleteListener.onAnnotationRenderingComplete(attachmentAnnotation);
            }
        }

    }

    /**
     * Background form of renderNonTextAnnotations; it holds the annotation itself and receives
     * only the page, as its single execute parameter.
     */
    private class NonTextAnnotationRenderingWorkerTask extends AsyncTask<Object, Void, AttachmentAnnotation> {

        private AttachmentAnnotation attachmentAnnotation;
        private Bitmap bitmap;
        private Bitmap cleanBitmap;
        private int page;

        private AnnotationRenderingCompleteListener renderingCompleteListener;

        public NonTextAnnotationRenderingWorkerTask(AttachmentAnnotation attachmentAnnotation, Bitmap bitmap, Bitmap cleanBitmap, int page, AnnotationRenderingCompleteListener renderingCompleteListener) {
            this.attachmentAnnotation = attachmentAnnotation;
            this.bitmap = bitmap;
            this.cleanBitmap = cleanBitmap;
            this.page = page;
            this.renderingCompleteListener = renderingCompleteListener;
        }

        @Override
        protected AttachmentAnnotation doInBackground(Object... data) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // The page passed by renderNonTextAnnotationsAsynch; when null, the bitmap's own size
            // and a zero offset are used.
            AttachmentPage paKey = (AttachmentPage) data[0];
            return renderNonTextAnnotations(attachmentAnnotation, bitmap, cleanBitmap, page, paKey);
        }

        @Override
        protected void onCancelled(AttachmentAnnotation attachmentAnnotation) {
            super.onCancelled(attachmentAnnotation);
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
            // Release the bitmap references of the cancelled task
            bitmap = null;
            cleanBitmap = null;
        }

        @Override
        protected void onPostExecute(AttachmentAnnotation attachmentAnnotation) {
            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
                cleanBitmap = null;
            }
            if (renderingCompleteListener != null) {
                renderingCompleteListener.onAnnotationRenderingComplete(attachmentAnnotation);
            }
        }

    }

    /**
     * Checks that a getPixels/setPixels copy with these bounds stays inside the bitmap: no
     * negative size, no overrun past the right or bottom edge, and a stride at least as wide as a
     * row. For example, left 700 with width 150 on an 800 px bitmap ends at 850 and is rejected.
     * Left and top are not tested here, because the caller's intersect and offset already keep
     * them non-negative.
     */
    private boolean canProcessEraserRect(Bitmap bitmap, int width, int left, int top, int rectWidth, int rectHeight) {
        if (rectWidth < 0) {
            return false;
        }
        if (rectHeight < 0) {
            return false;
        }
        if (left + rectWidth > bitmap.getWidth()) {
            return false;
        }
        if (top + rectHeight > bitmap.getHeight()) {
            return false;
        }
        if (Math.abs(width) < rectWidth) {
            return false;
        }
        return true;
    }

    /**
     * Holder idiom: the single instance is built when the holder class is first initialized, which
     * happens on the first getInstance call, and class initialization runs once.
     */
    private static class AnnotationUtilsHolder {
        private static AnnotationUtils uniqueInstance = new AnnotationUtils();

        static AnnotationUtils getUniqueInstance() {
            return uniqueInstance;
        }
    }

    private AnnotationUtils() {
        attachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance().createAttachmentPagesDataHelper();
        attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    }

    public static final AnnotationUtils getInstance() {
        return AnnotationUtilsHolder.getUniqueInstance();
    }

    /**
     * Scales only the first point to canvas pixels, e.g. (0.25, 0.5) on 800x1000 gives (200, 500);
     * returns null when the drawing has no points.
     */
    private PointF getPoint(Drawing drawing, int canvasWidth, int canvasHeight) {
        PointF result = null;
        if (drawing.getPoints().size() > 0) {
            float pointX = (float) drawing.getPoints().get(0).getLocation().getX() * canvasWidth;
            float pointY = (float) drawing.getPoints().get(0).getLocation().getY() * canvasHeight;
            result = new PointF(pointX, pointY);
        }
        return result;
    }

    /**
     * Builds a smoothed stroke. Each new point adds a quadratic curve with the previous point as
     * control and the midpoint as end, and a final lineTo reaches the last point. For points
     * (0,0), (10,0), (10,10) this gives moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5),
     * lineTo(10,10). Repeated identical points add nothing.
     */
    private Path getPointPath(Drawing drawing, int canvasWidth, int canvasHeight) {
        Path result = new Path();

        result.reset();

        float x1 = 0;
        float y1 = 0;

        boolean firstPoint = true;
        boolean hasCurve = false;

        for (Point p : drawing.getPoints()) {
            float px = (float) p.getLocation().getX() * canvasWidth;
            float py = (float) p.getLocation().getY() * canvasHeight;
            if (firstPoint) {
                result.moveTo(px, py);
                firstPoint = false;
            } else if (x1 != px || y1 != py) {
                result.quadTo(x1, y1, (px + x1) / 2, (py + y1) / 2);
                hasCurve = true;
            }
            x1 = px;
            y1 = py;
        }
        // A single point, or points that are all identical, yields an empty path so the caller
        // draws a dot instead.
        if (hasCurve == false) {
            result.reset();
        } else {
            result.lineTo(x1, y1);
        }

        return result;
    }

    /**
     * Black #000000 	RGB(0,0,0) 	HSL(0,0%,0%) 	CMYK(0,0,0,100)
     * Gray #808080 	RGB(128,128,128) 	HSL(0,0%,50.2%) 	CMYK(0,0,0,49.8)
     * Silver #C0C0C0 	RGB(192,192,192) 	HSL(0,0%,75.3%) 	CMYK(0,0,0,24.7)
     * White #FFFFFF 	RGB(255,255,255) 	HSL(0,0%,100%) 	CMYK(0,0,0,0)
     * Maroon #800000 	RGB(128,0,0) 	HSL(0,100%,25.1%) 	CMYK(0,100,100,49.8)
     * Red #FF0000 	RGB(255,0,0) 	HSL(0,100%,50%) 	CMYK(0,100,100,0)
     * Olive #808000 	RGB(128,128,0) 	HSL(60,100%,25.1%) 	CMYK(0,0,100,49.8)
     * Yellow #FFFF00 	RGB(255,255,0) 	HSL(60,100%,50%) 	CMYK(0,0,100,0)
     * Green #008000 	RGB(0,128,0) 	HSL(120,100%,25.1%) 	CMYK(100,0,100,49.8)
     * Lime #00FF00 	RGB(0,255,0) 	HSL(120,100%,50%) 	CMYK(100,0,100,0)
     * Teal #008080 	RGB(0,128,128) 	HSL(180,100%,25.1%) 	CMYK(100,0,0,49.8)
     * Aqua #00FFFF 	RGB(0,255,255) 	HSL(180,100%,50%) 	CMYK(100,0,0,0)
     * Navy #000080 	RGB(0,0,128) 	HSL(240,100%,25.1%) 	CMYK(100,100,0,49.8)
     * Blue #0000FF 	RGB(0,0,255) 	HSL(240,100%,50%) 	CMYK(100,100,0,0)
     * Purple #800080 	RGB(128,0,128) 	HSL(300,100%,25.1%) 	CMYK(0,100,0,49.8)
     * Fuchsia #FF00FF 	RGB(255,0,255) 	HSL(300,100%,50%) 	CMYK(0,100,0,0)
     */
    private void setColorValue(Color color, Paint paint) {
        // The same Paint is reused across drawings and text items, so every branch sets both the
        // color filter and the color; otherwise a filter left from one item would tint the next.
        if (color != null) {

            String colorName = color.getName();

            if ("blue".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.BLUE);
            } else if ("black".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.BLACK);
            } else if ("purple".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.argb(0xff, 0x80, 0x00, 0x80));
            } else if ("white".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.WHITE);
            } else if ("orange".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.argb(0xff, 0xFF, 0x80, 0x00));
            } else if ("yellow".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.YELLOW);
            } else if ("red".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.RED);
            } else if ("green".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.GREEN);
            } else if ("clear".equals(colorName)) {
                paint.setColorFilter(null);

                paint.setColor(android.graphics.Color.WHITE);
            } else if ("fuchsia".equals(colorName)) {
                // These three bright names also get a red OVERLAY color filter on top of their
                // base color.
                paint.setColorFilter(new PorterDuffColorFilter(android.graphics.Color.RED, PorterDuff.Mode.OVERLAY));

                paint.setColor(android.graphics.Color.MAGENTA);
            } else if ("aqua".equals(colorName)) {
                paint.setColorFilter(new PorterDuffColorFilter(android.graphics.Color.RED, PorterDuff.Mode.OVERLAY));

                paint.setColor(android.graphics.Color.CYAN);
            } else if ("lime".equals(colorName)) {
                paint.setColorFilter(new PorterDuffColorFilter(android.graphics.Color.RED, PorterDuff.Mode.OVERLAY));

                paint.setColor(android.graphics.Color.GREEN);
            } else {
                // Names not matched above fall back to the numeric value carried by the Color
                // object.
                paint.setColorFilter(null);

                paint.setColor(color.getColorValue());
            }
        } else {
            // A missing color draws in black.
            paint.setColorFilter(null);
            paint.setColor(android.graphics.Color.BLACK);
        }
    }

    private void setTextFont(String fontName, Paint paint, Context context) {
        // Arial by default, only Times New Roman gets its own typeface
        paint.setTypeface(getArialTypeface(context));
        if ("Times New Roman".equals(fontName)) {
            paint.setTypeface(getTimesNewRomanTypeface(context));
        }
    }

    /**
     * Loaded from the app's assets on the first call and cached, so later calls ignore the context
     * argument.
     */
    public Typeface getArialTypeface(Context context) {
        if (arialTypeFace == null) {
            arialTypeFace = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Arimo-Bold.ttf");
        }
        return arialTypeFace;
    }

    /**
     * Returns an empty list for a null annotation, so callers can test size without a null check;
     * otherwise it returns the annotation's list for that page.
     */
    public List<Drawing> getPageDrawings(AttachmentAnnotation attachmentAnnotation, int page) {
        List<Drawing> drawings = new ArrayList<>();
        if (attachmentAnnotation != null) {
            drawings = attachmentAnnotation.getPageDrawings(page);
        }
        return drawings;
    }

    public List<Text> getPageText(AttachmentAnnotation attachmentAnnotation, int page) {
        List<Text> text = new ArrayList<>();
        if (attachmentAnnotation != null) {
            text = attachmentAnnotation.getPageText(page);
        }
        return text;
    }

    /**
     * Same lazy, cached loading as the Arial face, from a different font asset.
     */
    public Typeface getTimesNewRomanTypeface(Context context) {
        if (timesNewRomanTypeFace == null) {
            timesNewRomanTypeFace = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Tinos-Bold.ttf");
        }
        return timesNewRomanTypeFace;
    }

    public synchronized AttachmentAnnotation renderAnnotations(AttachmentAnnotation attachmentAnnotation, String attachmentId, String annotationAttachmentId, int annotationUserId, int page, Bitmap bitmap, Bitmap cleanBitmap, boolean showNonTextAnnotations, boolean showTextAnnotations, Context context, AttachmentPage onScreenAttachmentPage) {
        // With no annotation supplied, it is loaded by the annotation attachment id when one is
        // given, otherwise by the attachment id, for the given user.
        if (attachmentAnnotation == null) {
            String primaryId = annotationAttachmentId != null ? annotationAttachmentId : attachmentId;
            attachmentAnnotation = attachmentAnnotationsDataHelper.getAttachmentAnnotation(primaryId, annotationUserId,true, context);
        }
        // Stored page with the current sizes and offsets
        AttachmentPage offScreenAttachmentPage = attachmentPagesDataHelper.getAttachmentPage(attachmentId, page, context);
        // Without an on-screen page, the stored page is used
        AttachmentPage useThisPage = offScreenAttachmentPage;
        if (onScreenAttachmentPage != null) {
            // For a page not flagged as from zoom, the stored sizes and offsets are copied into
            // the caller's page object, so the caller's object holds the stored values after this
            // returns.
            if (!onScreenAttachmentPage.isFromZoom()) {
                onScreenAttachmentPage.setAttachmentId(offScreenAttachmentPage.getAttachmentId());
                onScreenAttachmentPage.setPage(offScreenAttachmentPage.getPage());
                onScreenAttachmentPage.setWidth(offScreenAttachmentPage.getWidth());
                onScreenAttachmentPage.setHeight(offScreenAttachmentPage.getHeight());
                onScreenAttachmentPage.setZoomedWidth(offScreenAttachmentPage.getZoomedWidth());
                onScreenAttachmentPage.setZoomedHeight(offScreenAttachmentPage.getZoomedHeight());
                onScreenAttachmentPage.setOffsetX(offScreenAttachmentPage.getOffsetX());
                onScreenAttachmentPage.setOffsetY(offScreenAttachmentPage.getOffsetY());
                useThisPage = onScreenAttachmentPage;
            } else {
                // A page flagged as from zoom is replaced by null, so both passes fall back to the
                // bitmap's own size with no offset.
                useThisPage = null;
            }
        }
        // Non-text runs first: text then lands on top of strokes, and erasers, which copy from the
        // clean bitmap, cannot wipe text drawn in this same call.
        if (showNonTextAnnotations) {
            renderNonTextAnnotations(attachmentAnnotation, bitmap, cleanBitmap, page, useThisPage);
        }
        if (showTextAnnotations) {
            renderTextAnnotations(attachmentAnnotation, bitmap, page, context, useThisPage);
        }
        return attachmentAnnotation;
    }

    public void renderAnnotationsAsynch(AttachmentAnnotation attachmentAnnotation, String attachmentId, String annotationAttachmentId, int annotationUserId, int page, Bitmap bitmap, Bitmap cleanBitmap, boolean showNonTextAnnotations, boolean showTextAnnotations, Context context, AttachmentPage attachmentPage, AnnotationRenderingCompleteListener renderingCompleteListener) {
        AnnotationRenderingWorkerTask
                renderingWorkerTask = new AnnotationRenderingWorkerTask(attachmentId, annotationAttachmentId, annotationUserId, page, bitmap, cleanBitmap, showNonTextAnnotations, showTextAnnotations, renderingCompleteListener);

        // Execute parameters must stay in the order doInBackground casts them: context, page,
        // annotation.
        renderingWorkerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context, attachmentPage, attachmentAnnotation);
    }

    public synchronized AttachmentAnnotation renderNonTextAnnotations(AttachmentAnnotation attachmentAnnotation, Bitmap bitmap, Bitmap cleanBitmap, int page, AttachmentPage attachmentPage) {

        // Does nothing, and returns the annotation unchanged, without a bitmap or with an
        // annotation that has no canvases.
        if (bitmap != null && attachmentAnnotation != null && attachmentAnnotation.getCanvases() != null && attachmentAnnotation.getCanvases().size() > 0) {


            int zoomedOutWidth;
            int zoomedOutHeight;
            int actualWidth;
            int actualHeight;

            float offsetX = 0;
            float offsetY = 0;

            List<Drawing> drawings = getPageDrawings(attachmentAnnotation, page);

            if (drawings.size() == 0) {
                return attachmentAnnotation;
            }

            // Width and height are the visible window, the zoomed sizes are the full scaled page,
            // and the offsets are the window's position within that page.
            if (attachmentPage != null) {
                zoomedOutWidth = attachmentPage.getWidth();
                zoomedOutHeight = attachmentPage.getHeight();

                actualWidth = attachmentPage.getZoomedWidth();
                actualHeight = attachmentPage.getZoomedHeight();

                offsetX = attachmentPage.getOffsetX();
                offsetY = attachmentPage.getOffsetY();
            } else {
                zoomedOutWidth = bitmap.getWidth();
                zoomedOutHeight = bitmap.getHeight();

                actualWidth = bitmap.getWidth();
                actualHeight = bitmap.getHeight();
            }

            // Visible window in zoomed-page pixels; e.g. offset (500,300) with a 1000x1300 window
            // gives (500,300)-(1500,1600).
            Rect cropRegion = new Rect((int) offsetX, (int) offsetY, (int) (offsetX + zoomedOutWidth), (int) (offsetY + zoomedOutHeight));

            // Copy of the unannotated bitmap, the source of erased pixels
            Bitmap cleanBitmap_ = cleanBitmap != null ? cleanBitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);

            // Any copy made above was taken before this canvas draws, so without a caller-supplied
            // clean bitmap, erasing restores the bitmap as it was on entry, including any marks
            // already on it.
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // One DARKEN mode is shared by all highlighter strokes; under it a stroke can only
            // darken pixels, so page content shows through.
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

            for (Drawing drawing : drawings) {
                // Culled drawings are skipped entirely, erasers included.
                if (drawing.isCulled()) {
                    continue;
                }
                // Only pen, highlighter and eraser tools are rendered; drawings with any other
                // tool name or no tool are ignored.
                if (drawing.getTool() != null && ("highlighter".equals(drawing.getTool().getName())
                        || "pen".equals(drawing.getTool().getName()))) {

                    setColorValue(drawing.getColor(), paint);

                    if (drawing.getTool() != null && "highlighter".equals(drawing.getTool().getName())) {
                        paint.setXfermode(xfermode);
                    } else {
                        paint.setXfermode(null);
                    }

                    // Set to max of width or 1
                    float lineWidth = Math.max(1.0f, (float) drawing.getTool().getLineWidth() * actualHeight);

                    // Example: a tool width of 0.002 on a zoomed height of 2600 gives 5.2 px.
                    // Width scales with height only, whatever the page width.
                    paint.setStrokeWidth(lineWidth);

                    Path path = getPointPath(drawing, actualWidth, actualHeight);

                    if (!path.isEmpty()) {
                        // Shifting by the negative offset moves full-page coordinates into the
                        // visible window; e.g. a point at (1000,1300) with offset (500,300) draws
                        // at (500,1000).
                        path.offset(-offsetX, -offsetY);
                        canvas.drawPath(path, paint);
                    } else {
                        PointF point = getPoint(drawing, actualWidth, actualHeight);
                        if (point != null) {
                            point.offset(-offsetX, -offsetY);
                            // A dot is a filled circle as wide as the stroke; the style goes back
                            // to STROKE because the paint is reused for the next drawing.
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(point.x, point.y, lineWidth / 2, paint);
                            paint.setStyle(Paint.Style.STROKE);
                        }
                    }

                } else if (drawing.getTool() != null && "eraser".equals(drawing.getTool().getName())) {

                    // An eraser needs both a first and a last point to span a rectangle.
                    if (drawing.getPoints().size() < 2) {
                        continue;
                    }

                    int lastPointIndex = drawing.getPoints().size() - 1;

                    // The corners come from the first and last points as given, so the rect is
                    // sorted to give it a non-negative width and height.
                    Rect eraseRect = new Rect(
                            (int) (drawing.getPoints().get(0).getLocation().getX() * actualWidth),
                            (int) (drawing.getPoints().get(0).getLocation().getY() * actualHeight),
                            (int) (drawing.getPoints().get(lastPointIndex).getLocation().getX() * actualWidth),
                            (int) (drawing.getPoints().get(lastPointIndex).getLocation().getY() * actualHeight)
                    );
                    eraseRect.sort();

                    // setIntersect returns false and leaves the rect untouched when it misses the
                    // window. Otherwise it clips the rect, and the offset moves it to bitmap
                    // coordinates; e.g. (400,200,700,500) clipped to (500,300,1500,1600) becomes
                    // (500,300,700,500) and then (0,0,200,200).
                    if (eraseRect.setIntersect(eraseRect, cropRegion)) {
                        eraseRect.offset(-cropRegion.left, -cropRegion.top);
                        // Restore the erased area from the clean bitmap
                        if (canProcessEraserRect(cleanBitmap_, eraseRect.width(), eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height())) {
                            // The bounds were checked against the clean bitmap and are reused on
                            // the target, so the two bitmaps are expected to share dimensions.
                            int[] pixels = new int[eraseRect.width() * eraseRect.height()];
                            // A stride equal to the rect width packs rows back to back, so the
                            // buffer holds exactly width times height pixels.
                            cleanBitmap_.getPixels(pixels, 0, eraseRect.width(), eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height());
                            bitmap.setPixels(pixels, 0, eraseRect.width(), eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height());
                        }
                    }
                }
            }
            // Only the copy made in this method is recycled; a caller-supplied clean bitmap stays
            // usable by the caller.
            if (cleanBitmap == null) {
                cleanBitmap_.recycle();
            }
        }

        return attachmentAnnotation;
    }

    public void renderNonTextAnnotationsAsynch(AttachmentAnnotation attachmentAnnotation, Bitmap bitmap, Bitmap cleanBitmap, int page, AttachmentPage attachmentPage, AnnotationRenderingCompleteListener renderingCompleteListener) {
        NonTextAnnotationRenderingWorkerTask
                renderingWorkerTask = new NonTextAnnotationRenderingWorkerTask(attachmentAnnotation, bitmap, cleanBitmap, page, renderingCompleteListener);

        // The page is the only execute parameter; the annotation travels in the task's
        // constructor.
        renderingWorkerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, attachmentPage);
    }

    public synchronized AttachmentAnnotation renderTextAnnotations(AttachmentAnnotation attachmentAnnotation, Bitmap bitmap, int page, Context context, AttachmentPage attachmentPage) {

        if (bitmap != null && attachmentAnnotation != null && attachmentAnnotation.getCanvases() != null && attachmentAnnotation.getCanvases().size() > 0) {

            int actualWidth;
            int actualHeight;

            float offsetX = 0;
            float offsetY = 0;

            Canvas canvas = new Canvas(bitmap);

            // Text needs only the zoomed page size and offset, because nothing here is clipped to
            // the visible window.
            if (attachmentPage != null) {
                actualWidth = attachmentPage.getZoomedWidth();
                actualHeight = attachmentPage.getZoomedHeight();

                offsetX = attachmentPage.getOffsetX();
                offsetY = attachmentPage.getOffsetY();
            } else {
                actualWidth = bitmap.getWidth();
                actualHeight = bitmap.getHeight();
            }

            List<Text> text = getPageText(attachmentAnnotation, page);

            if (text.size() == 0) {
                return attachmentAnnotation;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            Paint.FontMetrics metrics = new Paint.FontMetrics();

            for (Text txt : text) {

                setColorValue(txt.getColor(), paint);

                setTextFont(txt.getFontName(), paint, context);

                // Font size is a fraction of page height; e.g. 0.02 on a zoomed height of 1000
                // gives 20 px.
                float textSize = (float) txt.getFontSize() * actualHeight;

                paint.setTextSize(textSize);

                paint.getFontMetrics(metrics);
                // metrics.top is negative, the distance from baseline to the top of the tallest
                // glyph. Subtracting it pushes the first baseline down so the text's top sits at
                // the stored location.
                float lineSpacing = metrics.top;
                float lineHeight = paint.getFontSpacing() + metrics.top - metrics.leading;

                if (txt.getValue() != null) {
                    String[] lines = txt.getValue().split("\\r?\\n");
                    int line = 1;
                    int space = 0;
                    for (String str : lines) {
                        // Baseline n works out to locationY + |top| + (n-1) * (fontSpacing -
                        // leading), so each following line moves down by the font spacing minus
                        // leading. If top were -21, spacing 23 and leading 0, the baselines would
                        // sit 21 and 44 px below the location. Every line shares the same x.
                        canvas.drawText(str, (float) txt.getLocation().getX() * actualWidth - offsetX, (float) txt.getLocation().getY() * actualHeight - lineSpacing * line + space * lineHeight - offsetY, paint);
                        line++;
                        space++;
                    }
                }
            }
        }

        return attachmentAnnotation;
    }
}
