/*
 * Maps Arrangement objects to and from rows of the arrangements content provider table. Reads
 * query the table, move to the first row and convert rows with cursorToArrangement, which fills
 * six columns or, when not abbreviated, all of them. Writes are queued as update operations in a
 * list of ContentProviderOperation. The properties, attachments and keys helpers append their own
 * operations to that same list, so a single applyBatch call carries them all. When a caller hands
 * in its own list, operations are only appended and the caller must apply them.
 */
package com.elrinix.pco.content.songs;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.songs.loaders.ArrangementsLoader;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderArrangementsDataHelper extends BaseContentProviderDataHelper implements ArrangementsDataHelper
{
    private static final String TAG = ContentProviderArrangementsDataHelper.class.getName();

    /**
     * Collaborators set once by the constructor; the save methods pass them the same operations
     * list that holds the arrangement's own update.
     */
    private PropertiesDataHelper propertiesDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private KeysDataHelper keysDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;

    public ContentProviderArrangementsDataHelper(AttachmentsDataHelper attachmentsDataHelper, PropertiesDataHelper propertiesDataHelper, KeysDataHelper keysDataHelper, CustomFieldsDataHelper customFieldsDataHelper)
    {
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.keysDataHelper = keysDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
    }

    /**
     * Builds the full column set for an arrangement row, with includeId adding the id column
     * (every save here passes true). deleted_ind is always N, so writing a row that
     * saveArrangements has just marked Y brings it back.
     */
    private ContentValues prepareContentValues(Arrangement arrangement, boolean includeId)
    {
        ContentValues contentValues = new ContentValues();
        if (includeId)
        {
            contentValues.put("id", arrangement.getId());
        }
        contentValues.put("name", arrangement.getName());
        contentValues.put("bpm", arrangement.getBpm());
        contentValues.put("length", arrangement.getLength());
        contentValues.put("sequence", arrangement.getSequence());
        contentValues.put("meter", arrangement.getMeter());
        contentValues.put("song_id", arrangement.getSongId());
        contentValues.put("updated_by_id", arrangement.getUpdatedById());
        contentValues.put("created_by_id", arrangement.getCreatedById());
        contentValues.put("updated_at", arrangement.getUpdatedAt());
        contentValues.put("created_at", arrangement.getCreatedAt());
        contentValues.put("notes", arrangement.getNotes());
        contentValues.put("chord_chart", arrangement.getChordChart());
        contentValues.put("chord_chart_key", arrangement.getChordChartKey());
        contentValues.put("chord_chart_font", arrangement.getChordChartFont());
        contentValues.put("chord_chart_columns", arrangement.getChordChartColumns());
        contentValues.put("chord_chart_font_size", arrangement.getChordChartFontSize());
        // Booleans go in as Boolean values; cursorToArrangement reads these columns back as ints
        // and treats any nonzero value as true.
        contentValues.put("has_chords", arrangement.isHasChords());
        contentValues.put("has_chord_chart", arrangement.isHasChordChart());
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * Narrow column set for plan items: seven columns and no deleted_ind, so an update built from
     * it leaves the chord chart, audit and deleted columns as stored.
     */
    private ContentValues preparePlanItemArrangementContentValues(Arrangement arrangement)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", arrangement.getId());
        contentValues.put("name", arrangement.getName());
        contentValues.put("bpm", arrangement.getBpm());
        contentValues.put("length", arrangement.getLength());
        contentValues.put("sequence", arrangement.getSequence());
        contentValues.put("meter", arrangement.getMeter());
        contentValues.put("song_id", arrangement.getSongId());
        return contentValues;
    }

    @Override
    public Loader<List<Arrangement>> createSongArrangementsDataLoader(int songId, Context context)
    {
        return new ArrangementsLoader(context, songId, this);
    }

    /**
     * Converts the cursor's current row without moving it. getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing column, so the projection must hold the six shared
     * columns and, when isAbbreviated is false, the thirteen others too; unread fields keep the
     * Arrangement defaults.
     */
    public Arrangement cursorToArrangement(Cursor cursor, boolean isAbbreviated)
    {
        Arrangement arrangement = new Arrangement();
        arrangement.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        arrangement.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        arrangement.setBpm(cursor.getFloat(cursor.getColumnIndexOrThrow("bpm")));
        arrangement.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
        arrangement.setSequence(cursor.getString(cursor.getColumnIndexOrThrow("sequence")));
        arrangement.setMeter(cursor.getString(cursor.getColumnIndexOrThrow("meter")));

        if (!isAbbreviated)
        {
            arrangement.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow("song_id")));
            arrangement.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            arrangement.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            arrangement.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            arrangement.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            arrangement.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            arrangement.setChordChart(cursor.getString(cursor.getColumnIndexOrThrow("chord_chart")));
            arrangement.setChordChartKey(cursor.getString(cursor.getColumnIndexOrThrow("chord_chart_key")));
            arrangement.setChordChartFont(cursor.getString(cursor.getColumnIndexOrThrow("chord_chart_font")));
            arrangement.setChordChartColumns(cursor.getInt(cursor.getColumnIndexOrThrow("chord_chart_columns")));
            arrangement.setChordChartFontSize(cursor.getInt(cursor.getColumnIndexOrThrow("chord_chart_font_size")));
            // A stored 0 gives false and any other value, such as 1, gives true.
            arrangement.setHasChords(cursor.getInt(cursor.getColumnIndexOrThrow("has_chords")) == 0 ? false : true);
            arrangement.setHasChordChart(cursor.getInt(cursor.getColumnIndexOrThrow("has_chord_chart")) == 0 ? false : true);
        }
        return arrangement;
    }

    /**
     * Looks up one row by id with no deleted_ind filter, so a row marked Y is still returned; the
     * result is null when nothing matches. The projection follows isAbbreviated so
     * cursorToArrangement finds every column it reads.
     */
    @Override
    public Arrangement getArrangement(int id, Context context, boolean isAbbreviated)
    {
        Arrangement arrangement = null;

        String[] projection = (isAbbreviated) ? PCOContentProvider.Arrangements.PROJECTION_ABBREVIATED : PCOContentProvider.Arrangements.PROJECTION_ALL;
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(id)};

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Arrangements.CONTENT_URI, projection, selection, selectionArgs, null);
        if (safeMoveToFirst(cursor))
        {
            arrangement = cursorToArrangement(cursor, isAbbreviated);
        }

        safeClose(cursor);
        return arrangement;
    }

    /**
     * Counts rows with this id, deleted ones included. The count(*) projection yields one row read
     * at column position 0, and the result stays 0 when no row comes back.
     */
    @Override
    public int getArrangementCount(int id, Context context) {
        int count = 0;

        String [] projection = {"count(*) AS count"};
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(id)};

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Arrangements.CONTENT_URI, projection, selection, selectionArgs, null);
        if (safeMoveToFirst(cursor))
        {
            count = cursor.getInt(0);
        }

        safeClose(cursor);
        return count;
    }

    /**
     * Returns the song's rows with deleted_ind N as a list that is never null and is empty when
     * none match. LOWER(name) makes the order case-insensitive, so bridge sorts before Chorus.
     * Each row is converted abbreviated, so only id, name, bpm, length, sequence and meter are
     * set.
     */
    @Override
    public List<Arrangement> getSongArrangements(int songId, Context context)
    {
        List<Arrangement> arrangements = new ArrayList<Arrangement>();

        String selection = "song_id=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(songId)};

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Arrangements.CONTENT_URI, PCOContentProvider.Arrangements.PROJECTION_ALL, selection, selectionArgs, "LOWER(name) ASC");
        if (safeMoveToFirst(cursor))
        {
            while (!cursor.isAfterLast())
            {
                arrangements.add(cursorToArrangement(cursor, true));
                cursor.moveToNext();
            }
        }

        safeClose(cursor);
        return arrangements;
    }

    /**
     * Writes one arrangement in a new batch, together with its properties whenever present and its
     * attachments and keys when the flags ask for them. A null arrangement does nothing. The batch
     * is applied here, and failures are only logged, so the caller gets no sign of them.
     */
    @Override
    public void saveArrangement(Arrangement arrangement, boolean saveAttachments, boolean saveKeys, boolean saveAttachmentsForKeys, Context context)
    {
        if (arrangement != null) {
            ContentValues arrangementContentValues = prepareContentValues(arrangement, true);
            // Every arrangement write in this class adds this entry next to the column values
            // before the update is queued.
            arrangementContentValues.put("arrangements.insert_if_needed_key", Boolean.TRUE);
            String where = "id=?";
            String[] selectionArgs = {Integer.toString(arrangement.getId())};

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            addNewUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, where, selectionArgs, arrangementContentValues);

            if (arrangement.getProperties() != null)
            {
                // Properties use the owner type string arrangement, while attachments below use
                // Arrangement.
                propertiesDataHelper.saveProperties(arrangement.getProperties(), arrangement.getId(), "arrangement", operations, context);
            }


            if (saveAttachments)
            {
                attachmentsDataHelper.saveAttachments(arrangement.getAttachments(), arrangement.getId(), "Arrangement", operations, context);
            }

            if (saveKeys)
            {
                // saveAttachmentsForKeys is passed through, so the keys helper decides whether
                // each key's attachments join this batch.
                keysDataHelper.saveKeys(arrangement.getKeys(), arrangement.getId(), saveAttachmentsForKeys, operations, context);
            }

            try
            {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "Error saving arrangement", e);
            }
            catch (OperationApplicationException e)
            {
                Log.e(TAG, "Error saving arrangement", e);
            }
        }
    }

    /**
     * Replaces a song's arrangement set. A null list does nothing, while an empty list still marks
     * every live row of the song deleted. Unlike saveArrangement, no properties are queued here.
     */
    @Override
    public void saveArrangements(List<Arrangement> arrangements, int songId, boolean saveAttachments, boolean saveKeys, boolean saveAttachmentsForKeys, ArrayList<ContentProviderOperation> operations, Context context)
    {
        if (arrangements != null)
        {
            // A caller's list is only appended to and left for the caller to apply; a list created
            // here is applied at the end.
            boolean callerProvidedOperations = true;
            if (operations == null)
            {
                operations = new ArrayList<ContentProviderOperation>();
                callerProvidedOperations = false;
            }

            // Mark existing arrangements as deleted
            String where = "song_id=? AND deleted_ind='N'";
            String[] selectionArgs = {Integer.toString(songId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind", "Y");
            // This must precede the upserts, since batch operations run in order. For example, if
            // the song has rows A, B and C and the list holds A and C, all three become Y, then A
            // and C are written back with N and only B stays deleted.
            addNewUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, where, selectionArgs, contentValues);


            // Upsert new arrangements
            for (Arrangement arrangement : arrangements)
            {
                // The row gets the arrangement's own song id, not the songId parameter, so
                // getSongArrangements finds it under that song only if the two agree.
                ContentValues arrangementContentValues = prepareContentValues(arrangement, true);
                arrangementContentValues.put("arrangements.insert_if_needed_key", Boolean.TRUE);
                where = "id=?";
                selectionArgs = new String[] { Integer.toString(arrangement.getId()) };
                addNewUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, where, selectionArgs, arrangementContentValues);

                if (saveAttachments)
                {
                    attachmentsDataHelper.saveAttachments(arrangement.getAttachments(), arrangement.getId(), "Arrangement", operations, context);
                }

                if (saveKeys)
                {
                    keysDataHelper.saveKeys(arrangement.getKeys(), arrangement.getId(), saveAttachmentsForKeys, operations, context);
                }
            }

            if (!callerProvidedOperations)
            {
                try
                {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                }
                catch (RemoteException e)
                {
                    Log.e(TAG, "Error saving arrangements", e);
                }
                catch (OperationApplicationException e)
                {
                    Log.e(TAG, "Error saving arrangements", e);
                }
            }
        }
    }

    /**
     * Queues a narrow update for an arrangement seen on a plan item, marking no other rows deleted
     * and saving no keys, attachments or properties. With a null list it applies a one-operation
     * batch itself and logs any failure.
     */
    @Override
    public void savePlanItemArrangement(Arrangement arrangement, ArrayList<ContentProviderOperation> operations, Context context)
    {
        if (arrangement != null) {
            ContentValues planItemArrangementContentValues = preparePlanItemArrangementContentValues(arrangement);
            planItemArrangementContentValues.put("arrangements.insert_if_needed_key", Boolean.TRUE);
            String where = "id=?";
            String[] selectionArgs = {Integer.toString(arrangement.getId())};

            boolean callerProvidedOperations = true;
            if (operations == null)
            {
                operations = new ArrayList<ContentProviderOperation>();
                callerProvidedOperations = false;
            }

            addNewUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, where, selectionArgs, planItemArrangementContentValues);

            // Only the apply is guarded, and it runs only when this method created the list.
            try
            {
                if (!callerProvidedOperations)
                {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                }
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "Error saving plan item arrangement", e);
            }
            catch (OperationApplicationException e)
            {
                Log.e(TAG, "Error saving plan item arrangement", e);
            }
        }
    }
}
