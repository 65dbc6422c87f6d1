package com.elrinix.musicstand.pageview;

/**
 * Listener to handle page scroll events (should be fired by implementations
 * of {@link PageStateHandler})
 */
public interface PageChangeListener {

    /**
     * newState uses the SCROLL_STATE_ constants of RecyclerView or ViewPager.
     */
    void onPageScrollStateChanged(int newState);

    /**
     * Position is the adapter index of the selected page.
     */
    void onPageSelected(int position);

}
