/*
 * Shows one page bitmap through an image matrix that the user can pan with one finger and
 * pinch-zoom with two. The touch listener passes each event to a ScaleGestureDetector and then
 * handles down, move and up itself. Drags and scale steps both go through processDrag and
 * processScale, which change the matrix, clamp its translation with fixTrans and apply it. The
 * same deltas are then forwarded to the ZoomListener. The shared state is the matrix, saveScale
 * (zoom relative to the fitted page) and origWidth/origHeight, which initialize sets.
 * setImageBitmap builds the matrix from originalZoom and the offsets before it enables touch
 * handling.
 */
package com.elrinix.musicstand.pageview.zooming;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.bitmaputil.BitmapSetListener;
import com.elrinix.musicstand.pageview.OverlayFilterClearable;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class MusicStandTouchImageView extends AppCompatImageView implements Zoomable, OverlayFilterClearable {

    /**
     * Called from setImageBitmap right after the new bitmap is set, before the matrix is rebuilt
     * for it.
     */
    private BitmapSetListener bitmapSetListener;

    /**
     * processScale makes this view visible and hides this other view if it is showing, so the
     * zoomable image takes its place once scaling starts.
     */
    private View coveredView;

    private ScaleGestureDetector mScaleDetector;
    private ScaleListener scaleListener;
    private ZoomListener zoomListener;
    private boolean zoomMode;
    private TouchStateListener touchStateListener;

    /**
     * Until setImageBitmap sets this, the touch listener and onScale do nothing, so gestures
     * cannot move a matrix that was never initialized for a bitmap.
     */
    private boolean readyForTouchEvents = false;
    private boolean touchEventReceived = false;

    // This matrix is used to move and zoom the image
    Matrix matrix;

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG is set on ACTION_DOWN unless a pinch is marked active, and ZOOM is set by onScaleBegin.
     * Up, pointer-up and scale end all reset the mode to NONE. Only DRAG lets ACTION_MOVE pan the
     * image.
     */
    int mode = NONE;

    // Remember some things for zooming
    PointF last = new PointF();
    /**
     * last holds the previous pointer position, used to get move deltas; start holds the down
     * position, used to detect a tap on ACTION_UP.
     */
    PointF start = new PointF();
    float minScale = 1f;
    float maxScale = 4f;
    /**
     * A reusable 9-element buffer filled by Matrix.getValues and read with the MSCALE/MTRANS
     * indices.
     */
    float[] matrixValues;

    /**
     * The size from the latest onMeasure, used as the bounds for centring and clamping.
     */
    int viewWidth, viewHeight;
    int oldMeasuredWidth, oldMeasuredHeight;

    Context context;

    /**
     * The image size at originalZoom, set by initialize; the current content size on an axis is
     * this value times saveScale.
     */
    protected float origWidth, origHeight;
    /**
     * saveScale is the user zoom on top of originalZoom, clamped to [minScale, maxScale]. A value
     * of exactly 1 lets onMeasure re-fit the page.
     */
    float saveScale = 1f;
    float originalZoom = 1f;
    /**
     * Starting offsets, used by initialize only on an axis where the image at originalZoom is
     * larger than the view.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;

    public MusicStandTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    private void sharedConstructing(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Dark mode counts as on when the preference is absent. Its overlay is a colour filter,
        // which removeOverlayFilter later replaces with a transparent one.
        if(sharedPreferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            setColorFilter(ContextCompat.getColor(context, R.color.dark_mode_page_overlay_color));
            if(!AndroidRuntimeUtils.hasLollipop()) {
                ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, R.color.dark_mode_page_overlay_color));
            }
        }

        // The view must be clickable for the performClick issued on a tap to be meaningful.
        super.setClickable(true);
        this.context = context;
        scaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);

        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type is needed for the view to draw with the matrix set above rather than
        // fit the drawable itself.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(onTouchListener);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(readyForTouchEvents) {
                touchEventReceived = true;

                // Asks the parent not to intercept, so the rest of this gesture stays with the
                // image instead of being taken over by the container.
                setupIntercept(true);
                zoomMode = true;
                // The detector sees the event first, so a pinch that starts here has already set
                // mode to ZOOM before the switch below runs.
                mScaleDetector.onTouchEvent(event);

                PointF curr = new PointF(event.getX(), event.getY());

                if (zoomMode) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(touchStateListener != null) {
                                touchStateListener.onActionDown();
                            }
                            last.set(curr);
                            start.set(last);
                            if (mode != ZOOM) {
                                mode = DRAG;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Moves made during a pinch are ignored here; onScale pans by the
                            // movement of the focus point instead.
                            if (mode == DRAG) {
                                float deltaX = curr.x - last.x;
                                float deltaY = curr.y - last.y;

                                // For example, a finger moving from (100,200) to (130,190) gives a
                                // delta of (30,-10), which is applied here and then passed to the
                                // listener.
                                processDrag(deltaX, deltaY);
                                notifyDrag(deltaX, deltaY);

                                last.set(curr.x, curr.y);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            mode = NONE;
                            if(touchStateListener != null) {
                                touchStateListener.onActionUp();
                            }

                            // Example: down at (50,50) and up at (52,51) gives diffs of 2 and 1,
                            // both under 3, so this counts as a click. A move of 3 px on either
                            // axis counts as a drag.
                            int xDiff = (int) Math.abs(curr.x - start.x);
                            int yDiff = (int) Math.abs(curr.y - start.y);
                            if (xDiff < 3 && yDiff < 3) {
                                performClick();
                            }
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            // Lifting one finger of a pinch ends dragging, so the remaining finger
                            // does not pan until a new ACTION_DOWN.
                            mode = NONE;
                            break;
                    }
                    return true; // true to accept this event
                } else {
                    return false; // let parent scrollviews handle touch events
                }
            } else {
                return false; // let parent scrollviews handle touch events
            }
        }
    };

    public interface TouchStateListener {
        void onActionDown();
        void onActionUp();
    }

    /**
     * This listener is also handed out through getOnScaleGestureListener, so a different view's
     * detector can drive scaling of this image.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            setupIntercept(true);
            // The starting focus point is kept so that onScale can pan by how far the focus moves
            // between steps.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            zoomMode = true;
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(readyForTouchEvents) {
                float scaleFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                processScale(scaleFactor, focusX, focusY);
                notifyScale(scaleFactor, focusX, focusY);
                // Example: the focus moving from (400,300) to (410,290) pans by (10,-10) after
                // scaling, so the page follows the fingers as well as zooming.
                if (focusX != lastFocusX || focusY != lastFocusY) {
                    float deltaX = focusX - lastFocusX;
                    float deltaY = focusY - lastFocusY;
                    processDrag(deltaX, deltaY);
                    notifyDrag(deltaX, deltaY);
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                }
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            mode = NONE;
        }
    }

    private void notifyDrag(float deltaX, float deltaY) {
        if(zoomListener != null) {
            zoomListener.onDrag(this, deltaX, deltaY);
        }
    }

    private void notifyScale(float scaleFactor, float focusX, float focusY) {
        if(zoomListener != null) {
            zoomListener.onScale(this, scaleFactor, focusX, focusY);
        }
    }

    /**
     * Passing true tells every ancestor, through the parent chain, not to intercept the current
     * gesture.
     */
    private void setupIntercept(boolean intercept) {
        ViewParent parent = getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(intercept);
        }
    }

    /**
     * Fits the page at originalZoom. It returns without change when there is no drawable or it has
     * a zero dimension.
     */
    private void initialize() {
        Drawable drawable = getDrawable();
        if(drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Scale image to original zoom level
        matrix.setScale(originalZoom, originalZoom);
        // Center the image
        float xDiff = viewWidth - (originalZoom * drawableWidth);
        float yDiff = viewHeight - (originalZoom * drawableHeight);
        // Example: with viewWidth 1000, originalZoom 2 and a drawable width of 400, xDiff is 200
        // and transX is -100, so the image is centred. With a drawable width of 800, xDiff is -600
        // and the offset from PDFUtils is used instead.
        float transX = xDiff < 0 ?
                PDFUtils.getInstance().convertOffset(offsetX, Math.round(originalZoom * drawableWidth)) :
                -xDiff / 2f;
        float transY = yDiff < 0 ?
                PDFUtils.getInstance().convertOffset(offsetY, Math.round(originalZoom * drawableHeight)) :
                -yDiff / 2f;
        // note negative value is added in
        matrix.postTranslate(-transX, -transY);
        // Because xDiff is viewWidth minus the scaled drawable width, this equals the drawable
        // size at originalZoom.
        origWidth = viewWidth - xDiff;
        origHeight = viewHeight - yDiff;
        setImageMatrix(matrix);
    }

    /**
     * Pulls the translation back within bounds. It does not apply the matrix, so each caller calls
     * setImageMatrix afterwards.
     */
    void fixTrans() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the correction to add to trans. Example: view 1000, content 1500, trans 100 gives a
     * range of [-500, 0], so it returns -100. Content 800 gives -trans + 100, which centres it.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
            // Content smaller than the view: keep image centered
            if (contentSize < viewSize) {
                return -trans + (maxTrans / 2f);
            }

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    /**
     * Drops the drag on an axis where the content fits inside the view, since there is nothing to
     * pan there.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes the full spec size it is offered, whatever the drawable's size, so its
        // bounds are the available area.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        // Rescales image on rotation
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        oldMeasuredWidth = viewWidth;
        oldMeasuredHeight = viewHeight;

        // The page is re-fitted only when unzoomed, so a re-measure such as a rotation resets a
        // plain page but keeps a user's zoom.
        if (saveScale == 1f) {
            //Fit to screen.
            initialize();
        }

        fixTrans();
        setImageMatrix(matrix);
    }

    @Override
    public void processDrag(float deltaX, float deltaY) {
        // Example: with a 1000 px wide view and content 800 wide, a deltaX of 30 becomes 0 while
        // deltaY still applies. fixTrans then clamps the result.
        float fixDragTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
        float fixDragTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
        matrix.postTranslate(fixDragTransX, fixDragTransY);
        fixTrans();
        setImageMatrix(matrix);
    }

    @Override
    public void processScale(float scaleFactor, float focusX, float focusY) {
        // The first scale step makes this image visible and hides the covered view.
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if(coveredView != null && coveredView.getVisibility() == View.VISIBLE) {
            coveredView.setVisibility(View.INVISIBLE);
        }

        // Example: saveScale 3.5 times a factor of 1.5 gives 5.25, which is clamped to 4. The
        // factor becomes 4/3.5 ≈ 1.143, so the matrix reaches exactly maxScale.
        float origScale = saveScale;
        saveScale *= scaleFactor;
        if (saveScale > maxScale) {
            saveScale = maxScale;
            scaleFactor = maxScale / origScale;
        } else if (saveScale < minScale) {
            saveScale = minScale;
            scaleFactor = minScale / origScale;
        }

        // While the content still fits on either axis, it scales around the view centre; once
        // larger on both axes, it scales around the fingers.
        if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight)
            matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f);
        else
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

        fixTrans();
        setImageMatrix(matrix);
    }

    @Override
    public float getZoom() {
        // This is the total matrix scale, including originalZoom, unlike getScale, which returns
        // only saveScale.
        matrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        return scale;
    }

    @Override
    public float getOffsetXPercentage() {
        matrix.getValues(matrixValues);
        float currentScale = matrixValues[Matrix.MSCALE_X];
        float offsetX = -matrixValues[Matrix.MTRANS_X];
        if(getDrawableWidth() * currentScale <= getViewWidth()) {
            offsetX = 0;
        }
        return offsetX / (getDrawableWidth() * currentScale);
    }

    @Override
    public float getOffsetYPercentage() {
        matrix.getValues(matrixValues);
        float currentScale = matrixValues[Matrix.MSCALE_X];
        float offsetY = -matrixValues[Matrix.MTRANS_Y];
        if(getDrawableHeight() * currentScale <= getViewHeight()) {
            offsetY = 0;
        }
        return offsetY / (getDrawableHeight() * currentScale);
    }

    @Override
    public int getPosition() {
        // The tag must have been set to an Integer page position; otherwise the cast throws.
        return (Integer) getTag();
    }

    public float getDrawableHeight() {
        Drawable drawable = getDrawable();
        if(drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        return 0;
    }

    public float getDrawableWidth() {
        Drawable drawable = getDrawable();
        if(drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        return 0;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getScale() {
        return saveScale;
    }

    public void setScale(float scale) {
        this.saveScale = scale;
    }

    @Override
    public void setOriginalZoom(float originalZoom) {
        this.originalZoom = originalZoom;
        // reset saveScale
        setScale(1f);
    }

    @Override
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;

    }

    @Override
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener() {
        return scaleListener;
    }

    @Override
    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public BitmapSetListener getBitmapSetListener() {
        return bitmapSetListener;
    }

    public void setBitmapSetListener(BitmapSetListener bitmapSetListener) {
        this.bitmapSetListener = bitmapSetListener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        if(bitmapSetListener != null) {
            bitmapSetListener.onBitmapSet();
        }
        initialize();
        fixTrans();
        setImageMatrix(matrix);
        setReadyForTouchEvents(true);
    }

    public void setReadyForTouchEvents(boolean b) {
        readyForTouchEvents = b;
    }

    @Override
    public void removeOverlayFilter(Context context) {
        // Replaces the dark mode overlay with a transparent colour filter.
        setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
    }

    public void setTouchStateListener(TouchStateListener touchStateListener) {
        this.touchStateListener = touchStateListener;
    }

    @Override
    public void setCoveredView(View coveredView) {
        this.coveredView = coveredView;
    }

    /**
     * Set the maximum zoom level. This is the maximum scale of how much
     * to expand the originalZoom.
     */
    public void setMaxZoom(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;

    }
}
