/*
 * A toolbar that pads its left, top and right edges by the system window insets and keeps its
 * existing bottom padding. The two inset callbacks test AndroidRuntimeUtils.hasLollipop() in
 * opposite ways, so on a given device at most one of them writes the padding.
 */
package com.elrinix.musicstand.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class FullScreenTopAlignedToolbar extends Toolbar {

    public FullScreenTopAlignedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenTopAlignedToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Pre-Lollipop insets handling
    @SuppressWarnings("deprecation")
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (!AndroidRuntimeUtils.hasLollipop()) {
            // Padding is replaced, not added to, so any left, top or right padding from the layout
            // is overwritten once insets arrive.
            setPadding(insets.left, insets.top, insets.right, getPaddingBottom());
        }
        // The parent's inset handling still runs after the padding is set.
        return super.fitSystemWindows(insets);
    }

    // Lollipop and above insets handling
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (AndroidRuntimeUtils.hasLollipop()) {
            // Applies the same padding as the older path, read through the WindowInsets accessors.
            setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), getPaddingBottom());
        }
        // The insets are still handed to the parent implementation, which decides what is
        // returned.
        return super.onApplyWindowInsets(insets);
    }
}
