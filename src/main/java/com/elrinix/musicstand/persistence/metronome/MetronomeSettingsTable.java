/*
 * Defines the SQLite schema for metronome_settings. It holds one row per override, with a lookup
 * index on the four key columns, and upgrade steps that either drop the table or rebuild it while
 * copying the existing rows.
 */
package com.elrinix.musicstand.persistence.metronome;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table definition for metronome settings table
 *
 * Settings are keyed by organization, person, song and arrangement.
 */
public class MetronomeSettingsTable {

    /**
     * The order matches the CREATE TABLE statement below. Queries project these columns, and the
     * upgrade copy relies on the same column order.
     */
    public static String[] columns = {
            "_id",
            "organization_id",
            "person_id",
            "song_id",
            "arrangement_id",
            "bpm",
            "meter"
    };

    public static void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE IF NOT EXISTS " + "metronome_settings" +
                "( _id INTEGER PRIMARY KEY AUTOINCREMENT, organization_id INTEGER, person_id INTEGER, " +
                "song_id INTEGER, arrangement_id INTEGER, bpm REAL, meter TEXT);";
        db.execSQL(createSql);

        // Covers the organization, person, song and arrangement equality filter that every read,
        // update and delete uses.
        String indexSql = "CREATE INDEX IF NOT EXISTS metronome_settings_idx1 ON metronome_settings(organization_id,person_id,song_id,arrangement_id)";
        db.execSQL(indexSql);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 or earlier, the table and its index are dropped and their rows are
        // discarded.
        if (oldVersion <= 1) {
            db.execSQL("DROP INDEX IF EXISTS metronome_settings_idx1");
            db.execSQL("DROP TABLE IF EXISTS " + "metronome_settings");
        } else {
            // Persist old data
            onCreate(db);
            db.execSQL("ALTER TABLE metronome_settings RENAME TO temp;");
            onCreate(db);
            // SELECT * copies by position, so this works only while temp and the new table have
            // the same columns in the same order.
            db.execSQL("INSERT into metronome_settings SELECT * FROM temp;");
            db.execSQL("DROP TABLE temp;");
        }

    }


}
