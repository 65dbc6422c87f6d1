/*
 * Notified when the player's playlist contents or its title change.
 */
package com.elrinix.musicstand.audioplayer;

import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

public interface AudioPlayerPlayListObserver {
    void onPlayListUpdated(List<AudioPlayListItem> playList);
    void onPlayListTitleUpdated(String title);
}
