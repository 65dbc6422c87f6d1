package com.elrinix.musicstand.pageview;

import android.content.Context;

/*
    Interface for classes that present views that can have an overlay filter removed.
 */

public interface OverlayFilterClearable {
    /**
     * Implementations get a Context to use while removing the filter.
     */
    void removeOverlayFilter(Context context);
}
