/*
 * Shows one page bitmap with an optional dark-mode tint and keeps it centered. On construction it
 * reads a dark-mode preference, which defaults to on, and applies the overlay color as a color
 * filter; removeOverlayFilter later replaces that filter with a transparent one. Each measure pass
 * with a new non-zero size translates the image matrix so the drawable sits centered. Every
 * setImageBitmap call is reported to an optional BitmapSetListener, even when the bitmap is null.
 */
package com.elrinix.musicstand.pageview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.bitmaputil.BitmapSetListener;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class MusicStandImageView extends AppCompatImageView implements OverlayFilterClearable {

    private final Matrix matrix = new Matrix();
    private int viewWidth;
    private int viewHeight;
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;
    private final float saveScale = 1.0f;

    private BitmapSetListener bitmapSetListener;

    public MusicStandImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context);
    }

    public MusicStandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context);
    }

    private void sharedConstructor(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDarkMode = settings.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (isDarkMode) {
            setColorFilter(ContextCompat.getColor(context, R.color.dark_mode_page_overlay_color));
            // Before Lollipop the same color is also set as the view background.
            if (!AndroidRuntimeUtils.hasLollipop()) {
                ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.color.dark_mode_page_overlay_color));
            }
            
        }
    }

    public BitmapSetListener getBitmapSetListener() {
        return bitmapSetListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always takes the full sizes from the specs, whatever their mode, replacing what
        // the superclass measured.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        //
        // Re-centers the image when the view size changes
        //
        if (oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight || viewWidth == 0 || viewHeight == 0)
            return;

        // Recorded before the drawable check, so if no drawable is present yet, the image is not
        // centered again until the size changes.
        oldMeasuredHeight = viewHeight;
        oldMeasuredWidth = viewWidth;

        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
            return;
        int bmWidth = drawable.getIntrinsicWidth();
        int bmHeight = drawable.getIntrinsicHeight();

        // Center the image
        float redundantYSpace = (float) viewHeight - (float) bmHeight;
        // Negative when the bitmap is larger than the view, which shifts it left or up by half the
        // overflow: a 500 wide view and a 900 wide bitmap give -200.
        float redundantXSpace = (float) viewWidth - (float) bmWidth;

        // setTranslate replaces the matrix's existing translation. For a 1000x800 view and a
        // 600x800 bitmap this sets (200, 0).
        matrix.setTranslate(redundantXSpace / 2, redundantYSpace / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void removeOverlayFilter(Context context) {
        // Replaces the tint with a fully transparent color filter rather than clearing it.
        setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
    }

    public void setBitmapSetListener(BitmapSetListener bitmapSetListener) {
        this.bitmapSetListener = bitmapSetListener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap leaves the current image in place, yet the listener below still fires.
        if (bm != null) {
            super.setImageBitmap(bm);
        }
        if (bitmapSetListener != null) {
            bitmapSetListener.onBitmapSet();
        }
    }
}
