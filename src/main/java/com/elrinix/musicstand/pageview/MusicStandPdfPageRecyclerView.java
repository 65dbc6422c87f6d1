/*
 * Pages through PDF pages in a RecyclerView, either by swipe and fling or by
 * navigateForward/navigateBackward, and reports page changes to a PageChangeListener.
 * setupSnapHelper must run first: it stores the orientation and mode flags that steer fling and
 * navigation, installs the page-tracking scroll listener, and attaches a snap helper except in
 * vertical half-page mode, where the fling override does the snapping. Navigation keeps pending
 * target positions, so repeated calls before scrolling stops keep stepping from the last target
 * rather than the visible page. The scroll listener resets those targets once scrolling goes idle,
 * and touch input is ignored unless paging is enabled.
 */
package com.elrinix.musicstand.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/*
    A class that extends RecyclerView and implements PageStateHandler.
 */
public class MusicStandPdfPageRecyclerView extends RecyclerView implements PageStateHandler, SnapHelperAware, HalfPageTargetAware {

    private static final String TAG = "MusicStandPdfPageRecyclerView";

    /**
     * Adapters that implement this receive the measured width and height after every onMeasure
     * pass.
     */
    public interface SizeChangeAware {
        void updateSize(int width, int height);
    }

    /**
     * Defaults to false, so touches are ignored until setPagingEnabled(true) is called.
     */
    private boolean pagingEnabled;

    /**
     * A value of 1 selects the vertical logic in fling and navigation, and 0 selects the
     * horizontal two-page logic; any other value gets no snap helper in setupSnapHelper.
     */
    private int scrollDirection = 0;

    /**
     * These three flags are written only by setupSnapHelper.
     */
    private boolean scrollByHalfPagesVertically;
    private boolean scrollTwoPagesHorizontally;
    private boolean isLandscape;

    /**
     * Holds the last position reported through onPageSelected; starting at -1 makes the first real
     * scroll report a page.
     */
    private int currentPage = -1;
    /**
     * A value of -1 means no navigation is pending. Each navigate call clears the other
     * direction's target, and the idle scroll state clears both.
     */
    private int targetForwardNavigationPosition = -1;
    private int targetBackwardNavigationPosition = -1;
    /**
     * In vertical half-page mode, records whether the pending target is a half step. It is reset
     * to true when scrolling goes idle.
     */
    private boolean targetHalfPage;

    private PageChangeListener pageChangeListener;

    public MusicStandPdfPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicStandPdfPageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A zero change duration makes item-change updates redraw at once instead of animating.
        getItemAnimator().setChangeDuration(0);
        setHasFixedSize(true);
    }

    /**
     * Landscape: compares the first visible view's getDecoratedStart() value with
     * getStartAfterPadding(). Portrait: true when the first and last visible positions give
     * different views. Returns false without a
     * LinearLayoutManager, and also when nothing is visible, because both lookups are then null.
     */
    private boolean isCurrentPageInHalfPageState() {
        boolean halfPageStateActive = false;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
            // The vertical helper is used even in landscape, so offsets are measured along the
            // vertical axis.
            OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);

            if (isLandscape) {
                // check scrolledness of the first visible view
                View firstVisibleView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                if (firstVisibleView != null) {
                    int offset = helper.getDecoratedStart(firstVisibleView);
                    // Example: getStartAfterPadding() = 0 and the first view starts at -200, so
                    // the page is partly scrolled off the top and the result is true.
                    halfPageStateActive = offset < helper.getStartAfterPadding();
                }
            } else {
                // check to see if there are non-equal first and last visible panels
                return layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()) !=
                        layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
            }
        }
        return halfPageStateActive;
    }

    /**
     * True when the first visible view's getDecoratedEnd() value exceeds getEndAfterPadding()
     * minus getStartAfterPadding(). False without a LinearLayoutManager.
     */
    private boolean isFirstVisibleViewNotFullyDisplayedVertically() {
        boolean isLastItem = false;
        if (getLayoutManager() != null &&
                getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
            OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);
            View firstVisibleView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            if (firstVisibleView != null) {
                int offset = helper.getDecoratedEnd(firstVisibleView);
                int start = helper.getStartAfterPadding();
                // Example: start = 0 and end = 1000; a first view ending at 1200 gives 1200 >
                // 1000, so the result is true.
                if (offset > (helper.getEndAfterPadding() - start)) {
                    isLastItem = true;
                }
            }
        }
        return isLastItem;
    }

    /**
     * True when the first visible position is the last adapter index. With an empty adapter,
     * NO_POSITION (-1) equals itemCount - 1, so the result is also true.
     */
    private boolean isLastVerticalItem() {
        boolean isLastItem = false;
        if (getLayoutManager() != null &&
                getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();

            if (getAdapter() != null) {
                int itemCount = getAdapter().getItemCount();
                if (layoutManager.findFirstVisibleItemPosition() == itemCount - 1) {
                    isLastItem = true;
                }
            }
        }
        return isLastItem;
    }

    private boolean isTargetItemFirstItem(int targetIndex) {
        return targetIndex == 0;
    }

    /**
     * Adapters that do not implement PageOrientationProvider make every page count as portrait.
     */
    private boolean isTargetItemLandscape(int targetIndex) {
        boolean isPageForIndexLandscape = false;
        if (getAdapter() != null &&
                getAdapter() instanceof PageOrientationProvider) {
            PageOrientationProvider provider = (PageOrientationProvider) getAdapter();
            isPageForIndexLandscape = provider.isLandscape(targetIndex);
        }
        return isPageForIndexLandscape;
    }

    private boolean isTargetItemLastItem(int targetIndex) {
        return (getAdapter() != null &&
                getAdapter().getItemCount() - 1 == targetIndex);
    }

    /**
     * Does nothing unless the layout manager implements LastItemProcessingAware.
     */
    private void setProcessLastItem(boolean processLastItem) {
        if (getLayoutManager() != null &&
                getLayoutManager() instanceof LastItemProcessingAware) {
            LastItemProcessingAware layoutManager = (LastItemProcessingAware)getLayoutManager();
            layoutManager.setProcessLastItem(processLastItem);
        }
    }

    /**
     * setupSnapHelper clears all scroll listeners before calling this, so only one page-tracking
     * listener is active at a time.
     */
    private void setupOnScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {

            private void notifyPageChangeListener(int pageScrollState) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(pageScrollState);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState){
                    case SCROLL_STATE_IDLE:
                        // Clearing the targets here makes the next navigate call start from the
                        // page actually visible.
                        targetForwardNavigationPosition = -1;
                        targetBackwardNavigationPosition = -1;
                        targetHalfPage = true;
                        notifyPageChangeListener(SCROLL_STATE_IDLE);
                        // half-page scroll adjustment.
                        if (scrollDirection == 1 &&
                                scrollByHalfPagesVertically &&
                                getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
                            smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        }
                        break;
                    case SCROLL_STATE_DRAGGING:
                        notifyPageChangeListener(SCROLL_STATE_DRAGGING);
                        break;
                    case SCROLL_STATE_SETTLING:
                        notifyPageChangeListener(SCROLL_STATE_SETTLING);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // track page number and notify listeners
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    // Skips NO_POSITION and unchanged positions, so scrolling within one page does
                    // not fire onPageSelected again.
                    if (firstVisibleItemPosition != RecyclerView.NO_POSITION &&
                            firstVisibleItemPosition != currentPage) {
                        currentPage = firstVisibleItemPosition;
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageSelected(currentPage);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();

        if (layoutManager == null) {
            Log.e(TAG, "Cannot fling without a LayoutManager set. Call setLayoutManager with a non-null argument.");
            return false;
        }

        // Velocity is taken on the axis the layout manager scrolls; a positive value means
        // forward.
        boolean moveForward = layoutManager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;

        if (scrollDirection == 1) {
            if (!scrollByHalfPagesVertically) {
                // Plain vertical mode relies on the snap helper that setupSnapHelper attached.
                return super.fling(velocityX, velocityY);
            }

            setProcessLastItem(false);

            OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);

            View firstVisibleView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            View lastVisibleView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());

            // If either edge view cannot be found, nothing scrolls, but true is still returned, so
            // the fling is consumed.
            if (firstVisibleView != null && lastVisibleView != null) {
                int start = helper.getStartAfterPadding();
                int end = helper.getEndAfterPadding();

                int scrollAmount = 0;

                // Forward steps by one span in landscape or half a span in portrait, shifted by
                // getDecoratedStart(), when |getDecoratedStart()| fits in that step; otherwise it
                // uses getDecoratedEnd(). Example (portrait): end - start = 1000 and
                // getDecoratedStart() = -300 give 500 - 300 = 200.
                if (moveForward) {
                    int offset = helper.getDecoratedStart(firstVisibleView);
                    scrollAmount = helper.getDecoratedEnd(firstVisibleView);
                    // Landscape example: end - start = 1000 and getDecoratedStart() = -300 give a
                    // scroll of 1000 - 300 = 700.
                    if (isLandscape) {
                        if (Math.abs(offset) <= (end - start)) {
                            scrollAmount = (end - start) + offset;
                        }
                    } else {
                        if (Math.abs(offset) <= (end - start)/2) {
                            scrollAmount = (end - start)/2 + offset;
                        }
                    }
                } else {
                    // Backward amounts are negative. Example (portrait): end - start = 1000, end =
                    // 1000, last view getDecoratedStart() = 400, getDecoratedEnd() = 1400. Since
                    // 400 <= 500, the scroll is -(500 - 400) = -100.
                    int lastItemTopEdgeOffset = helper.getDecoratedStart(lastVisibleView);
                    int lastItemBottomEdgeOffset = helper.getDecoratedEnd(lastVisibleView);

                    // Landscape example: start = 0, end = 1000, and the last view starts at 300;
                    // since 300 > 0, the scroll is -(1000 - 300) = -700.
                    if (isLandscape) {
                        if (lastItemTopEdgeOffset <= start) {
                            scrollAmount = -(end - start - (lastItemBottomEdgeOffset - end));
                        } else {
                            scrollAmount = -(end - start - lastItemTopEdgeOffset);
                        }
                    } else {
                        if (lastItemTopEdgeOffset <= (end - start)/2) {
                            scrollAmount = -((end - start)/2 - (lastItemBottomEdgeOffset - end));
                        } else {
                            scrollAmount = -((end - start) - lastItemTopEdgeOffset);
                        }
                    }
                }
                // The half-page scroll is applied only on the vertical axis.
                smoothScrollBy(0, scrollAmount);
            }
            // Returning true stops RecyclerView from running its own fling physics on top of the
            // custom scroll.
            return true;
        } else {
            // Custom horizontal stepping applies only to landscape two-page mode; other horizontal
            // flings fall through to super.fling and the snap helper.
            if (isLandscape && scrollTwoPagesHorizontally) {
                OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
                if (moveForward) {
                    View lastVisibleView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
                    // Forward scroll amount is the last visible view's getDecoratedStart() minus
                    // getStartAfterPadding().
                    if (lastVisibleView != null) {
                        // Example: the last visible view starts at 540 and the padding start is 0,
                        // so the view scrolls 540 pixels to the left edge.
                        int offset = helper.getDecoratedStart(lastVisibleView) - helper.getStartAfterPadding();
                        smoothScrollBy(offset, 0);
                    }
                } else {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);

                    if (firstVisibleView != null) {
                        // Example: the first view ends at 400 and the end after padding is 1080,
                        // so the scroll is -680. This brings the first view's right edge to the
                        // right padding edge.
                        int offset = helper.getDecoratedEnd(firstVisibleView) - helper.getEndAfterPadding();
                        // The second clause reduces to "the previous page is landscape". At the first
                        // item or after a landscape page, the getDecoratedStart() /
                        // getStartAfterPadding() offset replaces the getDecoratedEnd() /
                        // getEndAfterPadding() one.
                        if (isTargetItemFirstItem(firstVisibleItemPosition) ||
                                (!isTargetItemFirstItem(firstVisibleItemPosition) &&
                                        isTargetItemLandscape(firstVisibleItemPosition - 1))) {
                            offset = helper.getDecoratedStart(firstVisibleView) - helper.getStartAfterPadding();
                        }
                        smoothScrollBy(offset, 0);
                    }
                }
                // The fling is consumed even when no view was found.
                return true;
            }
        }

        return super.fling(velocityX, velocityY);
    }

    @Override
    public int getCurrentPage() {
        // Returns -1 without a LinearLayoutManager. It can also return NO_POSITION when nothing is
        // visible.
        int page = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            page = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        }
        return page;
    }

    @Override
    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean isTargetHalfPage() {
        return targetHalfPage;
    }

    @Override
    public void navigateBackward() {
        if (scrollDirection == 1  &&
                scrollByHalfPagesVertically) {
            targetForwardNavigationPosition = -1;
            // Only the first call of a burst reads the visible page and its half-page state; later
            // calls continue from the pending target.
            if (targetBackwardNavigationPosition == -1) {
                targetBackwardNavigationPosition = getCurrentPage();
                targetHalfPage = isCurrentPageInHalfPageState();
            }
            // Each call flips the half-page state and steps back a position only when the new
            // state is half. Example: page 3 fully shown gives target 2 (half), then 2 (full),
            // then 1 (half).
            targetHalfPage = !targetHalfPage;
            if (targetHalfPage) {
                targetBackwardNavigationPosition--;
            }
            setProcessLastItem(false);
            setCurrentPage(targetBackwardNavigationPosition, true);
        } else {
            targetForwardNavigationPosition = -1;
            if (targetBackwardNavigationPosition == -1) {
                targetBackwardNavigationPosition = getCurrentPage();
            }
            // setCurrentPage ignores negative indexes, so stepping back from page 0 scrolls
            // nowhere.
            targetBackwardNavigationPosition--;

            // Example: visible page 5 with pages 3 and 4 portrait gives a target of 4, and this
            // extra step moves it to 3, so a pair of portrait pages is skipped together.
            if (scrollDirection == 0 &&
                    isLandscape &&
                    scrollTwoPagesHorizontally &&
                    !isTargetItemLandscape(targetBackwardNavigationPosition) &&
                    !isTargetItemFirstItem(targetBackwardNavigationPosition) &&
                    !isTargetItemLandscape(targetBackwardNavigationPosition - 1)) {
                targetBackwardNavigationPosition--;
            }
            setCurrentPage(targetBackwardNavigationPosition, true);
        }
    }

    @Override
    public void navigateForward() {
        if (scrollDirection == 1 &&
                scrollByHalfPagesVertically) {
            targetBackwardNavigationPosition = -1;
            // Seeding happens once per burst. If the visible page is already half-scrolled, the
            // target first advances past it.
            if (targetForwardNavigationPosition == -1) {
                targetForwardNavigationPosition = getCurrentPage();
                targetHalfPage = isCurrentPageInHalfPageState();
                if (targetHalfPage) {
                    targetForwardNavigationPosition++;
                }
            }

            // Each call flips the half-page state and advances only when the new state is half.
            // Example: page 3 fully shown gives target 4 (half), then 4 (full), then 5 (half).
            targetHalfPage = !targetHalfPage;

            targetForwardNavigationPosition = targetHalfPage ? targetForwardNavigationPosition + 1 : targetForwardNavigationPosition;

            if (!isLandscape) {
                setCurrentPage(targetForwardNavigationPosition, true);
            } else {
                // In landscape at the last item, a scroll happens only while that item is not
                // fully shown; otherwise only the last-item flag is cleared.
                if (isLastVerticalItem()) {
                    if (isFirstVisibleViewNotFullyDisplayedVertically()) {
                        setProcessLastItem(true);
                        setCurrentPage(targetForwardNavigationPosition, true);
                    } else {
                        setProcessLastItem(false);
                    }
                } else {
                    setProcessLastItem(false);
                    setCurrentPage(targetForwardNavigationPosition, true);
                }
            }
        } else {
            targetBackwardNavigationPosition = -1;
            // Seeds from the visible page on the first call of a burst; later calls advance from
            // the pending target.
            if (targetForwardNavigationPosition == -1) {
                targetForwardNavigationPosition = getCurrentPage();
            }
            targetForwardNavigationPosition++;

            // One extra step is taken when the current page and the target are both portrait and
            // the target is not the last item. The previous target, not the visible page, is the
            // one checked.
            if (scrollDirection == 0 &&
                    isLandscape &&
                    scrollTwoPagesHorizontally &&
                    !isTargetItemLandscape(targetForwardNavigationPosition - 1) &&
                    !isTargetItemLandscape(targetForwardNavigationPosition) &&
                    !isTargetItemLastItem(targetForwardNavigationPosition)) {
                targetForwardNavigationPosition++;
            }
            setCurrentPage(targetForwardNavigationPosition, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The reverse-layout check runs only at attach time.
        if (getLayoutManager() != null &&
                ((LinearLayoutManager)getLayoutManager()).getReverseLayout()) {
            throw new IllegalArgumentException("Reverse layout is not supported!");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging disabled, touches are neither intercepted nor consumed, so they go to the
        // parent.
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (getAdapter() != null &&
                getAdapter() instanceof SizeChangeAware) {
            ((SizeChangeAware)getAdapter()).updateSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setCurrentPage(int newPageIndex, boolean smoothScroll) {
        // A negative index, a missing adapter or an empty adapter is ignored. A too-large index is
        // clamped; for example, 10 items and index 12 give 9.
        if (newPageIndex >= 0 &&
                getAdapter() != null &&
                getAdapter().getItemCount() > 0) {
            if (newPageIndex > (getAdapter().getItemCount() - 1)) {
                newPageIndex = getAdapter().getItemCount() - 1;
            }
            if (smoothScroll) {
                smoothScrollToPosition(newPageIndex);
            } else {
                scrollToPosition(newPageIndex);
            }
        }
    }

    @Override
    public void setPageChangeListener(PageChangeListener l) {
        pageChangeListener = l;
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public void setupSnapHelper(boolean isLandscape, int scrollDirection, boolean scrollByHalfPagesVertically, boolean scrollTwoPagesHorizontally) {
        this.isLandscape = isLandscape;
        this.scrollDirection = scrollDirection;
        this.scrollByHalfPagesVertically = scrollByHalfPagesVertically;
        this.scrollTwoPagesHorizontally = scrollTwoPagesHorizontally;

        // Clearing the fling listener first removes one installed by an earlier call. Because of
        // this, vertical half-page mode is left with no snap helper handling flings.
        setOnFlingListener(null);
        // Removing all listeners, including any added elsewhere, before re-adding keeps exactly
        // one page-tracking listener.
        clearOnScrollListeners();
        setupOnScrollListener();

        // A snap helper is attached for direction 0 and for direction 1 without half pages.
        // Vertical half-page mode is handled by the fling override instead.
        if (scrollDirection == 0) {
            new MusicStandPagerSnapHelper().attachToRecyclerView(this);
        } else {
            if (scrollDirection == 1) {
                if (!scrollByHalfPagesVertically) {
                    new MusicStandPagerSnapHelper().attachToRecyclerView(this);
                }
            }
        }
    }
}
