/*
 * Contract for showing or hiding a media player toolbar and reporting when its layout changes.
 */
package com.elrinix.musicstand.audioplayer.ui;

public interface MediaPlayerToolbarVisibilityController {

    void showMediaPlayerToolbar();
    void hideMediaPlayerToolbar();
    void onMediaPlayerToolbarLayoutChanging();

}
