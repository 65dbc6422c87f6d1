/*
 * Lets the user draw pen and highlighter strokes and erase rectangular areas on a rendered page
 * bitmap, and records each action as a Drawing whose coordinates are fractions of the zoomed page
 * size. Touches go through touchStart, touchMove and touchUp: these build a live path that onDraw
 * shows in view coordinates, and on release they paint the stroke into mBitmap through mCanvas and
 * add the Drawing to the annotation and to an undo deque. The caller must supply the page info,
 * bitmap size, annotation and annotation-free bitmap before calling setBitmap. setBitmap computes
 * the centering offsets, creates the canvas and builds the paints that the touch handlers and the
 * size setters rely on. Changes are announced as AnnotationsUpdatedEvent and
 * AnnotationsChangedEvent on the bus, and deque changes go through DrawingQueueListener.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrinix.musicstand.bitmaputil.BitmapSetListener;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsChangedEvent;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsUpdatedEvent;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Drawing;
import com.elrinix.pco.models.annotations.projects.Text;

import java.util.ArrayDeque;
import java.util.NoSuchElementException;

public class FreehandAnnotationsView extends View {

    public static final String TAG = FreehandAnnotationsView.class.getName();

    /**
     * Supplies the zoomed size, pan offsets and page number used to turn touch positions into page
     * fractions.
     */
    private AttachmentPage attachmentPageInfo;
    private int bitmapHeight;
    private int bitmapWidth;
    private boolean disableAllTouchEvents;
    /**
     * Unannotated copy of the page; the eraser copies pixels back from it and clearing repaints it
     * onto mBitmap.
     */
    private Bitmap annotationFreeBitmap;
    /**
     * Margins at which the bitmap sits centered in the view, or zero when it is not smaller than
     * the view; subtracting them maps view touches into bitmap pixels.
     */
    float finalOffsetX = 0;
    float finalOffsetY = 0;
    /**
     * Reciprocals of the zoomed height and width, turning page pixels into 0..1 fractions.
     */
    private float heightPercentageScale;
    private float widthPercentageScale;

    private int mHeight;
    private int mWidth;

    /**
     * Annotated bitmap that finished strokes are painted into through mCanvas.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * mPath holds the stroke in view coordinates for the live preview, and mOffScreenPath holds
     * the same stroke shifted by the offsets into bitmap coordinates for the final paint.
     */
    private Path mPath;
    private Path mOffScreenPath;

    /**
     * mStrokePaint draws the preview; mOffscreenStrokePaint paints finished strokes into mBitmap
     * and carries the DARKEN xfermode in highlighter mode.
     */
    private Paint mStrokePaint;
    private Paint mOffscreenStrokePaint;
    private Paint eraserPaint;

    private AttachmentAnnotation annotation;
    private Drawing drawing;

    /**
     * Stays true until a move passes the distance threshold; touchUp then paints a dot instead of
     * a path.
     */
    private boolean pathEmpty = true;
    /**
     * Last tracked point, used as the control point for quadratic smoothing.
     */
    private float mX, mY;

    private float pointRadius;
    /**
     * Pen-down point for a tap dot, or the fixed corner of the eraser rectangle.
     */
    private PointF firstPoint;
    /**
     * eraserRectangle is in view coordinates for the preview; offScreenEraserRectangle is the same
     * area moved into bitmap coordinates and clipped to it.
     */
    private RectF eraserRectangle;
    private RectF offScreenEraserRectangle;


    /**
     * bitmapRectF spans mBitmap in its own pixels and is used to clip erasing; bitmapRectFDst is
     * the view area that onDraw scales mBitmap into.
     */
    private RectF bitmapRectF;
    private RectF bitmapRectFDst;

    // 0 = pen, 1 = highlighter, 2 = eraser
    private int toolMode = -1;
    // 0 = done, 1 = start, 2 = drag
    private int drawingPhase = 0;

    private float strokeWidth;
    /**
     * Color name stored in each new pen or highlighter Drawing.
     */
    private String strokeColorName;

    /**
     * DARKEN keeps the darker of source and destination per channel, so crossing the same
     * highlighter color again does not deepen it.
     */
    private PorterDuffXfermode highlighterXfermode;
    private BitmapSetListener bitmapSetListener;
    /**
     * Newest drawing first; undo takes from the front.
     */
    private ArrayDeque<Drawing> drawingDeque;
    private DrawingQueueListener drawingQueueListener;
    private int bitmapTopY;
    private int bitmapBottomY;
    private int bitmapLeftX;
    private int bitmapRightX;

    public FreehandAnnotationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing();
    }

    /**
     * Gives the tool name stored in a Drawing; any value other than 0, 1 or 2 falls back to "pen".
     */
    private String getToolName(int toolMode) {
        String toolName = "pen";
        switch (toolMode) {
            case 0:
                toolName = "pen";
                break;
            case 1:
                toolName = "highlighter";
                break;
            case 2:
                toolName = "eraser";
                break;
        }
        return toolName;
    }

    /**
     * AnnotationsUpdatedEvent is posted only when sendUpdateEvent is true, but
     * AnnotationsChangedEvent is posted in both cases; the undo deque is emptied and the
     * annotation-free bitmap is repainted onto mBitmap from the origin.
     */
    private void processClearAnnotations(boolean sendUpdateEvent) {
        if (sendUpdateEvent) {
            BusProvider.getInstance().post(new AnnotationsUpdatedEvent());
        }
        BusProvider.getInstance().post(new AnnotationsChangedEvent());
        drawingDeque.clear();
        if (drawingQueueListener != null) {
            drawingQueueListener.onDrawingsCleared();
        }
        mCanvas.drawBitmap(annotationFreeBitmap, 0, 0, null);
        invalidate();
    }

    /**
     * The preview gets alpha 0xDD so it looks translucent while dragging, while the finished
     * stroke relies on DARKEN blending instead.
     */
    private void setHighlighterColor(int color) {
        mStrokePaint.setColor(color);
        mStrokePaint.setAlpha(0xDD);
        mOffscreenStrokePaint.setColor(color);
        mOffscreenStrokePaint.setXfermode(highlighterXfermode);
    }

    private void setPenColor(int color) {
        mStrokePaint.setColor(color);
        mOffscreenStrokePaint.setColor(color);
        mOffscreenStrokePaint.setXfermode(null);
    }

    /**
     * The default width is 0.2% of the zoomed height, e.g. zoomed height 2000 gives a 4 px stroke
     * and a 2 px dot radius. Both paints start red, and the offscreen paint starts with the
     * highlighter xfermode until setPenColor clears it.
     */
    private void setupPainters() {
        strokeWidth = attachmentPageInfo.getZoomedHeight() * 0.002F;
        pointRadius = strokeWidth / 2;
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);
        mStrokePaint.setColor(Color.RED);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mOffscreenStrokePaint = new Paint();
        mOffscreenStrokePaint.setAntiAlias(true);
        mOffscreenStrokePaint.setDither(true);
        mOffscreenStrokePaint.setColor(Color.RED);
        mOffscreenStrokePaint.setStyle(Paint.Style.STROKE);
        mOffscreenStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mOffscreenStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mOffscreenStrokePaint.setStrokeWidth(strokeWidth);
        mOffscreenStrokePaint.setXfermode(highlighterXfermode);
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setColor(0xFF888888);
        eraserPaint.setAlpha(0x80);
        eraserPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only the paths, the xfermode and the deque are created here; the paints wait for setBitmap
     * because they need the page info.
     */
    private void sharedConstructing() {
        mPath = new Path();
        mOffScreenPath = new Path();
        highlighterXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        drawingDeque = new ArrayDeque<>();
    }


    /**
     * Uses the straight-line distance of the deltas: dx 1 and dy 2 give about 2.24 and are
     * tracked, while dx 1 and dy 1 give about 1.41 and are ignored.
     */
    private boolean shouldTrackMovement(float manhattanDistanceX, float manhattanDistanceY) {
        return Math.sqrt(manhattanDistanceX * manhattanDistanceX + manhattanDistanceY * manhattanDistanceY) > 2;
    }

    /**
     * Each accepted move curves from the previous end to the midpoint of the last and new points,
     * with the last point as control point. The Drawing stores the raw new point as a fraction,
     * e.g. x 150, finalOffsetX 50, page offset 0 and zoomed width 1000 give 0.1. In eraser mode
     * firstPoint must already be set by touchStart.
     */
    private void touchMove(float x, float y) {
        drawingPhase = 2;
        switch (toolMode) {
            case 0:
            case 1:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);
                if (shouldTrackMovement(dx, dy)) {
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mOffScreenPath.quadTo(mX - finalOffsetX, mY - finalOffsetY, (x - finalOffsetX + mX - finalOffsetX) / 2, (y - finalOffsetY + mY - finalOffsetY) / 2);
                    mX = x;
                    mY = y;
                    // Clear first point if any movement happens
                    firstPoint = null;
                    pathEmpty = false;
                    drawing.addPoint((x + attachmentPageInfo.getOffsetX() - finalOffsetX) * widthPercentageScale, (y + attachmentPageInfo.getOffsetY() - finalOffsetY) * heightPercentageScale);
                }
                break;
            case 2:
                eraserRectangle.set(firstPoint.x, firstPoint.y, x, y);
                // Puts left before right and top before bottom when the drag goes up or to the
                // left.
                eraserRectangle.sort();
                break;
        }
    }

    /**
     * Resets both paths and starts a Drawing at the pen-down point, with the stroke width stored
     * as a fraction of the zoomed height. The eraser instead starts a zero-size rectangle anchored
     * at the touch.
     */
    private void touchStart(float x, float y) {
        drawingPhase = 1;
        switch (toolMode) {
            case 0:
            case 1:
                mPath.reset();
                mOffScreenPath.reset();
                pathEmpty = true;
                mPath.moveTo(x, y);
                mOffScreenPath.moveTo(x - finalOffsetX, y - finalOffsetY);
                mX = x;
                mY = y;
                firstPoint = new PointF(x, y);
                drawing = Drawing.createDrawing((x + attachmentPageInfo.getOffsetX() - finalOffsetX) * widthPercentageScale, (y + attachmentPageInfo.getOffsetY() - finalOffsetY) * heightPercentageScale,
                        getToolName(toolMode), mOffscreenStrokePaint.getStrokeWidth() * heightPercentageScale, strokeColorName);
                break;
            case 2:
                eraserRectangle = new RectF(x, y, x, y);
                firstPoint = new PointF(x, y);
                break;
        }
    }

    /**
     * For pen or highlighter, a dragged stroke is finished to its last point and painted into
     * mBitmap, and a tap becomes a filled dot; the Drawing is added to the annotation in both
     * cases. For the eraser, the rectangle is moved into bitmap coordinates and clipped, and its
     * pixels are copied back from the annotation-free bitmap.
     */
    private void touchUp() {
        drawingPhase = 0;
        switch (toolMode) {
            case 0:
            case 1:
                if (!pathEmpty) {
                    mPath.lineTo(mX, mY);
                    mOffScreenPath.lineTo(mX - finalOffsetX, mY - finalOffsetY);
                    mCanvas.drawPath(mOffScreenPath, mOffscreenStrokePaint);
                } else if (firstPoint != null) {
                    mOffscreenStrokePaint.setStyle(Paint.Style.FILL);
                    mCanvas.drawCircle(firstPoint.x - finalOffsetX, firstPoint.y - finalOffsetY, pointRadius, mOffscreenStrokePaint);
                    // The shared paint goes back to STROKE so later strokes are not filled.
                    mOffscreenStrokePaint.setStyle(Paint.Style.STROKE);
                    firstPoint = null;
                }
                int page = attachmentPageInfo.getPage();
                addDrawingToAnnotation(drawing, page, false);
                mPath.reset();
                mOffScreenPath.reset();
                pathEmpty = true;
                break;
            case 2:
                offScreenEraserRectangle = new RectF(eraserRectangle);
                offScreenEraserRectangle.offset(-finalOffsetX, -finalOffsetY);
                // intersect clips the rectangle in place and returns false when it lies wholly
                // outside the bitmap, so nothing is erased or recorded.
                if (offScreenEraserRectangle.intersect(bitmapRectF)) {
                    int left = (int) offScreenEraserRectangle.left;
                    int top = (int) offScreenEraserRectangle.top;
                    int eraseWidth = (int) offScreenEraserRectangle.width();
                    int eraseHeight = (int) offScreenEraserRectangle.height();
                    // Truncating to int can leave a zero side, and getPixels needs a positive
                    // size.
                    if (eraseWidth != 0 && eraseHeight != 0) {
                        int[] pixels = new int[eraseWidth * eraseHeight];
                        annotationFreeBitmap.getPixels(pixels, 0, eraseWidth, left, top, eraseWidth, eraseHeight);
                        mCanvas.drawBitmap(pixels, 0, eraseWidth, left, top, eraseWidth, eraseHeight, true, null);
                        // The rectangle is stored as top-left and bottom-right fractions with
                        // width 0 and color "clear"; no offset is subtracted here because the
                        // rectangle is already in bitmap coordinates.
                        drawing = Drawing.createDrawing((offScreenEraserRectangle.left + attachmentPageInfo.getOffsetX()) * widthPercentageScale, (offScreenEraserRectangle.top + attachmentPageInfo.getOffsetY()) * heightPercentageScale,
                                getToolName(toolMode), 0.0, "clear");
                        drawing.addPoint((offScreenEraserRectangle.right + attachmentPageInfo.getOffsetX()) * widthPercentageScale, (offScreenEraserRectangle.bottom + attachmentPageInfo.getOffsetY()) * heightPercentageScale);
                        addDrawingToAnnotation(drawing, attachmentPageInfo.getPage(), false);
                    }
                }
                firstPoint = null;
                eraserRectangle = null;
        }
    }

    /**
     * When calledFromRestructure is true, the annotation and bus are left alone and the drawing
     * only goes onto the front of the undo deque, with the listener told the new count.
     */
    public void addDrawingToAnnotation(Drawing drawing, int page, boolean calledFromRestructure) {
        if(!calledFromRestructure) {
            drawing.setNewDrawing(true);
            annotation.addDrawing(drawing, page);
            BusProvider.getInstance().post(new AnnotationsUpdatedEvent());
            BusProvider.getInstance().post(new AnnotationsChangedEvent());
        }
        if (drawingDeque.size() != -1) {
            drawingDeque.addFirst(drawing);
            if(drawingQueueListener != null) {
                drawingQueueListener.onDrawingAdded(drawingDeque.size(), drawing);
            }
        } else {
            try {
                drawingDeque.removeLast();
                drawingDeque.addFirst(drawing);
                if(drawingQueueListener != null) {
                    drawingQueueListener.onDrawingAdded(drawingDeque.size(), drawing);
                }
            } catch (NoSuchElementException e) {
                Log.e(TAG, "Unable to add drawing to drawing queue: " + e);
            }
        }
    }

    /**
     * Texts never enter the undo deque, so removeMostRecentDrawing does not undo them; with
     * calledFromRestructure true this does nothing.
     */
    public void addTextToAnnotation(Text text, int page, boolean calledFromRestructure) {
        if(!calledFromRestructure) {
            text.setNewText(true);
            annotation.addText(text, page);
            BusProvider.getInstance().post(new AnnotationsUpdatedEvent());
            BusProvider.getInstance().post(new AnnotationsChangedEvent());
        }
    }

    /**
     * Clears every page of the annotation, then wipes mBitmap and the undo deque.
     */
    public void clearAllAnnotations() {
        annotation.clearAllAnnotations();
        processClearAnnotations(true);
    }

    public void clearPageAnnotations(int page) {
        annotation.clearAllAnnotations(page);
        processClearAnnotations(true);
    }

    /**
     * After this, onDraw and the touch handlers would use the released canvas, path and bitmap, so
     * the view must not draw or take touches again.
     */
    public void destroyView() {
        if(annotationFreeBitmap != null) {
            annotationFreeBitmap = null;
        }
        if(mBitmap != null) {
            mBitmap = null;
        }
        mCanvas = null;
        mPath = null;
        drawingDeque.clear();
        drawingQueueListener = null;
    }

    public Bitmap getAnnotatedBitmap() {
        return mBitmap;
    }

    public AttachmentAnnotation getAnnotation() {
        return annotation;
    }

    public Bitmap getAnnotationFreeBitmap() {
        return annotationFreeBitmap;
    }

    public int getBitmapBottomY() {
        return bitmapBottomY;
    }

    public int getBitmapLeftX() {
        return bitmapLeftX;
    }

    public int getBitmapRightX() {
        return bitmapRightX;
    }

    public BitmapSetListener getBitmapSetListener() {
        return bitmapSetListener;
    }

    public int getBitmapTopY() {
        return bitmapTopY;
    }

    public int getDrawingPhase() {
        return drawingPhase;
    }

    public float getFinalOffsetX() {
        return finalOffsetX;
    }

    public float getFinalOffsetY() {
        return finalOffsetY;
    }

    public void invalidateView() {
        invalidate();
    }


    /**
     * mBitmap is scaled into bitmapRectFDst, then the live stroke or eraser rectangle is drawn on
     * top in view coordinates, so the preview stays under the finger.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, null, bitmapRectFDst, null);
        switch (toolMode) {
            case 0:
            case 1:
                if (!pathEmpty) {
                    canvas.drawPath(mPath, mStrokePaint);
                } else if (firstPoint != null) {
                    mStrokePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(firstPoint.x, firstPoint.y, pointRadius, mStrokePaint);
                    mStrokePaint.setStyle(Paint.Style.STROKE);
                }
                break;
            case 2:
                if (eraserRectangle != null) {
                    canvas.drawRect(eraserRectangle, eraserPaint);
                }
                break;
        }
    }

    /**
     * Spec sizes are taken as-is whatever the mode; setBitmap's centering reads them, so it needs
     * to run after measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returning false when touches are disabled or no tool is chosen lets the event pass on;
     * toolMode starts at -1, so nothing is drawn before setToolMode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableAllTouchEvents) {
            return false;
        }
        if (toolMode != 0 && toolMode != 1 && toolMode != 2) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Pops the newest drawing and removes it from the annotation on the given page; mBitmap keeps
     * the painted stroke, and only AnnotationsChangedEvent is posted.
     */
    public boolean removeMostRecentDrawing(int page) {
        if(drawingDeque.size() == 0) {
            return false;
        }
        try {
            Drawing removedDrawing = drawingDeque.removeFirst();
            annotation.removeDrawing(removedDrawing, page);
            if(drawingQueueListener != null) {
                drawingQueueListener.onDrawingRemoved(drawingDeque.size(), removedDrawing);
            }
            BusProvider.getInstance().post(new AnnotationsChangedEvent());
            return true;
        } catch (NoSuchElementException e) {
            Log.e(TAG, "Unable to remove drawing from drawing queue: " + e);
        }
        return false;
    }

    public void removeTextFromAnnotation(Text text, int page) {
        annotation.removeText(text, page);
        BusProvider.getInstance().post(new AnnotationsChangedEvent());
    }

    /**
     * The current bitmap is recycled and replaced with a mutable ARGB_8888 copy of the
     * annotation-free bitmap, with a new canvas; if no bitmap was set, nothing happens and null is
     * returned.
     */
    public Bitmap resetAnnotatedBitmap() {
        if(mBitmap != null) {
            mBitmap.recycle();
            mBitmap = annotationFreeBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas = new Canvas(mBitmap);
        }
        return mBitmap;
    }

    /**
     * Drops the annotation and wipes the bitmap and undo deque without posting
     * AnnotationsUpdatedEvent.
     */
    public void resetAnnotations() {
        annotation = null;
        processClearAnnotations(false);
    }

    public void setAnnotation(AttachmentAnnotation annotation) {
        this.annotation = annotation;
    }

    public void setAnnotationFreeBitmap(Bitmap annotationFreeBitmap) {
        this.annotationFreeBitmap = annotationFreeBitmap;
    }

    /**
     * e.g. zoomed height 2000 gives heightPercentageScale 0.0005.
     */
    public void setAttachmentPageInfo(AttachmentPage attachmentPageInfo) {
        this.attachmentPageInfo = attachmentPageInfo;
        heightPercentageScale = 1.0F / attachmentPageInfo.getZoomedHeight();
        widthPercentageScale = 1.0F / attachmentPageInfo.getZoomedWidth();
    }

    /**
     * Centers the bitmap when it is smaller than the view: a view 1081 wide with a bitmap 900 wide
     * gives finalOffsetX 90.5, bitmapLeftX 91 and bitmapRightX 991. A bitmap as large as the view
     * or larger gets offset 0, and its destination spans the whole view.
     */
    public void setBitmap(Bitmap b) {
        mBitmap = b;
        float scaledOffsetX = (mWidth - bitmapWidth) / 2f;
        float scaledOffsetY = (mHeight - bitmapHeight) / 2f;
        if(scaledOffsetX <=0) {
            finalOffsetX = 0;
        } else {
            finalOffsetX = scaledOffsetX;
        }
        if(scaledOffsetY <= 0) {
            finalOffsetY = 0;
        } else {
            finalOffsetY = scaledOffsetY;
        }
        if(bitmapHeight < mHeight) {
            bitmapTopY = Math.round(finalOffsetY);
            bitmapBottomY = bitmapTopY + bitmapHeight;
        } else {
            bitmapTopY = 0;
            bitmapBottomY = mHeight;
        }
        if(bitmapWidth < mWidth) {
            bitmapLeftX = Math.round(finalOffsetX);
            bitmapRightX = bitmapLeftX + bitmapWidth;
        } else {
            bitmapLeftX = 0;
            bitmapRightX = mWidth;
        }
        bitmapRectF = new RectF(0,0, mBitmap.getWidth(), mBitmap.getHeight());
        bitmapRectFDst = new RectF(bitmapLeftX, bitmapTopY, bitmapRightX, bitmapBottomY);
        if(mBitmap != null) {
            mCanvas = new Canvas(mBitmap);
            setupPainters();
        }
        if(bitmapSetListener != null) {
            bitmapSetListener.onBitmapSet();
        }
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapSetListener(BitmapSetListener bitmapSetListener) {
        this.bitmapSetListener = bitmapSetListener;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setDisableAllTouchEvents(boolean disableAllTouchEvents) {
        this.disableAllTouchEvents = disableAllTouchEvents;
    }

    public void setDrawingQueueListener(DrawingQueueListener drawingQueueListener) {
        this.drawingQueueListener = drawingQueueListener;
    }

    /**
     * Adds 0.5 below 100, then takes that fraction of 10% of the zoomed height, e.g. size 20 at
     * zoomed height 2000 gives 41 px and size 100 gives 200 px. setupPainters must already have
     * run.
     */
    public void setHighlighterSize(int size) {
        float highlighterSize = size;
        if (size < 100) {
            highlighterSize += 0.5f;
        }
        highlighterSize = highlighterSize / 100 * 0.1F * attachmentPageInfo.getZoomedHeight();
        strokeWidth = highlighterSize;
        pointRadius = strokeWidth / 2;
        mStrokePaint.setStrokeWidth(highlighterSize);
        mOffscreenStrokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Same formula as setHighlighterSize, and it also needs the paints from setBitmap.
     */
    public void setPenSize(int size) {
        float penSize = size;
        if (size < 100) {
            penSize += 0.5f;
        }
        penSize = penSize / 100 * 0.1F * attachmentPageInfo.getZoomedHeight();
        strokeWidth = penSize;
        pointRadius = strokeWidth / 2;
        mStrokePaint.setStrokeWidth(penSize);
        mOffscreenStrokePaint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeColorName(String strokeColorName) {
        this.strokeColorName = strokeColorName;
    }

    /**
     * Values other than 0, 1 or 2 make onTouchEvent ignore touches.
     */
    public void setToolMode(int toolMode) {
        this.toolMode = toolMode;
    }

    public void setupHighlighter(int color, int brushSize) {
        setHighlighterColor(color);
        setHighlighterSize(brushSize);
    }

    public void setupPen(int color, int brushSize) {
        setPenColor(color);
        setPenSize(brushSize);
    }

    /**
     * Each callback gets the deque size after the change.
     */
    public interface DrawingQueueListener {
        void onDrawingAdded(int numberOfDrawings, Drawing addedDrawing);

        void onDrawingRemoved(int numberOfDrawings, Drawing removedDrawing);

        void onDrawingsCleared();
    }

}
