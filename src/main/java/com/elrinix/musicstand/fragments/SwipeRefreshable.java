package com.elrinix.musicstand.fragments;

/**
 * A screen whose pull-to-refresh can be switched off and on, for example while a row is dragged.
 */
public interface SwipeRefreshable {

    void setSwipeRefreshEnabled(boolean enabled);
}
