/*
 * Sets the flag that makes the landscape half-page scroller align the item's bottom.
 */
package com.elrinix.musicstand.pageview;

public interface LastItemProcessingAware {
    void setProcessLastItem(boolean val);
}
