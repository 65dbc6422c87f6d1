package com.elrinix.musicstand.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe refresh layout whose pull-to-refresh is decided by a chosen set of children instead of a
 * single target, and which can hand horizontal drags to its children.
 */
public class MultiSwipeRefreshLayout  extends SwipeRefreshLayout {

    private int mTouchSlop;
    private float mPrevX;
    private float mPrevY;
    private boolean mDeclined;
    private boolean containsHorizontalScrollView;
    private View[] mSwipeableChildren;

    public MultiSwipeRefreshLayout(Context context, boolean horizontalScrollChildren) {
        super(context);
        this.containsHorizontalScrollView = horizontalScrollChildren;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Direction -1 asks whether the view can still scroll toward its top.
     */
    private static boolean canViewScrollUp(View view) {
        return ViewCompat.canScrollVertically(view, -1);
    }

    /**
     * Refresh may start only when this returns false. It returns false as soon as one shown child
     * is at its top; null and hidden children are skipped. With no children set, it returns true
     * and refresh never starts.
     */
    @Override
    public boolean canChildScrollUp() {

        boolean canScrollUp = true;

        // mSwipeableChildren can be null if setSwipeableChildren() has not been called yet;
        // in that case the children are assumed to be able to scroll up
        if (mSwipeableChildren != null && mSwipeableChildren.length > 0) {
            for (View view : mSwipeableChildren) {
                if (view != null && view.isShown()) {
                    if (!canViewScrollUp(view)) {
                        canScrollUp = false;
                        break;
                    }
                }
            }
        }
        return canScrollUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Horizontal mode: once a move goes wider than the touch slop from the down position, the
        // whole gesture is left to the children until the next down.
        if (containsHorizontalScrollView) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final MotionEvent vtev = MotionEvent.obtain(event);
                    mPrevX = vtev.getX();
                    mDeclined = false; // reset flag for new event stream
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float eventX = event.getX();
                    float xDiff = Math.abs(eventX - mPrevX);

                    // Once a "mDeclined" has been set, we know this motion event
                    // is being completely ignored, so we don't care how far the user moves.
                    if (mDeclined || xDiff > mTouchSlop) {
                        mDeclined = true;
                        // Returning false leaves the event to the children without asking super.
                        return false;
                    }
                    break;
            }
        } else {
            // Vertical mode: once the finger moves vertically past the slop, ancestors are kept
            // from intercepting until the finger lifts.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Got a new touch sequence, remember the start position
                    final MotionEvent vtev = MotionEvent.obtain(event);
                    mPrevY = vtev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(MotionEvent.obtain(event).getY() - mPrevY) > mTouchSlop) {
                        // Disallow parent to intercept touch events.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow parent to intercept touch events.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Ids are looked up once among this layout's descendants, so call this after they are
     * attached. Ids not found become null entries, which canChildScrollUp skips.
     */
    public void setSwipeableChildren(int... ids) {
        mSwipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mSwipeableChildren[i] = findViewById(ids[i]);
        }
    }

}
