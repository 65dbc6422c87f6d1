/*
 * Defines the keys table for arrangement keys, with starting and ending values, an optional
 * transposed chord chart and alternate keys. It also holds the indexes, and the upgrade step drops
 * all of them for databases older than version 80.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class KeysTable {

    /**
     * The camel-case arrangementId must match the CREATE statement exactly, unlike the snake_case
     * names in other tables.
     */
    public static String[] columns = {
            "_id",
            "id",
            "starting",
            "ending",
            "name",
            "arrangementId",
            "created_at",
            "updated_at",
            "transposed_chord_chart",
            "alternate_keys",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // arrangementId refers to arrangements(id). With foreign keys on, deleting an arrangement
        // removes its keys, and deleting a song cascades through arrangements down to keys.
        db.execSQL("CREATE TABLE keys( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, starting TEXT, ending TEXT, name TEXT, arrangementId INTEGER REFERENCES arrangements(id) ON DELETE CASCADE, created_at TEXT, updated_at TEXT, transposed_chord_chart TEXT, alternate_keys TEXT, deleted_ind TEXT);");
        db.execSQL("CREATE INDEX keys_idx1 ON keys(id)");
        db.execSQL("CREATE INDEX keys_idx2 ON keys(arrangementId)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS keys_idx2");
            db.execSQL("DROP INDEX IF EXISTS keys_idx1");
            db.execSQL("DROP TABLE IF EXISTS keys");
        }
    }

}
