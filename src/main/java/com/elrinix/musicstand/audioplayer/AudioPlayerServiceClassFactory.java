/*
 * Single place that names the concrete service class. Every start, bind, stop and media-button
 * intent in these files resolves the class through it.
 */
package com.elrinix.musicstand.audioplayer;

import com.elrinix.musicstand.audioplayer.exoplayer.ExoPlayerAudioPlayerService;

public class AudioPlayerServiceClassFactory {

    public static Class<?> getAudioPlayerClass() {
        return ExoPlayerAudioPlayerService.class;
    }
}
