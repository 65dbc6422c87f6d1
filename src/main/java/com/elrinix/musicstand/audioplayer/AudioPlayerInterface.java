/*
 * Extends Android's MediaPlayerControl with the rest of the player's surface. That covers
 * preparation state, loop start and end points, playlist navigation, stream volume, and
 * registering callbacks and playlist observers. It also covers starting a playlist for a plan,
 * handing YouTube attachments to another player, and downloading audio files. Clients obtain an
 * implementation through ILocalBinder after binding to the service.
 */
package com.elrinix.musicstand.audioplayer;

import android.widget.MediaController;

import com.elrinix.pco.models.media.AudioPlayListItem;

public interface AudioPlayerInterface extends MediaController.MediaPlayerControl {
    boolean isMediaPlayerPreparing();
    boolean isMediaPlayerPrepared();

    boolean isLoopingEnabled();
    void setLoopingEnabled(boolean loopingEnabled);
    int getStartLoop();
    int getEndLoop();
    void setStartLoop(int position, boolean save);
    void setEndLoop(int position, boolean save);

    void setSkipAudio(AudioPlayListItem item, boolean forceReRun);
    boolean playNextAudioFile();
    void resetSongOrPlayPreviousAudioFile();

    int getCurrentAudioStreamVolume();
    int getCurrentAudioStreamMaxVolume();
    void setCurrentAudioStreamVolume(int volume);

    void playAudio(AudioPlayListItem item);

    void stopAudio();

    /**
     * Registered callbacks receive the AudioPlayerCallback events. Each add should be matched by a
     * remove with the same instance.
     */
    void addAudioPlayerCallback(AudioPlayerCallback audioPlayerCallback);
    void removeAudioPlayerCallback(AudioPlayerCallback audioPlayerCallback);

    void addAudioPlayListObserver(AudioPlayerPlayListObserver audioPlayListObserver);
    void removeAudioPlayListObserver(AudioPlayerPlayListObserver audioPlayListObserver);

    void startPlayList(int planId, int songOrderInPlan, boolean loopPlayList);

    /**
     * YouTube attachments are played through this separate interface rather than by the audio
     * player itself.
     */
    void setYouTubePlayerInterface(YouTubePlayerInterface youTubePlayerInterface);
    YouTubePlayerInterface getYouTubePlayerInterface();

    void downloadAllAudioFiles();

    void downloadAudioFile(AudioPlayListItem audioPlayListItem);
}
