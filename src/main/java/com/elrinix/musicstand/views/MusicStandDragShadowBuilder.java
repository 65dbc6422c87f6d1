/*
 * Draws a drag shadow of a fixed size, given at construction, that shows the dragged view scaled
 * to fit and centred. onProvideShadowMetrics reports that size with the touch point at its centre.
 * The framework then hands onDrawShadow a canvas of that size, and the view's drawing-cache
 * bitmap, or the view itself, is drawn onto it through a fit-centre matrix.
 */
package com.elrinix.musicstand.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class MusicStandDragShadowBuilder extends View.DragShadowBuilder {

    public final String TAG = MusicStandDragShadowBuilder.class.getSimpleName();

    private final int shadowWidth;
    private final int shadowHeight;

    public MusicStandDragShadowBuilder(View view, int width, int height) {
        super(view);
        this.shadowWidth = width;
        this.shadowHeight = height;
    }

    /**
     * Empty hook called just before the snapshot is drawn; a subclass can override it to paint
     * behind the view.
     */
    public void onDrawBackground(Canvas canvas) {
        // no-op
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        if (view != null) {
            RectF source = new RectF(0, 0, view.getWidth(), view.getHeight());
            RectF target = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            Matrix scale = new Matrix();
            // CENTER keeps the aspect ratio: a 400x200 view on a 200x200 canvas is scaled by 0.5
            // to 200x100 and shifted down 50 px.
            scale.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
            boolean cacheWasEnabled = view.isDrawingCacheEnabled();
            view.setDrawingCacheEnabled(true);
            Bitmap snapShot = view.getDrawingCache();
            onDrawBackground(canvas);
            if (snapShot != null) {
                canvas.drawBitmap(snapShot, scale, null);
            } else {
                canvas.save();
                canvas.concat(scale);
                view.draw(canvas);
                canvas.restore();
            }
            if (!cacheWasEnabled) {
                view.setDrawingCacheEnabled(false);
            }
        } else {
            Log.e(TAG, "Asked to draw drag shadow but no view");
        }
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        View view = getView();
        if (view != null) {
            shadowSize.set(shadowWidth, shadowHeight);
            shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
        } else {
            Log.e(TAG, "Asked for drag thumb metrics but no view");
        }
    }
}
