/*
 * Lets a page view be panned and zoomed by gesture or by calls. It reports its zoom and offsets,
 * takes a base zoom, offsets and scale limits, and forwards each change to a ZoomListener.
 */
package com.elrinix.musicstand.pageview.zooming;

import android.view.ScaleGestureDetector;
import android.view.View;

public interface Zoomable {
    void processDrag(float deltaX, float deltaY);

    void processScale(float scaleFactor, float focusX, float focusY);

    float getZoom();

    float getOffsetXPercentage();

    float getOffsetYPercentage();

    void setOffsetX(float offsetX);

    void setOffsetY(float offsetY);

    void setOriginalZoom(float originalZoom);

    int getPosition();

    void setMinScale(float minScale);

    void setMaxScale(float maxScale);

    ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener();

    void setZoomListener(ZoomListener zoomListener);

    void setCoveredView(View page);
}
