/*
 * Switches two groups of empty-state views between a loading look and an idle look. setRefreshing
 * records whether a server load is in progress and at once reapplies visibility; the views count
 * as loading if that flag is set or any entry in the per-resource map is true.
 */
package com.elrinix.musicstand.fragments;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class EmptyStateDelegate {

    // Resource Id => Is Loading
    private Map<Integer, Boolean> localDataResourceIdToStateMap = new HashMap<Integer, Boolean>();

    private boolean loadingFromServer;

    private View[] emptyStateNotLoadingViews;
    private View[] emptyStateLoadingViews;

    public EmptyStateDelegate(View[] emptyStateNotLoadingViews, View[] emptyStateLoadingViews) {
        this.emptyStateNotLoadingViews = emptyStateNotLoadingViews;
        this.emptyStateLoadingViews = emptyStateLoadingViews;
    }

    /**
     * True as soon as any map value is true; an empty map gives false.
     */
    private boolean isLocalDataLoading() {
        for(Boolean isLoading : localDataResourceIdToStateMap.values()) {
            if(isLoading) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hidden views use INVISIBLE rather than GONE, so they keep their layout space and nothing
     * shifts when the groups swap.
     */
    private void updateEmptyStateVisibility() {
        if((isLocalDataLoading() || loadingFromServer)) {
            // Null arrays and null elements are skipped, so callers may pass views that were never
            // assigned.
            if(emptyStateNotLoadingViews != null && emptyStateNotLoadingViews.length > 0) {
                for(int i = 0 ; i < emptyStateNotLoadingViews.length ; i ++) {
                    View v = emptyStateNotLoadingViews[i];
                    if(v != null) {
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            }
            if(emptyStateLoadingViews != null && emptyStateLoadingViews.length > 0) {
                for(int i = 0 ; i < emptyStateLoadingViews.length ; i ++) {
                    View v = emptyStateLoadingViews[i];
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if(emptyStateNotLoadingViews != null && emptyStateNotLoadingViews.length > 0) {
                for(int i = 0 ; i < emptyStateNotLoadingViews.length ; i ++) {
                    View v = emptyStateNotLoadingViews[i];
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(emptyStateLoadingViews != null && emptyStateLoadingViews.length > 0) {
                for(int i = 0 ; i < emptyStateLoadingViews.length ; i ++) {
                    View v = emptyStateLoadingViews[i];
                    if(v != null) {
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public void setRefreshing(boolean refreshing) {
        // Example: setRefreshing(true) shows the loading views; setRefreshing(false) shows the
        // idle ones unless a map entry is still true.
        this.loadingFromServer = refreshing;
        updateEmptyStateVisibility();
    }

}
