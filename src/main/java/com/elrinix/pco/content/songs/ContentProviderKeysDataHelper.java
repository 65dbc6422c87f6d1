/*
 * Maps Key objects to and from rows of the keys content provider table, linking them to an
 * arrangement through the arrangementId column. The alternate keys list is stored in one JSON text
 * column, written with Gson and read back through a captured ArrayList<AlternateKey> type. Saves
 * append update operations to a shared ContentProviderOperation list, apply it here only when the
 * caller passed null, and log failures rather than throwing. saveKeys replaces an arrangement's
 * whole key set by marking old rows deleted first, while the plan item saves only upsert four
 * columns.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentProviderKeysDataHelper extends BaseContentProviderDataHelper implements KeysDataHelper
{
    private static final String TAG = ContentProviderKeysDataHelper.class.getName();
    private AttachmentsDataHelper attachmentsDataHelper;
    private Gson gson = new Gson();
    /**
     * An anonymous TypeToken subclass keeps the element type that erasure would drop, so fromJson
     * builds AlternateKey objects rather than generic maps.
     */
    private Type alternateKeysArrayListType = new TypeToken<ArrayList<AlternateKey>>() {}.getType();;

    public ContentProviderKeysDataHelper(AttachmentsDataHelper attachmentsDataHelper)
    {
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    /**
     * Full column set for a key row; deleted_ind is always N, so the upsert after the mark-deleted
     * step in saveKeys restores the row.
     */
    private ContentValues prepareContentValues(Key key, boolean includeId)
    {
        ContentValues contentValues = new ContentValues();
        if (includeId)
        {
            contentValues.put("id", key.getId());
        }

        contentValues.put("starting", key.getStarting());
        contentValues.put("ending", key.getEnding());
        contentValues.put("name", key.getName());
        contentValues.put("arrangementId", key.getArrangementId());
        contentValues.put("created_at", key.getCreatedAt());
        contentValues.put("updated_at", key.getUpdatedAt());
        contentValues.put("transposed_chord_chart", key.getTransposedChordChart());
        // Gson writes a null list as the text null, which fromJson reads back as null; an empty
        // list becomes [].
        contentValues.put("alternate_keys", gson.toJson(key.getAlternateKeys()));

        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * Only id, starting, ending and name are written, so an update leaves arrangementId, the chord
     * chart, alternate keys and deleted_ind untouched.
     */
    private ContentValues preparePlanItemKeyContentValues(Key key)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", key.getId());
        contentValues.put("starting", key.getStarting());
        contentValues.put("ending", key.getEnding());
        contentValues.put("name", key.getName());
        return contentValues;
    }

    /**
     * Reads the current row; getColumnIndexOrThrow throws for a missing column, so the projection
     * must match isAbbreviated.
     */
    public Key cursorToKey(Cursor cursor, boolean isAbbreviated)
    {
        Key key = new Key();

        key.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        key.setStarting(cursor.getString(cursor.getColumnIndexOrThrow("starting")));
        key.setEnding(cursor.getString(cursor.getColumnIndexOrThrow("ending")));
        key.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        if (!isAbbreviated)
        {
            key.setArrangementId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangementId")));
            key.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            key.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            key.setTransposedChordChart(cursor.getString(cursor.getColumnIndexOrThrow("transposed_chord_chart")));
            // The unchecked cast relies on alternateKeysArrayListType making Gson build an
            // ArrayList.
            key.setAlternateKeys((ArrayList<AlternateKey>)gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("alternate_keys")), alternateKeysArrayListType));
        }

        return key;
    }

    /**
     * Returns an arrangement's live keys ordered by the starting column as text, so A precedes Bb,
     * which precedes C. When no row matches the result is null, not an empty list, so callers must
     * check for null.
     */
    @Override
    public List<Key> getArrangementKeys(int arrangementId, Context context, boolean isAbbreviated)
    {
        List<Key> keys = null;

        String[] projection = (isAbbreviated) ? PCOContentProvider.Keys.PROJECTION_ABBREVIATED : PCOContentProvider.Keys.PROJECTION_ALL;
        String selection = "arrangementId=? AND deleted_ind='N'";
        String[] selectionArgs = { Integer.toString(arrangementId) };
        String sortOrder = "starting ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Keys.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(cursor))
        {
            keys = new ArrayList<Key>();
            while (!cursor.isAfterLast())
            {
                keys.add(cursorToKey(cursor, isAbbreviated));
                cursor.moveToNext();
            }
        }

        safeClose(cursor);
        return keys;
    }

    /**
     * Finds one key by id with no deleted_ind filter, so a key marked deleted is still returned;
     * null when absent.
     */
    @Override
    public Key getKey(int id, Context context, boolean isAbbreviated)
    {
        Key key = null;

        String[] projection = (isAbbreviated) ? PCOContentProvider.Keys.PROJECTION_ABBREVIATED : PCOContentProvider.Keys.PROJECTION_ALL;
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(id)};

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Keys.CONTENT_URI, projection, selection, selectionArgs, null);
        if (safeMoveToFirst(cursor))
        {
            key = cursorToKey(cursor, isAbbreviated);
        }

        safeClose(cursor);
        return key;
    }

    /**
     * Counts rows with this id, deleted ones included, reading the single count(*) row at column
     * 0; 0 when nothing comes back.
     */
    @Override
    public int getKeyCount(int id, Context context) {
        int count = 0;

        String [] projection = {"count(*) AS count"};
        String selection = "id=?";
        String[] selectionArgs = { Integer.toString(id) };

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Keys.CONTENT_URI, projection, selection, selectionArgs, null);
        if (safeMoveToFirst(cursor))
        {
            count = cursor.getInt(0);
        }

        safeClose(cursor);
        return count;
    }

    /**
     * Replaces an arrangement's key set. A null list does nothing, while an empty list only marks
     * the arrangement's live keys deleted. With saveAttachments, each key's attachments are queued
     * under owner type Key in the same list.
     */
    @Override
    public void saveKeys(List<Key> keys, int arrangementId, boolean saveAttachments, ArrayList<ContentProviderOperation> operations, Context context)
    {
        if (keys != null)
        {
            // A caller's list is appended to and left for the caller to apply; a list made here is
            // applied below.
            boolean callerProvidedOperations = true;
            if (operations == null)
            {
                operations = new ArrayList<>();
                callerProvidedOperations = false;
            }

            // Mark existing keys as deleted
            String where = "arrangementId=? AND deleted_ind='N'";
            String[] selectionArgs = {Integer.toString(arrangementId)};
            ContentValues deleteContentValues = new ContentValues();
            deleteContentValues.put("deleted_ind", "Y");
            // Queued before the upserts so that, as the batch runs in order, keys still in the
            // list are set back to N and keys missing from it stay Y.
            addNewUpdateOperation(operations, PCOContentProvider.Keys.CONTENT_URI, where, selectionArgs, deleteContentValues);

            // Upsert keys
            for(Key key : keys)
            {
                ContentValues keyContentValues = prepareContentValues(key, true);
                keyContentValues.put("keys.insert_if_needed_key", Boolean.TRUE);
                where = "id=?";
                selectionArgs = new String[] { Integer.toString(key.getId()) };
                addNewUpdateOperation(operations, PCOContentProvider.Keys.CONTENT_URI, where, selectionArgs, keyContentValues);

                if (saveAttachments)
                {
                    attachmentsDataHelper.saveAttachments(key.getAttachments(), key.getId(), "Key", operations, context);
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
                    Log.e(TAG, "Error saving keys", e);
                }
                catch (OperationApplicationException e)
                {
                    Log.e(TAG, "Error saving keys", e);
                }
            }
        }
    }

    /**
     * Upserts one key's four plan item columns; a null key does nothing, and a null list means a
     * one-operation batch is applied here.
     */
    @Override
    public void savePlanItemKey(Key key, ArrayList<ContentProviderOperation> operations, Context context)
    {
        if (key != null)
        {
            ContentValues planItemKeyContentValues = preparePlanItemKeyContentValues(key);
            planItemKeyContentValues.put("keys.insert_if_needed_key", Boolean.TRUE);
            String where = "id=?";
            String[] selectionArgs = { Integer.toString(key.getId()) };

            boolean callerProvidedOperations = true;
            if (operations == null)
            {
                operations = new ArrayList<>();
                callerProvidedOperations = false;
            }

            addNewUpdateOperation(operations, PCOContentProvider.Keys.CONTENT_URI, where, selectionArgs, planItemKeyContentValues);

            try
            {
                if (!callerProvidedOperations)
                {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                }
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "Error saving plan item key", e);
            }
            catch (OperationApplicationException e)
            {
                Log.e(TAG, "Error saving plan item key", e);
            }
        }
    }

    /**
     * Upserts each key's plan item columns without marking any stored key deleted, so keys absent
     * from the list keep their rows. A null keys list does nothing, but an empty one with a null
     * operations list still applies an empty batch.
     */
    @Override
    public void savePlanItemKeys(List<Key> keys, ArrayList<ContentProviderOperation> operations, Context context)
    {
        if (keys != null)
        {
            boolean callerProvidedOperations = true;
            if (operations == null)
            {
                operations = new ArrayList<>();
                callerProvidedOperations = false;
            }

            // Upsert keys
            for(Key key : keys)
            {
                ContentValues planItemKeyContentValues = preparePlanItemKeyContentValues(key);
                planItemKeyContentValues.put("keys.insert_if_needed_key", Boolean.TRUE);
                String where = "id=?";
                String[] selectionArgs = {Integer.toString(key.getId())};

                addNewUpdateOperation(operations, PCOContentProvider.Keys.CONTENT_URI, where, selectionArgs, planItemKeyContentValues);
            }

            try
            {
                if (!callerProvidedOperations)
                {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                }
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "Error saving plan item keys", e);
            }
            catch (OperationApplicationException e)
            {
                Log.e(TAG, "Error saving plan item keys", e);
            }
        }
    }
}
