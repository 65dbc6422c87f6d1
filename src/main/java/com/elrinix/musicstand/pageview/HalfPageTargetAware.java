/*
 * Lets a RecyclerView ask the layout manager for a half-page smooth scroll.
 */
package com.elrinix.musicstand.pageview;

public interface HalfPageTargetAware {
    boolean isTargetHalfPage();
}
