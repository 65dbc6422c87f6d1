/*
 * Stores metronome overrides in the SQLite metronome_settings table through the database opened by
 * BaseSQLiteDataHelper. The public save and delete methods take a per-instance lock, open the
 * database for writing and run the private worker inside a transaction. On success they notify
 * CONTENT_URI before ending the transaction and closing. Reads open the database without taking
 * the lock and return the first matching row, or null.
 */
package com.elrinix.musicstand.persistence.metronome;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elrinix.musicstand.persistence.BaseSQLiteDataHelper;

/**
 * SQLite-backed implementation of MetronomeSettingsDataHelper
 */
public class SQLiteMetronomeSettingsDataHelper extends BaseSQLiteDataHelper implements MetronomeSettingsDataHelper {
    private static final String TAG = SQLiteMetronomeSettingsDataHelper.class.getSimpleName();

    /**
     * Serializes writes through this instance, so the upsert's check and its insert or update
     * cannot interleave with another save or delete here.
     */
    private final Object metronomeSettingsAccessLock = new Object();

    /**
     * Columns are looked up by name, so the projection order does not matter. A NULL meter stays
     * null.
     */
    private MetronomeSettings cursorToMetronomeSettings(Cursor cursor) {
        MetronomeSettings settings = new MetronomeSettings();
        float bpm = cursor.getFloat(cursor.getColumnIndexOrThrow("bpm"));
        settings.setBpm(bpm);
        String meter = cursor.getString(cursor.getColumnIndexOrThrow("meter"));
        settings.setMeter(meter);
        return settings;
    }

    @Override
    public void deleteMetronomeSettings(int organizationId, int personId, int songId, int arrangementId, Context context) {
        synchronized (metronomeSettingsAccessLock) {
            // Opened for writing because the delete changes rows.
            open(context, true);
            beginTransaction();
            try {
                deleteMetronomeSettings(organizationId, personId, songId, arrangementId);
                setTransactionSuccessful();
                // Reached only if the delete did not throw, so failed deletes send no
                // notification.
                context.getContentResolver().notifyChange(MetronomeSettingsDataHelper.CONTENT_URI, null);
            } catch (Exception e) {
                // The exception is logged and swallowed. The transaction ends without being marked
                // successful, and the caller gets no signal.
                Log.e(TAG, "Error encountered while deleting metronome settings: " + e);
            } finally {
                endTransaction();
            }
            // Runs after endTransaction, so the database is not closed while a transaction is
            // still open.
            close(context);
        }
    }

    @Override
    public MetronomeSettings getMetronomeSettings(int organizationId, int personId, int songId, int arrangementId, Context context) {
        // Stays null when no row matches, and callers treat that as no override.
        MetronomeSettings settings = null;
        open(context, false);
        String[] selectionArgs =
                { Integer.toString(organizationId),
                  Integer.toString(personId),
                  Integer.toString(songId),
                  Integer.toString(arrangementId) };
        Cursor c = database.query("metronome_settings",
                MetronomeSettingsTable.columns,
                "organization_id=? AND person_id=? AND song_id=? AND arrangement_id=?",
                selectionArgs,
                null,
                null,
                null);
        // Only the first row is read, so any duplicate rows for the same key are ignored.
        if (c.moveToFirst()) {
            settings = cursorToMetronomeSettings(c);
        }
        c.close();
        close(context);
        return settings;
    }

    @Override
    public void saveMetronomeSettings(int organizationId,
                                      int personId,
                                      int songId,
                                      int arrangementId,
                                      MetronomeSettings metronomeSettings,
                                      Context context) {
        // A null settings object is ignored entirely, with no write and no notification.
        if (metronomeSettings != null) {
            synchronized (metronomeSettingsAccessLock) {
                open(context, true);
                beginTransaction();
                try {
                    // Runs inside the transaction and the lock, so the upsert's check and its
                    // write act as one unit for this instance.
                    saveMetronomeSettings(organizationId, personId, songId, arrangementId, metronomeSettings);
                    setTransactionSuccessful();
                    context.getContentResolver().notifyChange(MetronomeSettingsDataHelper.CONTENT_URI, null);
                } catch (Exception e) {
                    Log.e(TAG, "Error encountered while saving metronome settings: " + e);
                } finally {
                    endTransaction();
                }
                close(context);
            }
        }
    }

    /**
     * Assumes the database is already open for writing and a transaction has begun. It deletes
     * every row whose four ids all match.
     */
    private void deleteMetronomeSettings(int organizationId, int personId, int songId, int arrangementId) {
        String[] whereArgs =
                { Integer.toString(organizationId),
                  Integer.toString(personId),
                  Integer.toString(songId),
                  Integer.toString(arrangementId) };
        database.delete("metronome_settings",
                "organization_id=? AND person_id=? AND song_id=? AND arrangement_id=?",
                whereArgs);
    }

    private void saveMetronomeSettings(int organizationId, int personId, int songId, int arrangementId, MetronomeSettings metronomeSettings) {
        String[] selectionArgs =
                { Integer.toString(organizationId),
                        Integer.toString(personId),
                        Integer.toString(songId),
                        Integer.toString(arrangementId) };
        // Queried only to count matching rows and decide between insert and update.
        Cursor cursor = database.query("metronome_settings",
                MetronomeSettingsTable.columns,
                "organization_id=? AND person_id=? AND song_id=? AND arrangement_id=?",
                selectionArgs,
                null,
                null,
                null);
        // For example, saving bpm 120 and meter 4/4 for a new key inserts one full row. Saving bpm
        // 96 for the same key later takes the else branch.
        if (cursor.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("organization_id", organizationId);
            cv.put("person_id", personId);
            cv.put("song_id", songId);
            cv.put("arrangement_id", arrangementId);
            cv.put("bpm", metronomeSettings.getBpm());
            cv.put("meter", metronomeSettings.getMeter());
            database.insert("metronome_settings", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("bpm", metronomeSettings.getBpm());
            cv.put("meter", metronomeSettings.getMeter());
            // Only bpm and meter change. The key columns stay as they are, and every row with the
            // same key is updated.
            database.update("metronome_settings",
                    cv,
                    "organization_id=? AND person_id=? AND song_id=? AND arrangement_id=?",
                    selectionArgs);
        }
        // Closed on both branches. If insert or update throws first, this line is skipped.
        cursor.close();
    }
}
