/*
 * Uses a ViewPager to provide the PageStateHandler interface. Its single OnPageChangeListener
 * relays scroll-state changes and page selections to the PageChangeListener. Navigation moves one
 * item at a time with a smooth scroll and stops at either end. Touch handling runs only while
 * paging is enabled, and key-driven paging is turned off.
 */
package com.elrinix.musicstand.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * {@link PageStateHandler} implementation for horizontal scrolling through a {@link ViewPager}.
 */
public class MusicStandViewPager extends ViewPager implements PageStateHandler {

    private static final String TAG = MusicStandViewPager.class.getName();

    /**
     * Defaults to false, so touches are ignored until setPagingEnabled(true) is called.
     */
    private boolean enabled;

    private PageChangeListener pageChangeListener;

    public MusicStandViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps two pages on each side of the current one; setLandscape raises this to three.
        setOffscreenPageLimit(2);
        setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    // Each ViewPager state is passed on unchanged; any other value is dropped.
                    switch (state){
                        case SCROLL_STATE_IDLE:
                            notifyPageChangeListener(ViewPager.SCROLL_STATE_IDLE);
                            break;
                        case SCROLL_STATE_DRAGGING:
                            notifyPageChangeListener(ViewPager.SCROLL_STATE_DRAGGING);
                            break;
                        case SCROLL_STATE_SETTLING:
                            notifyPageChangeListener(ViewPager.SCROLL_STATE_SETTLING);
                            break;
                    }
                }
            }

            private void notifyPageChangeListener(int newState) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(newState);
                }
            }

            // Scroll offsets are not forwarded.
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Returning false turns off the ViewPager's own key-driven paging.
        return false;
    }

    @Override
    public int getCurrentPage() {
        return getCurrentItem();
    }

    @Override
    public boolean isPagingEnabled() {
        return enabled;
    }

    @Override
    public void navigateBackward() {
        // Does nothing on the first page.
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }

    @Override
    public void navigateForward() {
        // Does nothing on the last page.
        if (getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled) {
            try {
                // Any exception from ViewPager's touch handling is logged, and the event is
                // reported as not consumed.
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                Log.w(TAG, "Warning: error in onTouchEvent()...ignoring");
                return false;
            }
        }
        return false;
    }

    @Override
    public void setCurrentPage(int newPageIndex, boolean smoothScroll) {
        // No bounds check is done here; the index goes straight to setCurrentItem.
        setCurrentItem(newPageIndex, smoothScroll);
    }

    public void setLandscape(boolean landscape) {
        setOffscreenPageLimit (landscape ? 3 : 2);
    }

    @Override
    public void setPageChangeListener(PageChangeListener l) {
        pageChangeListener = l;
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
