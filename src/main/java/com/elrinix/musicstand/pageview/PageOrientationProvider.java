package com.elrinix.musicstand.pageview;

/*
    An interface comprising methods used to obtain the orientation of the PDF page. For example, if the
    PDF page for a position is landscape, this method will return true.
 */
public interface PageOrientationProvider {
    /**
     * True when the page at position is landscape; callers treat non-providers as portrait.
     */
    boolean isLandscape(int position);
}
