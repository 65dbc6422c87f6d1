/*
 * Lets page-view code show, hide, query and retitle the host's toolbar.
 */
package com.elrinix.musicstand.pageview;

public interface PageViewToolbarController {
  void hideToolbar();

  boolean isToolbarShowing();

  void setToolbarTitle(String title);

  void showToolbar();
}
