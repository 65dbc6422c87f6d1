/*
 * Callers give the content view once, to the constructor, and must put getWrappedView in their
 * layout instead of the content; every later call goes to that same layout, which the delegate
 * owns for its whole life.
 */
package com.elrinix.musicstand.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.musicstand.views.MultiSwipeRefreshLayout;

/**
 * Wraps a content view in a MultiSwipeRefreshLayout whose pull-to-refresh follows the given child
 * views, and forwards the refresh calls to it.
 */
public class SwipeRefreshWrapperDelegate {

    private final MultiSwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshWrapperDelegate(Context context, View content, boolean refreshable, int... ids) {
        swipeRefreshLayout = new MultiSwipeRefreshLayout(context, refreshable);
        // The content fills the layout in both directions; a content view that already has a
        // parent makes addView throw.
        swipeRefreshLayout.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setSwipeableChildren(ids);
    }

    public View getWrappedView() {
        return swipeRefreshLayout;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        // Only the enabled flag is changed; the refreshable value passed to the constructor stays
        // as it was.
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }
}
