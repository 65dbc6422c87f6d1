/*
 * Snaps a RecyclerView one item at a time so the item's leading edge lines up with the start of
 * the padded area. findSnapView picks the item to align, and calculateDistanceToFinalSnap measures
 * how far to move it. On a fling, findTargetSnapPosition chooses the first visible item or the
 * next one by velocity sign, and the scroller from createScroller animates the move. Vertical
 * scrolling is checked before horizontal when finding the snap view.
 */
package com.elrinix.musicstand.pageview;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class MusicStandPagerSnapHelper extends SnapHelper {

    /**
     * Kept from attachToRecyclerView because the scroller needs its context and layout manager.
     */
    @Nullable
    private RecyclerView recyclerView;
    // Orientation helpers are created lazily.
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Distances are per axis, and an axis the layout manager cannot scroll gets 0. With
        // padding 20 and a target starting at 370, the vertical distance is 350.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // The larger axis sets the duration; when it comes to zero no update is issued,
                // leaving the action unchanged.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 400 dpi this is 0.25 ms, so 1000 pixels would take
                // 250 ms before the cap below.
                return 100.0F / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Caps every scroll step at 100 ms, however far it must travel.
                return Math.min(100,
                        super.calculateTimeForScrolling(dx));
            }
        };
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return findStartView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        // A velocity of exactly zero counts as not moving forward. With the first visible item at
        // 3, velocityY 1200 targets 4 and -800 targets 3.
        boolean showNext = layoutManager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;

        if (showNext) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() + 1;
        } else {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
    }

    private int distanceToStart(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        // Positive when the target starts below or right of the padded start, so the scroll brings
        // it forward to that edge.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager,
                               OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        // Keeps the child with the lowest getDecoratedStart() value whose getDecoratedMeasurement()
        // plus getDecoratedStart() is positive. Returns null if no child passes.
        int start = Integer.MAX_VALUE;
        // With children starting at -500 (600 tall) and 100, the first wins: its end at 100 is
        // still positive and its start is lower.
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            if (childStart < start && helper.getDecoratedMeasurement(child) + childStart > 0) {
                closestChild = child;
                start = childStart;
            }
        }
        return closestChild;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Created on first use for the layout manager passed then, and reused for later calls.
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
