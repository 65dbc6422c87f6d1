/*
 * Receives each drag and scale step that a zoomable view applies, so others can mirror it.
 */
package com.elrinix.musicstand.pageview.zooming;

import android.view.View;

public interface ZoomListener {
    void onDrag(View zoomable, float deltaX, float deltaY);

    void onScale(View zoomable, float scaleFactor, float focusX, float focusY);
}
