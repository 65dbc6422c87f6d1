/*
 * Static helpers shared by the audio player's clients. They persist the current playlist's
 * category and section ids and the toolbar mini-mode flag in default SharedPreferences. They map
 * an item's caching state to a numeric download status. They also start, bind, unbind and stop the
 * player service without naming its concrete class.
 */
package com.elrinix.musicstand.audioplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.preference.PreferenceManager;

import com.elrinix.pco.models.media.AudioPlayListItem;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioPlayerUtils {

    /**
     * The value is a JSON array of two ints, [categoryId, sectionId], written by
     * setAudioPlayListInfo and read back by index.
     */
    private static final String AUDIO_PLAYLIST_INFO_KEY =
            "com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO";

    private static final String AUDIO_PLAYER_TOOLBAR_IN_MINI_MODE_KEY =
            "com.elrinix.musicstand.audioplayer.AUDIO_PLAYER_TOOLBAR_IN_MINI_MODE_KEY";

    public static void clearAudioPlayListInfo(Context context) {
        // -1 is the same value the getters return when nothing is stored, so a cleared entry and a
        // missing entry read alike.
        setAudioPlayListInfo(-1, -1, context);
    }

    /**
     * For example, (12, 3) is stored as "[12,3]", so getAudioPlayListId returns 12 and
     * getAudioPlayListSectionId returns 3. apply() writes asynchronously, but later reads in the
     * same process already see the new value.
     */
    public static void setAudioPlayListInfo(int orgCategoryId, int orgSectionId, Context context) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(orgCategoryId);
        jsonArray.put(orgSectionId);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(AUDIO_PLAYLIST_INFO_KEY, jsonArray.toString())
                .apply();
    }

    public static int getAudioPlayListId(Context context) {
        String audioPlayListInfoJsonStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(AUDIO_PLAYLIST_INFO_KEY, null);
        if (audioPlayListInfoJsonStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(audioPlayListInfoJsonStr);
                // A malformed string or a missing index raises JSONException, which is logged and
                // falls through to -1.
                return (int) jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int getAudioPlayListSectionId(Context context) {
        String audioPlayListInfoJsonStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(AUDIO_PLAYLIST_INFO_KEY, null);
        if (audioPlayListInfoJsonStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(audioPlayListInfoJsonStr);
                return (int) jsonArray.get(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static boolean isAudioPlayerToolbarInMiniMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(AUDIO_PLAYER_TOOLBAR_IN_MINI_MODE_KEY, false);
    }

    public static void setAudioPlayerToolbarInMiniMode(Context context, boolean mode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(AUDIO_PLAYER_TOOLBAR_IN_MINI_MODE_KEY, mode)
                .apply();
    }

    // 2 = downloaded, 1 = downloading, 0 = not downloaded
    public static long getExtraDownloadStatus(AudioPlayListItem audioPlayListItem) {
        // Cached wins over every other state, so an item that is both cached and queued reports 2.
        if (audioPlayListItem.isCached()) {
            return 2L;
        }
        else {
            // An item still in the queue and one being downloaded both report 1.
            if (audioPlayListItem.isCaching() || audioPlayListItem.isQueuedForCaching()) {
                return 1L;
            }
            else {
                return 0L;
            }
        }
    }

    // Methods that abstract the concrete AudioPlayerService class
    public static void startAudioPlayerService(Context context) {
        Intent serviceIntent = new Intent(context, AudioPlayerServiceClassFactory.getAudioPlayerClass());
        // A started service keeps running after every client unbinds, until stopAudioPlayerService
        // is called.
        context.startService(serviceIntent);
    }

    public static void bindToAudioPlayerService(Context context, ServiceConnection serviceConnection) {
        // A null context is ignored rather than throwing.
        if (context != null) {
            Intent serviceIntent = new Intent(context, AudioPlayerServiceClassFactory.getAudioPlayerClass());
            // BIND_AUTO_CREATE creates the service if it is not already running.
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbindFromAudioPlayerService(Context context, ServiceConnection serviceConnection) {
        if (context != null) {
            // Must be given the same ServiceConnection that was passed to
            // bindToAudioPlayerService.
            context.unbindService(serviceConnection);
        }
    }

    public static void stopAudioPlayerService(Context context) {
        Intent serviceIntent = new Intent(context, AudioPlayerServiceClassFactory.getAudioPlayerClass());
        context.stopService(serviceIntent);
    }
}
