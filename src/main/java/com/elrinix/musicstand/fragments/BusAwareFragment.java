/*
 * Fragment base that owns a ScopedBus, reports each pause and resume to it, and passes refresh
 * state to a swipe-refresh wrapper and an empty-state toggler. The wrapper exists only after
 * wrapContentInSwipeRefreshLayout and the toggler only after onViewCreated; calls before then skip
 * that part.
 */
package com.elrinix.musicstand.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.musicstand.application.ScopedBus;

public class BusAwareFragment extends Fragment implements SwipeRefreshable {

  private final ScopedBus scopedBus;

  protected ScopedBus getScopedBus() {
    return scopedBus;
  }

  public BusAwareFragment() {
    // Each instance gets its own bus, kept for the fragment's whole life.
    scopedBus = new ScopedBus();
  }

  private SwipeRefreshWrapperDelegate swipeRefreshWrapperDelegate;
  private EmptyStateDelegate emptyStateDelegate;

  /**
   * Subclasses must assign these four views before calling super.onViewCreated, because that is
   * when they are captured; null entries are skipped.
   */
  protected View emptyStateNotLoadingView1;
  protected View emptyStateNotLoadingView2;
  protected View emptyStateLoadingView1;
  protected View emptyStateLoadingView2;

  /**
   * Hook run from onCreate only on a fresh start, not when restoring saved state.
   */
  protected void logContentView() {
    // by default, do nothing
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(savedInstanceState == null) {
      logContentView();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Forwarded so the bus follows the fragment's foreground state; onResume pairs with it.
    scopedBus.paused();
  }

  @Override
  public void onResume() {
    super.onResume();
    scopedBus.resumed();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    emptyStateDelegate = new EmptyStateDelegate(
            new View[] { emptyStateNotLoadingView1, emptyStateNotLoadingView2 },
            new View[] { emptyStateLoadingView1, emptyStateLoadingView2 });
  }

  protected void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
    if (swipeRefreshWrapperDelegate != null) {
      swipeRefreshWrapperDelegate.setOnRefreshListener(listener);
    }
  }

  public void setRefreshing(boolean refreshing) {
    if (swipeRefreshWrapperDelegate != null) {
      swipeRefreshWrapperDelegate.setRefreshing(refreshing);
    }
    if(emptyStateDelegate != null) {
      emptyStateDelegate.setRefreshing(refreshing);
    }
  }

  @Override
  public void setSwipeRefreshEnabled(boolean enabled) {
    if (swipeRefreshWrapperDelegate != null) {
      swipeRefreshWrapperDelegate.setSwipeRefreshEnabled(enabled);
    }
  }

  /**
   * Wraps the content in a pull-to-refresh layout and returns the wrapped view
   */
  protected View wrapContentInSwipeRefreshLayout(View content, boolean refreshable, int ... colorResourceIds) {
    // Each call builds a new wrapper and drops the reference to any earlier one.
    swipeRefreshWrapperDelegate = new SwipeRefreshWrapperDelegate(getContext(), content, refreshable, colorResourceIds);
    return swipeRefreshWrapperDelegate.getWrappedView();
  }

}
