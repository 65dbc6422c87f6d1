package com.elrinix.musicstand.pageview;

/**
 * Class for managing state resulting from page navigation (swipe scrubbing, navigate forward/back navigation).
 * Implementations may choose to use a {@link ViewPager} or {@link RecyclerView} to manage this
 * state.
 */
public interface PageStateHandler {

    /**
     * Zero-based page index. The RecyclerView handler returns -1 when no page is visible.
     */
    int getCurrentPage();

    boolean isPagingEnabled();

    void navigateBackward();

    void navigateForward();

    /**
     * The RecyclerView handler clamps or ignores out-of-range indexes; the ViewPager handler
     * passes them through.
     */
    void setCurrentPage (int newPageIndex, boolean smoothScroll);

    void setPageChangeListener (PageChangeListener l);

    /**
     * When disabled, both handlers ignore touch input.
     */
    void setPagingEnabled(boolean enabled);

}
