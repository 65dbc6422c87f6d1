/*
 * Stores one key override per attachment in transposable_attachment_key_overrides using soft
 * deletion. Deleting sets deleted_ind to 'Y' and keeps the row, and reads return only rows still
 * marked 'N'. Saving matches any existing row for the attachment, so it revives a deleted row with
 * the new value. Writes run in a transaction on the inherited database and then notify CONTENT_URI
 * with the attachment id appended; failures are logged, not thrown.
 */
package com.elrinix.musicstand.persistence.transposableattachmentoverrides;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.elrinix.musicstand.persistence.BaseSQLiteDataHelper;

public class SQLiteTransposableAttachmentKeyOverridesDataHelper extends BaseSQLiteDataHelper implements TransposableAttachmentKeyOverridesDataHelper {

    private static final String TAG = "SQLiteTransposableAttachmentKeyOverridesDataHelper";

    /**
     * Maps only the two stored fields; _id and deleted_ind are not carried into the object.
     */
    private TransposableAttachmentKeyOverride cursorToTransposableAttachmentKeyOverride(Cursor cursor) {
        TransposableAttachmentKeyOverride info = new TransposableAttachmentKeyOverride();
        info.setAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow("attachment_id")));
        info.setOverrideValue(cursor.getString(cursor.getColumnIndexOrThrow("override_value")));
        return info;
    }

    /**
     * Runs on an already opened database and returns the first live row for the attachment, or
     * null when there is none or it has been soft deleted.
     */
    private TransposableAttachmentKeyOverride processGetTransposableAttachmentKeyOverride(String attachmentId, SQLiteDatabase database) {
        TransposableAttachmentKeyOverride toRet = null;
        Cursor cursor;
        String whereClause = "attachment_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[] { attachmentId };
        cursor = database.query("transposable_attachment_key_overrides",
                TransposableAttachmentKeyOverridesTable.columns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            toRet = cursorToTransposableAttachmentKeyOverride(cursor);
        }
        cursor.close();
        return toRet;
    }

    /**
     * Upsert keyed on attachment id alone, ignoring deleted_ind. For example, after saving
     * override "x" for attachment 42 and then deleting it, the row is still present with 'Y';
     * saving "y" takes the update branch, setting the value to "y" and the flag back to 'N'.
     */
    private void saveIndividualTransposableAttachmentKeyOverride(TransposableAttachmentKeyOverride info, SQLiteDatabase database) {
        String whereClause = "attachment_id=?";
        String[] whereArgs = new String[] { info.getAttachmentId() };
        Cursor cursor = database.query("transposable_attachment_key_overrides",
                TransposableAttachmentKeyOverridesTable.columns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("attachment_id", info.getAttachmentId());
            values.put("override_value", info.getOverrideValue());
            values.put("deleted_ind", "N");
            database.insert("transposable_attachment_key_overrides", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("override_value", info.getOverrideValue());
            values.put("deleted_ind", "N");
            database.update("transposable_attachment_key_overrides", values, whereClause, whereArgs);
        }
        cursor.close();
    }

    @Override
    public void deleteTransposableAttachmentKeyOverride(String attachmentId, Context context) {
        open(context, true);
        beginTransaction();
        try {
            String whereClause = "attachment_id=?";
            String[] whereArgs = new String[] { attachmentId };
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            database.update("transposable_attachment_key_overrides", values, whereClause, whereArgs);
            setTransactionSuccessful();
            Uri toNotify = TransposableAttachmentKeyOverridesDataHelper.CONTENT_URI.buildUpon()
                    .appendEncodedPath(attachmentId).build();
            context.getContentResolver().notifyChange(toNotify, null);
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while saving transposable attachment key override: " + e);
        } finally {
            endTransaction();
        }
        close(context);
    }

    @Override
    public TransposableAttachmentKeyOverride getTransposableAttachmentKeyOverride(String attachmentId, Context context) {
        open(context, false);
        TransposableAttachmentKeyOverride infoToRet = processGetTransposableAttachmentKeyOverride(attachmentId, database);
        close(context);
        return infoToRet;
    }

    @Override
    public void saveTransposableAttachmentKeyOverride(TransposableAttachmentKeyOverride info, Context context) {
        if (info != null) {
            open(context, true);
            beginTransaction();
            try {
                saveIndividualTransposableAttachmentKeyOverride(info, database);
                setTransactionSuccessful();
                Uri toNotify = TransposableAttachmentKeyOverridesDataHelper.CONTENT_URI.buildUpon()
                        .appendEncodedPath(info.getAttachmentId()).build();
                context.getContentResolver().notifyChange(toNotify, null);
            } catch (Exception e) {
                Log.e(TAG, "Error encountered while saving transposable attachment key override: " + e);
            } finally {
                endTransaction();
            }
            close(context);
        }
    }

}
