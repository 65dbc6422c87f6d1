/*
 * Defines the filtered_songs table, which keeps song ids per organization with a soft-delete flag
 * that defaults to 'N'. The table is dropped on upgrades from versions before 80.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class FilteredSongsTable {

    public static String[] columns = {
            "_id",
            "id",
            "organization_id",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // Because id is UNIQUE, a song id can appear only once across all organizations. Rows
        // cascade away when their organization is deleted, provided foreign keys are enabled.
        db.execSQL("CREATE TABLE filtered_songs( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, deleted_ind TEXT DEFAULT 'N');");
        db.execSQL("CREATE INDEX filtered_songs_idx1 ON filtered_songs(organization_id)");
        // The composite index serves lookups by organization and song id together.
        db.execSQL("CREATE INDEX filtered_songs_idx2 ON filtered_songs(organization_id, id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS filtered_songs_idx1");
            db.execSQL("DROP INDEX IF EXISTS filtered_songs_idx2");
            db.execSQL("DROP TABLE IF EXISTS filtered_songs");
        }
    }

}
