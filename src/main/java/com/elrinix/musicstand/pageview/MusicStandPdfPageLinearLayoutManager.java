/*
 * Lays out pages in a line and picks a smooth scroller for each programmatic scroll. A
 * scrollDirection of 0 always uses the default scroller, which aligns the target's start. A value
 * of 1 uses the default scroller too unless half-page scrolling is on; then a RecyclerView
 * implementing HalfPageTargetAware that reports a half-page target gets a half-page scroller,
 * chosen by isLandscape. Other scrollDirection values, or half-page mode on a RecyclerView without
 * that interface, start no scroll. setProcessLastItem changes how the landscape scroller picks its
 * offset.
 */
package com.elrinix.musicstand.pageview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MusicStandPdfPageLinearLayoutManager extends LinearLayoutManager implements LastItemProcessingAware {

    /**
     * Built once for the orientation given at construction, and used to size the extra layout
     * space.
     */
    private OrientationHelper orientationHelper;
    private boolean isLandscape;
    private int scrollDirection;
    private boolean scrollByHalfPagesVertically;
    private boolean processLastItem;

    public MusicStandPdfPageLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean isLandscape, int scrollDirection, boolean scrollByHalfPagesVertically) {
        super(context, orientation, reverseLayout);
        init(isLandscape, scrollDirection, scrollByHalfPagesVertically);
    }

    private void init(boolean isLandscape, int scrollDirection, boolean scrollByHalfPagesVertically) {
        orientationHelper = OrientationHelper.createOrientationHelper(this, getOrientation());
        this.isLandscape = isLandscape;
        this.scrollDirection = scrollDirection;
        this.scrollByHalfPagesVertically = scrollByHalfPagesVertically;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Lays out an extra full screen of items beyond the visible area, e.g. 1200 more pixels
        // for a 1200 tall list, so neighbouring pages are already laid out when they scroll in.
        return orientationHelper.getTotalSpace();
    }

    private RecyclerView.SmoothScroller createVerticalHalfPageSmoothScroller(RecyclerView recyclerView) {
        return new LinearSmoothScroller(recyclerView.getContext()) {

            /**
             * Only intended to be used in vertical scrolling
             */
            private int[] dts = new int[7];

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 400 dpi this is 0.025 ms per pixel, ten times faster than the snap helper's
                // scroller.
                return 10 / (float) displayMetrics.densityDpi;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Half the box length, not offset by boxStart. The seven candidates are pairings
                // of the item's top, its bottom, or a point half a box above its bottom with the
                // box top, middle or bottom; the smallest magnitude wins, and ties keep the
                // earlier candidate. Box 0..1000 and item 400..1600 give -400, 100, -1100, -600,
                // -100, -1100, -600, so 100 is returned. snapPreference is not read.
                int viewMiddle = (boxEnd - boxStart)/2;
                int viewFlushToMiddle = viewEnd - viewMiddle;
                dts[0] = boxStart - viewStart;
                dts[1] = viewMiddle - viewStart;
                dts[2] = boxStart - viewFlushToMiddle;
                dts[3] = viewMiddle - viewFlushToMiddle;
                dts[4] = boxEnd - viewFlushToMiddle;
                dts[5] = viewMiddle - viewEnd;
                dts[6] = boxEnd - viewEnd;

                int best = boxStart - viewStart;

                for (int i = 0; i < dts.length ; i++) {
                    if (Math.abs(dts[i]) < Math.abs(best)) {
                        best = dts[i];
                    }
                }
                return best;
            }
        };
    }

    private RecyclerView.SmoothScroller createLandscapeVerticalHalfPageSmoothScroller(RecyclerView recyclerView) {
        return new LinearSmoothScroller(recyclerView.getContext()) {

            /**
             * Only intended to be used in vertical scrolling
             */
            private int[] dts = new int[7];

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 10 / (float) displayMetrics.densityDpi;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // This scroller is only built when isLandscape is true, so the box end is doubled:
                // for a box 0..800 the middle lands at 800, the box end, and the bottom at 1600.
                boolean isBoxTopVsBoxBottom = isLandscape;
                // top or middle or bottom
                int boxMiddle = ((isBoxTopVsBoxBottom?boxEnd*2:boxEnd) - boxStart)/2;
                int viewFlushToMiddle = viewEnd - boxMiddle;  //bottom flush to middle
                dts[0] = boxStart - viewStart; // top flush to top
                dts[1] = boxMiddle - viewStart; // top flush to middle
                dts[2] = boxStart - viewFlushToMiddle;
                dts[3] = boxMiddle - viewFlushToMiddle;
                dts[4] = (isBoxTopVsBoxBottom?boxEnd*2:boxEnd) - viewFlushToMiddle;
                dts[5] = boxMiddle - viewEnd; // bottom flush to middle
                dts[6] = (isBoxTopVsBoxBottom?boxEnd*2:boxEnd) - viewEnd; // bottom flush to bottom

                int best = boxStart - viewStart;

                for (int i = 0; i < dts.length ; i++) {
                    if (Math.abs(dts[i]) < Math.abs(best)) {
                        best = dts[i];
                    }
                }
                // When the flag is set, the item's bottom goes to that middle however far away it
                // is: item 200..2400 in box 0..800 returns -1600.
                return processLastItem?dts[5]:best;
            }
        };
    }

    private RecyclerView.SmoothScroller createDefaultSmoothScroller(RecyclerView recyclerView) {
        return new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 10 / (float) displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = null;
        if (scrollDirection == 0) {
            smoothScroller = createDefaultSmoothScroller(recyclerView);
        } else if (scrollDirection == 1) {
            if (!scrollByHalfPagesVertically) {
                smoothScroller = createDefaultSmoothScroller(recyclerView);
            } else {
                if (recyclerView instanceof HalfPageTargetAware) {
                    if (((HalfPageTargetAware) recyclerView).isTargetHalfPage()) {
                        if (isLandscape) {
                            smoothScroller = createLandscapeVerticalHalfPageSmoothScroller(recyclerView);
                        } else {
                            smoothScroller = createVerticalHalfPageSmoothScroller(recyclerView);
                        }
                    } else {
                        smoothScroller = createDefaultSmoothScroller(recyclerView);
                    }
                }
            }
        }

        // A NO_POSITION target is ignored, as is a missing scroller.
        if (smoothScroller != null && position != RecyclerView.NO_POSITION) {
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

    }

    @Override
    public void setProcessLastItem(boolean val) {
        // Read each time the landscape scroller computes an offset, so it applies to scrollers
        // already created as well as later ones.
        this.processLastItem = val;
    }
}
