/*
 * Declares the song operations: a page of songs, a single song with optional arrangements, keys
 * and attachments, arrangement and key lookups, scheduled instances, and a metronome update.
 * OnlineSongsApi implements it over HTTP.
 */
package com.elrinix.pco.api.songs;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;

import java.util.List;

public interface SongsApi {

    /**
     * In OnlineSongsApi a non-null songsUrl is fetched as is, and the filter and ordering are then
     * ignored.
     */
    Songs getSongs(Context context, SongsFilter songsFilter, String songsUrl, String fieldToOrderBy);

    /**
     * In OnlineSongsApi the three trailing flags only matter when getArrangements is true.
     */
    Song getSong(Context context, int songId, boolean getArrangements, boolean getArrangementsAttachments, boolean getArrangementsKeys, boolean getArrangementsKeysAttachments);

    ApiResponseWrapper updateArrangementMetronomeInfo(Context context, Arrangement arrangement);

    List<SongScheduledInstance> getSongScheduledInstances(Context context, int songId);

    Arrangement getArrangement(Context context, int songId, int arrangementId, boolean includeKeys, boolean keysIncludeAttachments);

    List<Key> getKeys(Context context, int songId, int arrangementId, boolean includeAttachments);

    Key getKey(Context context, int songId, int arrangementId, int keyId, boolean includeAttachments);

}
