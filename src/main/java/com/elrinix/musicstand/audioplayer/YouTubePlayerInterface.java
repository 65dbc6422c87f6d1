/*
 * Contract for playing a YouTube attachment; the audio player holds one through
 * setYouTubePlayerInterface.
 */
package com.elrinix.musicstand.audioplayer;

import com.elrinix.pco.models.Attachment;

public interface YouTubePlayerInterface {
    void playYouTubeAttachment(Attachment youTubeAttachment);
}
