package com.elrinix.pco.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The audio player's volume, kept in the default shared preferences.
 */
public class MediaUtils {

    private static final String MEDIA_PLAYER_VOLUME_KEY = "media_player_volume";

    public static String getMediaPlayerVolumeKey() {
        return MEDIA_PLAYER_VOLUME_KEY;
    }

    /**
     * 1.0 (full volume) until a volume is saved.
     */
    public static float getMediaPlayerVolumeSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(MEDIA_PLAYER_VOLUME_KEY, 1.0f);
    }

    public static void setMediaPlayerVolumeSetting(Context context, float volume) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(MEDIA_PLAYER_VOLUME_KEY, volume).apply();
    }
}
