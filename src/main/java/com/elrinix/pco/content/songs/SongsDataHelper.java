/*
 * Contract for song storage and song-list view settings. It covers getters and setters for the
 * saved sort-by, sort-direction and last-scheduled view preferences, song counts by id or
 * organization, single and filtered song reads, and saves of one song, many songs or a plan-item
 * song. The abbreviatedWebResponse flags choose between a reduced and a full set of song fields
 * when saving and reading.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public interface SongsDataHelper {

    int getSavedSortByValue(Context appContext);
    int getSavedSortDirectionValue(Context appContext);
    boolean getSavedViewLastScheduled(Context appContext);

    int getSongCount(int id, Context appContext);

    int getOrganizationSongCount(int orgId, Context appContext);

    Song getSong(int id, Context appContext, boolean abbreviatedWebResponse);

    List<Song> getSongsWithFiltering(int orgId, String filterKeyword, Context appContext);

    /**
     * pendingOpsBatch lets the song write join a caller's batch instead of being applied by
     * itself.
     */
    void savePlanItemSong(Song planItemSong, int orgId,
            ArrayList<ContentProviderOperation> pendingOpsBatch, Context appContext);

    void saveSong(Song song, int orgId, boolean saveAbbreviatedWebResponse, boolean saveAttachments,
        boolean boolParseArrangements, boolean boolParseArrangementKeys, boolean boolParseArrangementSchedule,
        boolean boolParseArrangementChordCharts, Context appContext);

    void saveSongs(List<Song> songs, int orgId, boolean deleteExistingRecords, boolean saveAbbreviatedWebResponse, Context appContext);

    void saveSortByCode(int sortByCode, Context appContext);

    void saveSortDirectionCode(int sortDirectionCode, Context appContext);

    void saveViewLastScheduled(boolean bool, Context appContext);

}
