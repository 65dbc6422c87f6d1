/*
 * Declares one callback through which implementers receive snap and orientation settings.
 */
package com.elrinix.musicstand.pageview;

public interface SnapHelperAware {

    void setupSnapHelper(boolean hasSnapHelper, int snapHelper, boolean isHorizontal, boolean isVision);

}
