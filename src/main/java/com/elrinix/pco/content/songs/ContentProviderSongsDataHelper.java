/*
 * Reads and writes songs through the content provider and keeps song-list view settings in the
 * default SharedPreferences. Each song write is an update-by-id carrying an insert-if-needed flag.
 * saveSongs can first soft-delete an organization's live songs, and saveSong appends properties,
 * attachments and arrangements from the injected helpers to the song's own batch before applying
 * it once. Reads map rows with cursorToSong, whose abbreviated flag has to match the projection
 * queried. The saved sort-by and direction values drive generationSortOrder, which orders the
 * filtered song list.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderSongsDataHelper extends BaseContentProviderDataHelper implements SongsDataHelper {

    private static final String TAG = ContentProviderSongsDataHelper.class.getName();

    private Gson gson;

    /**
     * saveSong calls these helpers to append a song's attachments, properties and arrangements to
     * the same batch as the song row.
     */
    private AttachmentsDataHelper attachmentsDataHelper;
    private PropertiesDataHelper propertiesDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;

    public ContentProviderSongsDataHelper(AttachmentsDataHelper attachmentsDataHelper,
                                          PropertiesDataHelper propertiesDataHelper,
                                          ArrangementsDataHelper arrangementsDataHelper,
                                          CustomFieldsDataHelper customFieldsDataHelper) {
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
        gson = new Gson();
    }

    /**
     * Builds the ORDER BY text from the two saved preferences, each defaulting to 0. Only the
     * primary key follows the chosen direction, and the secondary key is always ASC. For example,
     * sort-by 1 with direction 1 gives "last_scheduled_at_order_index DESC, LOWER(title) ASC".
     * Sort-by 0 with direction 0 gives "LOWER(title) ASC, last_scheduled_at_order_index ASC".
     * Titles are compared lowercased so that case does not affect their order.
     */
    private String generationSortOrder(Context appContext) {
        StringBuilder sb = new StringBuilder();

        int sortByValue = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt("com.elrinix.pco.content.songs.saved_sort_by_value", 0);

        int sortDirectionValue = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt("com.elrinix.pco.content.songs.saved_sort_direction_value", 0);

        // 0 = sort by title, 1 = sort by last scheduled date; other values give no sort order
        switch (sortByValue) {
            case 1: {
                sb.append("last_scheduled_at_order_index")
                        .append(' ')
                        .append(getSortDirection(sortDirectionValue))
                        .append(',')
                        .append(' ')
                        .append("LOWER(")
                        .append("title")
                        .append(')')
                        .append(' ')
                        .append("ASC");
                break;
            }
            case 0: {
                sb.append("LOWER(")
                        .append("title")
                        .append(')')
                        .append(' ')
                        .append(getSortDirection(sortDirectionValue))
                        .append(',')
                        .append(' ')
                        .append("last_scheduled_at_order_index")
                        .append(' ')
                        .append("ASC");
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Only code 1 maps to DESC. The default 0 and any unknown code fall through to ASC.
     */
    private String getSortDirection(int sortDirectionValue) {
        switch (sortDirectionValue) {
            case 1: {
                return "DESC";
            }
        }
        return "ASC";
    }

    /**
     * An abbreviated response carries only the id, title, hidden and last-scheduled columns. The
     * detailed columns are left out of the values rather than set to null, so the update does not
     * include them. deleted_ind is set to 'N', which revives a row that saveSongs marked deleted
     * earlier in the same batch.
     */
    private ContentValues prepareContentValues(Song song, int organizationId, boolean abbreviatedWebResponse) {
        final ContentValues cv = new ContentValues();
        cv.put("organization_id", organizationId);
        cv.put("id", song.getId());
        cv.put("title", song.getTitle());
        cv.put("hidden", Boolean.valueOf(song.isHidden()));
        cv.put("last_scheduled_at", song.getLastScheduledAt());
        // A sort key derived from the same last_scheduled_at string through ApiDateUtils.
        // generationSortOrder orders by this column instead of the raw text.
        cv.put("last_scheduled_at_order_index",
                ApiDateUtils.getApiPCODateTime(song.getLastScheduledAt()));
        cv.put("last_scheduled_short_dates", song.getLastScheduledShortDates());
        if (!abbreviatedWebResponse) {
            cv.put("created_by_id", song.getCreatedById());
            cv.put("themes", song.getThemes());
            cv.put("author", song.getAuthor());
            cv.put("created_at", song.getCreatedAt());
            cv.put("last_plan_id", song.getLastPlanId());
            cv.put("updated_by_id", song.getUpdatedById());
            cv.put("notes", song.getNotes());
            cv.put("admin", song.getAdmin());
            cv.put("streamable", song.getStreamable());
            cv.put("updated_at", song.getUpdatedAt());
            cv.put("ccli_id", song.getCcliId());
            cv.put("copyright", song.getCopyright());
        }
        cv.put("deleted_ind", "N");
        return cv;
    }

    /**
     * Unlike prepareContentValues, leaves out the last-scheduled columns and deleted_ind, and
     * always includes the detailed fields.
     */
    private ContentValues preparePlanItemSongContentValues(Song song, int organizationId) {
        final ContentValues cv = new ContentValues();
        cv.put("organization_id", organizationId);
        cv.put("id", song.getId());
        cv.put("title", song.getTitle());

        cv.put("created_by_id", song.getCreatedById());
        cv.put("themes", song.getThemes());
        cv.put("author", song.getAuthor());
        cv.put("created_at", song.getCreatedAt());
        cv.put("last_plan_id", song.getLastPlanId());
        cv.put("updated_by_id", song.getUpdatedById());
        cv.put("notes", song.getNotes());
        cv.put("admin", song.getAdmin());
        cv.put("streamable", song.getStreamable());
        cv.put("updated_at", song.getUpdatedAt());
        cv.put("hidden", Boolean.valueOf(song.isHidden()));
        cv.put("ccli_id", song.getCcliId());
        cv.put("copyright", song.getCopyright());

        return cv;
    }

    @Override
    public int getSavedSortByValue(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt("com.elrinix.pco.content.songs.saved_sort_by_value", 0);
    }

    @Override
    public int getSavedSortDirectionValue(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt("com.elrinix.pco.content.songs.saved_sort_direction_value", 0);
    }

    @Override
    public boolean getSavedViewLastScheduled(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean("com.elrinix.pco.content.songs.saved_view_last_scheduled", false);
    }

    /**
     * Expects the cursor to be on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * when a column is absent, so the flag must match the projection the cursor was queried with.
     * hidden is read only in full mode, although prepareContentValues writes it in both modes.
     */
    public Song cursorToSong(Cursor cursor, boolean abbreviatedWebResponse) {
        Song song = new Song();
        song.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        song.setLastScheduledAt(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_at")));
        song.setLastScheduledShortDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_short_dates")));
        if (!abbreviatedWebResponse) {
            song.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            song.setThemes(cursor.getString(cursor.getColumnIndexOrThrow("themes")));
            song.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
            song.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            song.setLastPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("last_plan_id")));
            song.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            song.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            song.setAdmin(cursor.getString(cursor.getColumnIndexOrThrow("admin")));
            song.setStreamable(cursor.getString(cursor.getColumnIndexOrThrow("streamable")));
            song.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            // hidden is written as a Boolean and read back as an int, where any nonzero value
            // means true.
            song.setHidden(cursor.getInt(
                    cursor.getColumnIndexOrThrow("hidden")) != 0);
            song.setCcliId(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_id")));
            song.setCopyright(cursor.getString(cursor.getColumnIndexOrThrow("copyright")));
        }
        return song;
    }

    @Override
    public int getOrganizationSongCount(int orgId, Context appContext) {
        // Counts only live rows of the organization. count is left at 0 when no first row is
        // reached.
        String projection[] = {"count(*) AS count"};
        String selection = "organization_id=? AND deleted_ind='N'";
        String selectionArgs[] = {Integer.toString(orgId)};
        Cursor c = appContext.getContentResolver().query(PCOContentProvider.Songs.CONTENT_URI, projection,
                selection, selectionArgs, null);
        int count = 0;
        if (safeMoveToFirst(c)) {
            count = c.getInt(0);
        }
        safeClose(c);
        return count;
    }

    @Override
    public int getSongCount(int id, Context appContext) {
        String projection[] = {"count(*) AS count"};
        String selection = "id=? AND deleted_ind='N'";
        String selectionArgs[] = {Integer.toString(id)};
        Cursor c = appContext.getContentResolver().query(PCOContentProvider.Songs.CONTENT_URI, projection,
                selection, selectionArgs, null);
        int count = 0;
        if (safeMoveToFirst(c)) {
            count = c.getInt(0);
        }
        safeClose(c);
        return count;
    }

    /**
     * The selection does not filter on deleted_ind, so a soft-deleted song is still returned,
     * unlike with the count methods. Returns null when no row matches.
     */
    @Override
    public Song getSong(int id, Context appContext, boolean abbreviatedWebResponse) {
        Song song = null;
        String projection[] = PCOContentProvider.Songs.PROJECTION_ALL;
        if (abbreviatedWebResponse) {
            projection = PCOContentProvider.Songs.PROJECTION_ABBREVIATED;
        }
        String selection = "id=?";
        String selectionArgs[] = {Integer.toString(id)};
        Cursor c = appContext.getContentResolver().query(PCOContentProvider.Songs.CONTENT_URI, projection,
                selection, selectionArgs, null);
        if (safeMoveToFirst(c)) {
            song = cursorToSong(c, abbreviatedWebResponse);
        }
        safeClose(c);
        return song;
    }

    /**
     * Excludes hidden and deleted songs. Returns null rather than an empty list when no row
     * matches.
     */
    @Override
    public List<Song> getSongsWithFiltering(int orgId, String filterKeyword, Context appContext) {
        List<Song> songs = null;
        String selection = "organization_id=? AND deleted_ind='N' AND hidden=0";
        String selectionArgs[] = {Integer.toString(orgId)};
        if (filterKeyword != null && !filterKeyword.equals("")) {
            selection += " AND " + "title" + " LIKE ?";
            // The argument array is rebuilt so its order matches the placeholders: the
            // organization id first, then the pattern. For example, keyword "grace" becomes
            // "%grace%", matching titles that contain it.
            selectionArgs = new String[] { Integer.toString(orgId), "%" + filterKeyword + "%" };
        }
        String sortOrder = generationSortOrder(appContext);
        Cursor c = appContext.getContentResolver().query(
                PCOContentProvider.SongsWithFiltering.CONTENT_URI,
                PCOContentProvider.SongsWithFiltering.PROJECTION_ABBREVIATED,
                selection,  selectionArgs, sortOrder);
        if (safeMoveToFirst(c)) {
            songs = new ArrayList<Song>();
            while (!c.isAfterLast()) {
                // Always maps in abbreviated mode, because the query uses the abbreviated
                // projection.
                Song song = cursorToSong(c, true);
                songs.add(song);
                c.moveToNext();
            }
        }
        safeClose(c);
        return songs;
    }

    /**
     * With a pending batch, the song operation is only appended, and the caller must apply that
     * batch. With a null batch, the method builds and applies its own at once. A null song does
     * nothing.
     */
    @Override
    public void savePlanItemSong(Song planItemSong, int orgId,
            ArrayList<ContentProviderOperation> pendingOpsBatch, Context appContext) {
        if(planItemSong != null) {
            boolean runOps = false;
            ArrayList<ContentProviderOperation> batch = null;
            if(pendingOpsBatch == null) {
                batch = new ArrayList<ContentProviderOperation>();
                runOps = true;
            } else {
                batch = pendingOpsBatch;
            }

            ContentValues cvSong = preparePlanItemSongContentValues(planItemSong, orgId);
            cvSong.put("songs.insert_if_needed_key", Boolean.TRUE);
            String[] whereArgsSongById = new String[] { Integer.toString(planItemSong.getId()) };
            addNewUpdateOperation(batch, PCOContentProvider.Songs.CONTENT_URI,
                    "id=?", whereArgsSongById, cvSong);

            if(runOps) {
                try {
                    appContext.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
                } catch (RemoteException re) {
                    Log.e(TAG, "Error saving plan item song", re);
                } catch (OperationApplicationException oae) {
                    Log.e(TAG, "Error saving plan item song", oae);
                }
            }
        }
    }

    /**
     * Writes everything in one batch. The song row comes first, followed by properties (only when
     * non-null), attachments and arrangements. The three arrangement flags are passed on to the
     * arrangements helper unchanged.
     */
    @Override
    public void saveSong(Song song, int orgId, boolean saveAbbreviatedWebResponse, boolean saveAttachments,
            boolean boolParseArrangements, boolean boolParseArrangementKeys, boolean boolParseArrangementSchedule,
            boolean boolParseArrangementChordCharts, Context appContext) {
        if (song != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            ContentValues cv = prepareContentValues(song, orgId, saveAbbreviatedWebResponse);
            cv.put("songs.insert_if_needed_key", Boolean.TRUE);
            String[] whereArgs = new String[] { Integer.toString(song.getId()) };
            addNewUpdateOperation(batch, PCOContentProvider.Songs.CONTENT_URI,
                    "id=?", whereArgs, cv);

            // Save the Song Properties
            if (song.getProperties() != null) {
                propertiesDataHelper.saveProperties(song.getProperties(),
                        song.getId(), "song", batch, appContext);
            }

            // Save the Song Attachments
            if (saveAttachments) {
                attachmentsDataHelper.saveAttachments(song.getAttachments(), song.getId(),
                        "Song", batch, appContext);
            }

            // Save the Song Arrangements
            if (boolParseArrangements) {
                arrangementsDataHelper.saveArrangements(song.getArrangements(), song.getId(),
                        boolParseArrangementKeys, boolParseArrangementSchedule,
                        boolParseArrangementChordCharts, batch, appContext);
            }

            // Run the batch
            try {
                appContext.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving song", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving song", oae);
            }
        }
    }

    /**
     * When deleteExistingRecords is set, the organization's live songs are marked deleted before
     * the per-song writes. Songs in the list become live again, and songs missing from it stay
     * deleted. A null list applies an empty batch. An empty list with deletion set marks every
     * live song of the organization deleted.
     */
    @Override
    public void saveSongs(List<Song> songs, int orgId, boolean deleteExistingRecords, boolean saveAbbreviatedWebResponse, Context appContext) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (songs != null) {
            if (deleteExistingRecords) {
                // Mark the existing records as "deleted"
                String[] whereArgsByOrgId = { Integer.toString(orgId) };
                ContentValues cvMark = new ContentValues();
                cvMark.put("deleted_ind", "Y");
                addNewUpdateOperation(batch, PCOContentProvider.Songs.CONTENT_URI,
                        "organization_id=? AND deleted_ind='N'", whereArgsByOrgId, cvMark);
            }
            if (songs.size() > 0) {
                for (Song song : songs) {
                    ContentValues cv = prepareContentValues(song, orgId, saveAbbreviatedWebResponse);
                    cv.put("songs.insert_if_needed_key", Boolean.TRUE);
                    String[] whereArgs = new String[] { Integer.toString(song.getId()) };
                    addNewUpdateOperation(batch, PCOContentProvider.Songs.CONTENT_URI,
                            "id=?", whereArgs, cv);
                }
            }
        }

        try {
            appContext.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving songs", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving songs", oae);
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. The
     * next generationSortOrder call therefore sees the new code. The code is not validated, and
     * unknown values fall back as described in generationSortOrder.
     */
    @Override
    public void saveSortByCode(int sortByCode, Context appContext) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putInt("com.elrinix.pco.content.songs.saved_sort_by_value",
                sortByCode);
        editor.apply();
    }

    @Override
    public void saveSortDirectionCode(int sortDirectionCode, Context appContext) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putInt("com.elrinix.pco.content.songs.saved_sort_direction_value",
                sortDirectionCode);
        editor.apply();
    }

    /**
     * Stored like the sort codes and read back by getSavedViewLastScheduled, which defaults to
     * false.
     */
    @Override
    public void saveViewLastScheduled(boolean bool, Context appContext) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean("com.elrinix.pco.content.songs.saved_view_last_scheduled",
                bool);
        editor.apply();
    }


}
