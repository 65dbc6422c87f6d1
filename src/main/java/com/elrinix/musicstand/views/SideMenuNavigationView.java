/*
 * Navigation drawer view that applies window insets itself.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

public class SideMenuNavigationView extends NavigationView {

    public SideMenuNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideMenuNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInsetsChanged(WindowInsetsCompat insets) {
        // Replaces the default inset handling: only the top system inset becomes padding, and
        // left, right and bottom padding are set to zero.
        setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
    }
}
