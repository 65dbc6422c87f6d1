/*
 * Reads and writes audio playlist items through the app's content provider, and scopes most reads
 * and saves to the current person as the playlist owner. Rows are mapped to AudioPlayListItem
 * objects, each with an embedded Attachment. The list is then enriched with cache state from the
 * audio attachment cache, a viewability decision from the plan's service type and permissions, and
 * a BPM from the arrangement of the matching plan item. Saving a playlist or one section
 * soft-deletes its rows with deleted_ind 'Y' and then writes each item back in the same batch,
 * which revives the rows that are kept. The two loader factories pass this helper to loaders that
 * call back into it.
 */
package com.elrinix.pco.content.media;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.loaders.AudioPlayListLoader;
import com.elrinix.pco.content.media.loaders.AudioPlayListTitleLoader;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentProviderAudioPlayListItemsContentProviderDataHelper extends BaseContentProviderDataHelper implements AudioPlayListItemsDataHelper {

    private static final String TAG = ContentProviderAudioPlayListItemsContentProviderDataHelper.class.getSimpleName();

    /**
     * Consulted once per loaded item to fill its cached, caching and queued-for-caching flags.
     */
    private AudioAttachmentCache audioAttachmentCache;

    /**
     * Supplies the current person id, which becomes the playlist_owner_id filter for queries and
     * saves, and the owner value written on save.
     */
    private PeopleDataHelper peopleDataHelper;

    public ContentProviderAudioPlayListItemsContentProviderDataHelper(AudioAttachmentCache audioAttachmentCache, PeopleDataHelper peopleDataHelper) {
        this.audioAttachmentCache = audioAttachmentCache;
        this.peopleDataHelper = peopleDataHelper;
    }

    /**
     * Maps the cursor's current row without moving it. Each getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is absent, so the cursor must come from a query with
     * PROJECTION_ALL.
     */
    private AudioPlayListItem cursorToAudioPlayListItem(Cursor cursor) {
        AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
        audioPlayListItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        audioPlayListItem.setPlayListId(cursor.getInt(cursor.getColumnIndexOrThrow("playlist_id")));
        audioPlayListItem.setPlayListSectionId(cursor.getInt(cursor.getColumnIndexOrThrow("playlist_section_id")));
        audioPlayListItem.setPlayListSectionName(cursor.getString(cursor.getColumnIndexOrThrow("playlist_section_name")));
        Attachment attachment = new Attachment();
        attachment.setId(cursor.getString(cursor.getColumnIndexOrThrow("attachment_id")));
        attachment.setAttachmentType(cursor.getString(cursor.getColumnIndexOrThrow("attachment_type")));
        attachment.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("attachment_filename")));
        attachment.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("attachment_url")));

        // Flag columns are stored as integers, and any non-zero value counts as true: 0 maps to
        // false, while 1 or 2 maps to true. The same rule applies to the web-streamable,
        // downloadable, MP3, preview and skip flags below.
        int streamableInt = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_streamable"));
        boolean streamableBool = streamableInt != 0 ? true : false;
        attachment.setStreamable(streamableBool);
        int webStreamableInt = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_web_streamable"));
        boolean webStreamableBool = webStreamableInt != 0 ? true : false;
        attachment.setWebStreamable(webStreamableBool);
        int downloadableInt = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_downloadable"));
        boolean downloadableBool = downloadableInt != 0 ? true : false;
        attachment.setDownloadable(downloadableBool);
        int allowMp3DownloadInt = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_allow_mp3_download"));
        boolean allowMp3DownloadBool = allowMp3DownloadInt != 0 ? true : false;
        attachment.setAllowMp3Download(allowMp3DownloadBool);

        attachment.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("attachment_content_type")));
        attachment.setSecureLink(cursor.getString(cursor.getColumnIndexOrThrow("attachment_secure_link")));
        attachment.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_size")));
        attachment.setCommaSeparatedAttachmentTypeIds(cursor.getString(cursor.getColumnIndexOrThrow("comma_separated_attachment_type_ids")));
        attachment.setRemoteLink(cursor.getString(cursor.getColumnIndexOrThrow("attachment_remote_link")));
        attachment.setExpiresAt(cursor.getString(cursor.getColumnIndexOrThrow("attachment_expires_at")));
        attachment.setPartImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("attachment_part_image_url")));
        attachment.setApiLink(cursor.getString(cursor.getColumnIndexOrThrow("attachment_api_link")));

        int hasPreviewInt = cursor.getInt(cursor.getColumnIndexOrThrow("attachment_has_preview"));
        boolean hasPreviewBool = hasPreviewInt != 0 ? true : false;
        attachment.setHasPreview(hasPreviewBool);
        attachment.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("attachment_updated_at")));

        audioPlayListItem.setAttachment(attachment);
        audioPlayListItem.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        audioPlayListItem.setSectionSequence(cursor.getInt(cursor.getColumnIndexOrThrow("section_sequence")));
        audioPlayListItem.setLoopStart(cursor.getInt(cursor.getColumnIndexOrThrow("loop_start")));
        audioPlayListItem.setLoopEnd(cursor.getInt(cursor.getColumnIndexOrThrow("loop_end")));

        int skipInt = cursor.getInt(cursor.getColumnIndexOrThrow("skip"));
        boolean skipBool = skipInt != 0 ? true : false;
        audioPlayListItem.setSkip(skipBool);
        return audioPlayListItem;
    }

    /**
     * Builds a loader that receives this helper together with the other helpers, so that the
     * loader can call getAudioPlayListItems off the main thread.
     */
    @Override
    public Loader<List<AudioPlayListItem>> createAudioPlayListItemsDataLoader(
            int planId,
            int sectionId,
            PlansDataHelper plansDataHelper,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlanItemsDataHelper planItemsDataHelper,
            ArrangementsDataHelper arrangementsDataHelper,
            Context context) {
        return new AudioPlayListLoader(context, planId, sectionId, this, plansDataHelper, serviceTypesDataHelper, planItemsDataHelper, arrangementsDataHelper);
    }

    /**
     * Builds a loader that receives this helper and the plans helper, so that the title comes from
     * getAudioPlayListTitle.
     */
    @Override
    public Loader<String> createAudioPlayListTitleDataLoader(int planId, PlansDataHelper plansDataHelper, Context context) {
        return new AudioPlayListTitleLoader(context, planId, plansDataHelper, this);
    }

    /**
     * Looks up one row by _id and does not filter by owner or deleted_ind. It returns null when no
     * row matches, and it does no cache, viewability or BPM enrichment.
     */
    @Override
    public AudioPlayListItem getAudioPlayListItem(int id, Context context) {
        AudioPlayListItem audioPlayListItem = null;
        String[] selectionArgs = new String[]{Integer.toString(id)};
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                PCOContentProvider.AudioPlayListItems.PROJECTION_ALL,
                "_id=?",
                selectionArgs, "sequence ASC, section_sequence ASC");
        // The sort order has no effect here, because only the first row is read.
        if (safeMoveToFirst(cursor)) {
            audioPlayListItem = cursorToAudioPlayListItem(cursor);
        }
        safeClose(cursor);
        return audioPlayListItem;
    }

    /**
     * Returns null rather than an empty list when no rows match. A playListSectionId of -1 selects
     * every section of the playlist. The playListId is also used as the plan id, and the section
     * id as the plan item id.
     */
    @Override
    public List<AudioPlayListItem> getAudioPlayListItems(int playListId, int playListSectionId, PlansDataHelper plansDataHelper, ServiceTypesDataHelper serviceTypesDataHelper, PlanItemsDataHelper planItemsDataHelper, ArrangementsDataHelper arrangementsDataHelper, Context context) {
        List<AudioPlayListItem> audioPlayListItems = null;

        // The owner filter uses this id directly, so rows saved under a different current person
        // are not returned.
        int currentPersonId = peopleDataHelper.getCurrentPersonId(context);
        String[] selectionArgs = null;
        String selection = null;

        // The -1 branch leaves out the section clause, so its selection has two arguments instead
        // of three.
        if (playListSectionId == -1) {
            selectionArgs = new String[] {
                    Integer.toString(playListId),
                    Integer.toString(currentPersonId)
            };
            selection = "playlist_id=? AND " +
                    "playlist_owner_id=? AND " +
                    "deleted_ind='N'";
        }
        else {
            selectionArgs = new String[] {
                    Integer.toString(playListId),
                    Integer.toString(playListSectionId),
                    Integer.toString(currentPersonId)
            };
            selection = "playlist_id=? AND " +
                    "playlist_section_id=? AND " +
                    "playlist_owner_id=? AND " +
                    "deleted_ind='N'";
        }

        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                PCOContentProvider.AudioPlayListItems.PROJECTION_ALL,
                selection,
                selectionArgs, "sequence ASC, section_sequence ASC");
        // Walks every row in sequence order, then section_sequence order, and collects one item
        // per row.
        if (safeMoveToFirst(cursor)) {
            audioPlayListItems = new ArrayList<AudioPlayListItem>();
            while (!cursor.isAfterLast()) {
               audioPlayListItems.add(cursorToAudioPlayListItem(cursor));
               cursor.moveToNext();
            }
        }
        safeClose(cursor);

        // Enrichment runs only for a non-empty result. When nothing matched, the method skips the
        // plan, service type and plan item lookups entirely.
        if (audioPlayListItems != null && audioPlayListItems.size() > 0) {
            Plan plan = plansDataHelper.getPlan(playListId, context);
            ServiceType serviceType = null;
            List<PlanItem> planItems = null;

            // Maps a plan item id to its plan item, so that the BPM pass below can match each item
            // by its playlist section id.
            HashMap<Integer, PlanItem> planItemHashMap = new HashMap<Integer, PlanItem>();

            // When the plan is missing, serviceType stays null and the map stays empty. Every item
            // is then kept as viewable and gets no BPM.
            if (plan != null) {
                serviceType = serviceTypesDataHelper.getServiceType(plan.getServiceTypeId(), context);
                // For the whole playlist, all of the plan's items are loaded. For a single
                // section, only the plan item whose id equals the section id is loaded.
                if (playListSectionId == -1) {
                    planItems = planItemsDataHelper.getPlanItems(plan.getId(), context);
                }
                else {
                    PlanItem planItem = planItemsDataHelper.getPlanItem(playListSectionId, context);
                    if (planItem != null) {
                        planItems = new ArrayList<PlanItem>();
                        planItems.add(planItem);
                    }
                }
                if (planItems != null && planItems.size() > 0) {
                    for (PlanItem planItem : planItems) {
                        planItemHashMap.put(planItem.getId(), planItem);
                    }
                }
            }
            // Items that are viewable for the user's types are kept with viewable set to true.
            // Users at permission level 4 or above also keep the other items, with viewable set to
            // false. Anyone else loses them from the result. Example: with 3 rows, 1 of them not
            // viewable, and a permission below level 4, the method returns 2 items.
            List<AudioPlayListItem> viewableAudioPlayListItems = new ArrayList<AudioPlayListItem>();
            for (AudioPlayListItem audioPlayListItem : audioPlayListItems) {
                // The cache flags are set on every item, including those later dropped from the
                // result.
                String cacheKey = audioPlayListItem.getAttachment().generateCacheKey();
                audioPlayListItem.setCached(audioAttachmentCache.isInCache(context, cacheKey));
                audioPlayListItem.setCaching(audioAttachmentCache.isCaching(context, cacheKey));
                audioPlayListItem.setQueuedForCaching(audioAttachmentCache.isQueuedForCaching(context, cacheKey));
                if (plan != null && serviceType != null) {
                    if (audioPlayListItem.getAttachment().isViewableForUserTypes(
                            serviceType.isAttachmentTypesEnabled(),
                            plan.getCommaSeparatedAttachmentTypeIds())
                            ) {
                        audioPlayListItem.setViewable(true);
                        viewableAudioPlayListItems.add(audioPlayListItem);
                    }
                    else {
                        // not viewable for the user's types, but kept for users with permission level 4 or above
                        if (PermissionHelper.permissionIsAtLeastLevel(plan.getPermissions(), 4)) {
                            audioPlayListItem.setViewable(false);
                            viewableAudioPlayListItems.add(audioPlayListItem);
                        }
                    }
                }
                else {
                    // When the plan or its service type cannot be found, no attachment-type
                    // filtering happens and the item counts as viewable.
                    audioPlayListItem.setViewable(true);
                    viewableAudioPlayListItems.add(audioPlayListItem);
                }
            }


            // The BPM pass runs only over the kept items and looks up each item's plan item by its
            // section id.
            for (AudioPlayListItem audioPlayListItem : viewableAudioPlayListItems) {
                PlanItem planItem = planItemHashMap.get(audioPlayListItem.getPlayListSectionId());
                if (planItem != null) {
                    // An arrangement id of 0 or below means no arrangement, so the BPM stays
                    // unset.
                    if (planItem.getArrangementId() > 0) {
                        Arrangement arrangement = arrangementsDataHelper.getArrangement(planItem.getArrangementId(), context, true);
                        if (arrangement != null) {
                            audioPlayListItem.setArrangementBpm(arrangement.getBpm());
                        }
                    }
                }
            }
            audioPlayListItems = viewableAudioPlayListItems;
        }
        // The return value is either null, when no rows matched, or the filtered list. The
        // filtered list can be empty when every item was dropped.
        return audioPlayListItems;
    }

    /**
     * Uses the plan's short dates as the title. It returns an empty string when the plan is
     * missing or has no short dates.
     */
    @Override
    public String getAudioPlayListTitle(int planId, PlansDataHelper plansDataHelper, Context context) {
        String audioPlayListTitle = "";
        Plan plan = plansDataHelper.getPlan(planId, context);
        if (plan != null) {
            if (plan.getShortDates() != null) {
                audioPlayListTitle = plan.getShortDates();
            }
        }
        return audioPlayListTitle;
    }

    /**
     * Builds the column values for an upsert. Loop points and skip are not included, so saving
     * leaves those columns unchanged on an existing row.
     */
    private ContentValues prepareContentValues(AudioPlayListItem audioPlayListItem, int currentPersonId) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", audioPlayListItem.getPlayListId());
        values.put("playlist_section_id", audioPlayListItem.getPlayListSectionId());
        values.put("playlist_section_name", audioPlayListItem.getPlayListSectionName());
        // An id of -1 leaves playlist_owner_id out of the values, so the write does not set an
        // owner.
        if (currentPersonId != -1) {
            values.put("playlist_owner_id", currentPersonId);
        }
        // The attachment columns are written only when the item has an attachment. The boolean
        // getters are stored in the flag columns that cursorToAudioPlayListItem reads back as
        // non-zero values.
        if (audioPlayListItem.getAttachment() != null) {
            Attachment attachment = audioPlayListItem.getAttachment();
            values.put("attachment_id", attachment.getId());
            values.put("attachment_type", attachment.getAttachmentType());
            values.put("attachment_filename", attachment.getFilename());
            values.put("attachment_url", attachment.getUrl());
            values.put("attachment_streamable", attachment.isStreamable());
            values.put("attachment_web_streamable", attachment.isWebStreamable());
            values.put("attachment_downloadable", attachment.isDownloadable());
            values.put("attachment_allow_mp3_download", attachment.isAllowMp3Download());
            values.put("attachment_content_type", attachment.getContentType());
            values.put("attachment_secure_link", attachment.getSecureLink());
            values.put("attachment_size", attachment.getSize());
            values.put("comma_separated_attachment_type_ids", attachment.getCommaSeparatedAttachmentTypeIds());
            values.put("attachment_remote_link", attachment.getRemoteLink());
            values.put("attachment_expires_at", attachment.getExpiresAt());
            values.put("attachment_part_image_url", attachment.getPartImageUrl());
            values.put("attachment_api_link", attachment.getApiLink());
            values.put("attachment_has_preview", attachment.isHasPreview());
            values.put("attachment_updated_at", attachment.getUpdatedAt());
        }
        values.put("sequence", audioPlayListItem.getSequence());
        values.put("section_sequence", audioPlayListItem.getSectionSequence());
        // Every saved row is marked as not deleted. This is how rows soft-deleted earlier in the
        // same batch are brought back.
        values.put("deleted_ind", "N");

        return values;
    }

    /**
     * Replaces the stored playlist, or one section when playListSectionId is not -1, with the
     * given items. All operations go into one applyBatch, run in order. A RemoteException or
     * OperationApplicationException is logged and not rethrown.
     */
    @Override
    public void saveAudioPlayListItems(List<AudioPlayListItem> audioPlayListItems, int playListId, int playListSectionId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        int currentPersonId = peopleDataHelper.getCurrentPersonId(context);

        String selection = null;
        String selectionArgs[] = null;

        // This selection matches the one in getAudioPlayListItems, so exactly the rows that a
        // later read would return are soft-deleted.
        if (playListSectionId == -1) {
            selection = "playlist_id=? AND " +
                    "playlist_owner_id=? AND " +
                    "deleted_ind='N'";
            selectionArgs = new String[]{Integer.toString(playListId), Integer.toString(currentPersonId)};

        }
        else {
            selection = "playlist_id=? AND " +
                    "playlist_section_id=? AND " +
                    "playlist_owner_id=? AND " +
                    "deleted_ind='N'";
            selectionArgs = new String[]{Integer.toString(playListId), Integer.toString(playListSectionId), Integer.toString(currentPersonId)};
        }
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        // This soft-delete must be the first operation in the batch. Later per-item updates match
        // on attachment_id without a deleted_ind clause, so they set kept rows back to 'N'. Rows
        // for attachments missing from the new list stay at 'Y'.
        addNewUpdateOperation(operations, PCOContentProvider.AudioPlayListItems.CONTENT_URI, selection, selectionArgs, values);

        // A null or empty list leaves only the soft-delete in the batch, which clears the playlist
        // or section.
        if (audioPlayListItems != null && audioPlayListItems.size() > 0) {
            for (AudioPlayListItem audioPlayListItem : audioPlayListItems) {
                values = prepareContentValues(audioPlayListItem, currentPersonId);
                // Adds the provider's insert-if-needed key to the update, so the provider can
                // treat this update specially when no row matches.
                values.put("audio_playlist_items.insert_if_needed_key", Boolean.TRUE);

                selection = "playlist_id=? AND " +
                        "playlist_section_id=? AND " +
                        "playlist_owner_id=? AND " +
                        "attachment_id=?";
                // The section id comes from each item rather than from the playListSectionId
                // parameter. The match requires every item to have an attachment with an id.
                selectionArgs = new String[]{Integer.toString(playListId), Integer.toString(audioPlayListItem.getPlayListSectionId()), Integer.toString(currentPersonId), audioPlayListItem.getAttachment().getId()};
                // first query to figure out if we're dealing with skip or not
                Cursor queryCursor = context.getContentResolver().query(
                        PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                        PCOContentProvider.AudioPlayListItems.PROJECTION_ID_INFO,
                        selection,
                        selectionArgs, null);
                // The lookup runs before the batch is applied, so it sees existing rows whether or
                // not they are already marked deleted. No match means the item is new: its skip is
                // set to true when it is not viewable or its attachment asks to skip. Otherwise
                // skip is left unset.
                if (!safeMoveToFirst(queryCursor)) {
                    if (!audioPlayListItem.isViewable()) {
                        values.put("skip", Boolean.TRUE);
                    } else {
                        if (audioPlayListItem.getAttachment().getSkip() != null && audioPlayListItem.getAttachment().getSkip()) {
                            values.put("skip", Boolean.TRUE);
                        }
                    }
                } else {
                    // For an existing row, skip is written only when the attachment carries an
                    // explicit value. A null keeps whatever skip the user set earlier.
                    if (audioPlayListItem.getAttachment().getSkip() != null) {
                        if (audioPlayListItem.getAttachment().getSkip()) {
                            values.put("skip", Boolean.TRUE);
                        } else {
                            values.put("skip", Boolean.FALSE);
                        }
                    }
                }
                safeClose(queryCursor);
                // This update reuses the per-item selection, so it targets the same row that the
                // skip lookup just inspected.
                addNewUpdateOperation(operations, PCOContentProvider.AudioPlayListItems.CONTENT_URI, selection, selectionArgs, values);
            }
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving audio play list items", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving audio play list items", e);
        }
    }

    /**
     * Writes one item for the current person, matched the same way as in saveAudioPlayListItems,
     * and inserts it when no row matches.
     */
    @Override
    public void saveAudioPlayListItem(AudioPlayListItem audioPlayListItem, Context context) {
        // Unlike saveAudioPlayListItems, this soft-deletes nothing, and it leaves skip unchanged
        // because prepareContentValues does not set it.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int currentPersonId = peopleDataHelper.getCurrentPersonId(context);
        ContentValues values = prepareContentValues(audioPlayListItem, currentPersonId);
        values.put("audio_playlist_items.insert_if_needed_key", Boolean.TRUE);
        String selection = "playlist_id=? AND " +
                "playlist_section_id=? AND " +
                "playlist_owner_id=? AND " +
                "attachment_id=?";
        // The playlist id comes from the item itself. As in the batch save, the item must have an
        // attachment.
        String[] selectionArgs = new String[]{Integer.toString(audioPlayListItem.getPlayListId()), Integer.toString(audioPlayListItem.getPlayListSectionId()), Integer.toString(currentPersonId), audioPlayListItem.getAttachment().getId()};
        addNewUpdateOperation(operations, PCOContentProvider.AudioPlayListItems.CONTENT_URI, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving audio play list item", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving audio play list item", e);
        }
    }

    /**
     * Soft-deletes every row of the playlist for all owners and sections, and returns the number
     * of rows updated.
     */
    @Override
    public int clearAudioPlayListItems(int playListId, Context context) {
        String[] selectionArgs = {
                Integer.toString(playListId)
        };
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI, values, "playlist_id=?", selectionArgs);
    }

    /**
     * Updates every row of the current person that has this attachment id, across all playlists.
     * It returns the number of rows changed, which is 0 when none match.
     */
    @Override
    public int setSkip(String attachmentId, boolean skip, Context context) {
        String[] selectionArgs = {
                Integer.toString(peopleDataHelper.getCurrentPersonId(context)),
                attachmentId
        };
        ContentValues values = new ContentValues();
        values.put("skip", skip);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                values,
                "playlist_owner_id=? AND " +
                        "attachment_id=?", selectionArgs);
    }

    /**
     * The given id is matched against the row's _id column. Only loop_start changes, and the
     * method returns the number of rows updated.
     */
    @Override
    public int setLoopStart(int playListId, int loopStart, Context context) {
        String[] selectionArgs = {
                Integer.toString(playListId)
        };
        ContentValues values = new ContentValues();
        values.put("loop_start", loopStart);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                values,
                "_id=?", selectionArgs);
    }

    /**
     * Matches the row by _id in the same way as setLoopStart, but writes only loop_end.
     */
    @Override
    public int setLoopEnd(int playListId, int loopEnd, Context context) {
        String[] selectionArgs = {
                Integer.toString(playListId)
        };
        ContentValues values = new ContentValues();
        values.put("loop_end", loopEnd);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                values,
                "_id=?", selectionArgs);
    }

    /**
     * Writes both loop bounds in a single update of the row whose _id equals the given id, so the
     * two values never land in separate writes.
     */
    @Override
    public int setLoopPoints(int playListId, int loopStart, int loopEnd, Context context) {
        String[] selectionArgs = {
                Integer.toString(playListId)
        };
        ContentValues values = new ContentValues();
        values.put("loop_start", loopStart);
        values.put("loop_end", loopEnd);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                values,
                "_id=?", selectionArgs);
    }
}
