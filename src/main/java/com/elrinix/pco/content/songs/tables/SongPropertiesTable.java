/*
 * Retires the songs_properties table: onCreate builds nothing. onUpgrade drops its index and table
 * on every upgrade; IF EXISTS keeps this harmless once they are gone.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class SongPropertiesTable {

    public static void onCreate(SQLiteDatabase db) {
        // Table is no longer created
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS songs_properties_idx1");
        db.execSQL("DROP TABLE IF EXISTS songs_properties");
    }
}
