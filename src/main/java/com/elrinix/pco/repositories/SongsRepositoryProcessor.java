/*
 * Copies song data from the remote songs API into local storage on background executors. Each
 * public method submits a Runnable to a named processing group executor. Inside it, the task
 * checks local counts or id guards, fetches through SongsApi and saves through one of the data
 * helpers. Song, arrangement and song-list tasks also keep a resource status row: it is inserted
 * before the fetch, has its refreshing flag cleared after the fetch and its saving flag set and
 * cleared around the save, and is deleted in a finally block. getSongs saves the first page itself
 * and queues each later page through getSongsByPage; callers see results only through what the
 * helpers store.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongScheduledInstancesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;

import java.util.List;

public class SongsRepositoryProcessor implements SongsRepository {

    /**
     * Supplies the named executors; all work in this class is submitted through the executors it
     * hands out.
     */
    private final ExecutorProvider executorProvider;

    // Data Helpers
    private ResourcesDataHelper resourcesDataHelper;
    /**
     * The helpers and the API client are built once in the constructor and shared by every task
     * this instance submits.
     */
    private SongsDataHelper songsDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;
    private SongScheduledInstancesDataHelper songScheduledInstancesDataHelper;

    // APIs
    private SongsApi songsApi;

    /**
     * Dependencies come from factory singletons at construction time, so nothing is fetched or
     * read until one of the get methods is called.
     */
    public SongsRepositoryProcessor(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
        resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
        songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();
        arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();
        keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();
        songScheduledInstancesDataHelper = SongsDataHelperFactory.getInstance().createSongScheduledInstancesDataHelper();

        songsApi = ApiFactory.getInstance().createSongsApi();
    }


    /*************************************************************
     * Fetches an arrangement and saves it to the database.
     *************************************************************/
    @Override
    public void getArrangement(final boolean refresh, final int songId, final int arrangementId,
                               final boolean includeKeys, final boolean includeKeyAttachments,
                               final Context context) {
        // The count check runs inside the task, so it reflects the database when the task runs,
        // not when getArrangement was called.
        executorProvider.getProcessingGroupExecutor("Songs")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // A count of zero means the arrangement is not stored yet, which alone
                        // forces a fetch. Example: refresh false and count 1 skips all work,
                        // refresh false and count 0 fetches, and refresh true always fetches.
                        int arrangementCount = arrangementsDataHelper.getArrangementCount(arrangementId, context);
                        if (refresh || arrangementCount == 0) {
                            // The status row is keyed by the type "arrangement" and the
                            // arrangement id; the returned Uri is used for every later status
                            // update and for the final delete.
                            Uri resourceStatusUri =
                                    resourcesDataHelper.insertResourceStatus("arrangement",
                                            arrangementId,
                                            true,
                                            false,
                                            context);
                            // The try covers both the fetch and the save, so the finally removes
                            // the status row even if either throws; the exception still leaves
                            // run() afterwards.
                            try {
                                Arrangement arrangement =
                                        songsApi.getArrangement(context,
                                                songId,
                                                arrangementId,
                                                includeKeys,
                                                includeKeyAttachments);
                                // Clearing the refreshing flag before setting the saving flag
                                // moves the row from the fetch phase to the save phase without a
                                // gap where both are set.
                                resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                        resourceStatusUri, false, context);

                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, true, context);
                                // The include flags are forwarded unchanged, so the save matches
                                // what the fetch asked the API to embed.
                                arrangementsDataHelper.saveArrangement(
                                        arrangement,
                                        true,
                                        includeKeys,
                                        includeKeyAttachments,
                                        context);
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, false, context);
                            } finally {
                                // Runs whether the fetch and save succeed or throw, so the status
                                // row inserted above is removed once the task ends.
                                resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, context);
                            }
                        }
                    }
                });
    }

    /*************************************************************
     * Fetches the keys of an arrangement and saves them to the database.
     *************************************************************/
    @Override
    public void getKeys(final int songId, final int arrangementId,
                        final boolean includeKeyAttachments,
                        final Context context) {
        // Unlike getArrangement, there is no local count check and no status row: whenever both
        // ids are valid, the keys are fetched and saved again.
        executorProvider.getProcessingGroupExecutor("Songs")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // -1 is the "no id" value; if either id is -1 the task does nothing and
                        // nothing is reported back to the caller.
                        if (songId != -1 && arrangementId != -1) {
                            List<Key> keys = songsApi.getKeys(context,
                                    songId,
                                    arrangementId,
                                    includeKeyAttachments);
                            // The keys are stored against the arrangementId argument, not an id
                            // taken from the response.
                            keysDataHelper.saveKeys(keys,
                                    arrangementId,
                                    includeKeyAttachments,
                                    null,
                                    context);
                        }
                    }
                });
    }

    /*************************************************************
     * Fetches scheduled instances of a song and saves them to the database.
     *************************************************************/
    @Override
    public void getScheduledInstances(final int songId, final Context context) {
        // Same pattern as getKeys: no count check and no status row, so every call with a valid
        // song id fetches again.
        executorProvider.getProcessingGroupExecutor("Songs")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // A songId of -1 makes the task a no-op.
                        if (songId != -1) {
                            List<SongScheduledInstance> songScheduledInstances = songsApi.getSongScheduledInstances(context,
                                    songId);
                            songScheduledInstancesDataHelper.saveScheduledInstances(songScheduledInstances,
                                    songId,
                                    context);
                        }
                    }
                });
    }

    /*************************************************************
     * Fetches a song and saves it to the database.
     *************************************************************/
    @Override
    public void getSong(final boolean refresh,
                        final int songId,
                        final boolean includeArrangements,
                        final boolean includeArrangementAttachments,
                        final boolean includeKeys,
                        final boolean includeKeyAttachments,
                        final int orgId,
                        final Context context) {
        executorProvider.getProcessingGroupExecutor("Songs")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both guards must pass; here an orgId of 0 means no organization, while
                        // getSongs and getSongsByPage test the organization id against -1 instead.
                        if (songId != -1 && orgId != 0) {
                            int songCount = songsDataHelper.getSongCount(songId,
                                    context);

                            // Same rule as getArrangement: fetch when refresh is set or the song
                            // is not stored yet.
                            if (refresh || songCount == 0) {
                                // Keyed by the type "song" and the song id.
                                Uri resourceStatusUri =
                                        resourcesDataHelper.insertResourceStatus("song",
                                                songId,
                                                true,
                                                false,
                                                context);
                                // The finally below deletes the status row even if the fetch or
                                // the save throws.
                                try {
                                    Song song = songsApi.getSong(context,
                                            songId,
                                            includeArrangements,
                                            includeArrangementAttachments,
                                            includeKeys,
                                            includeKeyAttachments);
                                    resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                            resourceStatusUri, false, context);

                                    resourcesDataHelper.updateSavingContentResourceStatus(
                                            resourceStatusUri, true, context);
                                    // orgId is stored with the song, and the four include flags
                                    // match those sent to getSong, so the saved content matches
                                    // what was fetched.
                                    songsDataHelper.saveSong(song,
                                            orgId,
                                            false,
                                            true,
                                            includeArrangements,
                                            includeArrangementAttachments,
                                            includeKeys,
                                            includeKeyAttachments,
                                            context);
                                    resourcesDataHelper.updateSavingContentResourceStatus(
                                            resourceStatusUri, false, context);
                                } finally {
                                    // Removes the status row whether or not the fetch and save
                                    // succeeded.
                                    resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, context);
                                }
                            }
                        }
                    }
                });
    }

    /*************************************************************
     * Fetches the first page of songs, saves it to the database
     * and queues the remaining pages.
     *************************************************************/
    @Override
    public void getSongs(final boolean abbreviated, final boolean refresh, final int orgId,
                         final Context context) {

        // The task checks the organization's stored song count before the orgId guard, so the
        // count is read even when orgId is -1 and the fetch is then skipped.
        executorProvider.getProcessingGroupExecutor("Songs")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        int songCount = songsDataHelper.getOrganizationSongCount(orgId, context);

                        // Fetch only when refresh is set or the organization has no stored songs
                        // yet.
                        if (refresh || songCount == 0) {
                            if (orgId != -1) {
                                // The row uses the key "songs" with id 0, not the organization id;
                                // each page task in getSongsByPage inserts a row with the same key
                                // and id.
                                Uri resourceStatusUri =
                                        resourcesDataHelper.insertResourceStatus("songs",
                                                0,
                                                true,
                                                false,
                                                context);
                                try {
                                    // Each page task in getSongsByPage computes the order the same
                                    // way, from the same helper.
                                    String orderBy = ApiUtils.getInstance().generateOrderByForSongs(
                                            songsDataHelper,
                                            context);
                                    // null in the link position requests the first page;
                                    // getSongsByPage passes its page link in that position.
                                    BaseModelContainer<Song> songs = songsApi.getSongs(context, null,
                                            null,
                                            orderBy);

                                    // Cleared even when the response is null, so the finally is
                                    // the only remaining step for the row in that case.
                                    resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                            resourceStatusUri, false, context);

                                    // A null response skips both the save and the paging; the
                                    // status row is still deleted by the finally.
                                    if (songs != null) {
                                        resourcesDataHelper.updateSavingContentResourceStatus(
                                                resourceStatusUri, true, context);
                                        // The third argument is true only for this first page;
                                        // getSongsByPage passes false for every later page.
                                        songsDataHelper.saveSongs(songs.getDataItemList(),
                                                orgId,
                                                true,
                                                abbreviated,
                                                context);
                                        resourcesDataHelper.updateSavingContentResourceStatus(
                                                resourceStatusUri, false, context);
                                        // Later links are computed here from a page size of 100
                                        // and the first page's total rather than read from each
                                        // page's response, because the page tasks run later on
                                        // their own executor and their responses are never seen by
                                        // this loop.
                                        String nextLink = songs.getNextLink();
                                        int totalCount = songs.getTotalCount();
                                        // Each pass queues one page task and does not wait for it;
                                        // the loop ends only when generateNextLink returns null.
                                        while (nextLink != null) {
                                            getSongsByPage(abbreviated, orgId, nextLink, context);
                                            nextLink =
                                                    ApiUtils.getInstance().generateNextLink(nextLink,
                                                            100,
                                                            totalCount);
                                        }
                                    }
                                } finally {
                                    // Removes this task's row once the later pages are queued, not
                                    // once they have been fetched; each page task manages its own
                                    // row.
                                    resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, context);
                                }
                            }
                        }
                    }
                });


    }

    /*************************************************************
     * Fetches one page of songs and saves it to the database.
     *************************************************************/
    public void getSongsByPage(final boolean abbreviated, final int organizationId,
                               final String nextLink, final Context context) {

        // Uses its own "SongsByPage" group, separate from the "Songs" group that getSongs runs on;
        // being public, it can also be called directly for any page link.
        executorProvider.getProcessingGroupExecutor("SongsByPage")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // A -1 organization id or a null link makes the task a no-op.
                        if (organizationId != -1 && nextLink != null) {

                            // Same key and id as the row inserted by getSongs.
                            Uri resourceStatusUri =
                                    resourcesDataHelper.insertResourceStatus("songs",
                                            0,
                                            true,
                                            false,
                                            context);
                            try {
                                String orderBy = ApiUtils.getInstance().generateOrderByForSongs(songsDataHelper, context);
                                // Passing nextLink in the link position requests that specific
                                // page instead of the first one.
                                BaseModelContainer<Song> songs = songsApi.getSongs(context,
                                        null,
                                        nextLink,
                                        orderBy);

                                resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                        resourceStatusUri, false, context);

                                // A null response skips the save, but the finally still deletes
                                // the row.
                                if (songs != null) {
                                    resourcesDataHelper.updateSavingContentResourceStatus(
                                            resourceStatusUri, true, context);
                                    // false here where the first-page save in getSongs passes
                                    // true.
                                    songsDataHelper.saveSongs(songs.getDataItemList(),
                                            organizationId,
                                            false,
                                            abbreviated,
                                            context);
                                    resourcesDataHelper.updateSavingContentResourceStatus(
                                            resourceStatusUri, false, context);
                                }
                            } finally {
                                // Removes this page's status row whether the fetch and save
                                // succeeded or threw.
                                resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, context);
                            }

                        }

                    }
                });


    }


}
