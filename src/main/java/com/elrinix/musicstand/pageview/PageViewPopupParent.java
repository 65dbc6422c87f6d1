/*
 * Declares setTitle, through which a page-view popup's parent receives a title string.
 */
package com.elrinix.musicstand.pageview;

public interface PageViewPopupParent {

  void setTitle(String title);
}
