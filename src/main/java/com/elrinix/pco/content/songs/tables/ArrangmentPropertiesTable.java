/*
 * Retires the arrangements_properties table: onCreate builds nothing. onUpgrade drops its index
 * and table on every upgrade, whatever the versions; IF EXISTS makes repeat runs no-ops.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class ArrangmentPropertiesTable {

    public static void onCreate(SQLiteDatabase db) {
        // Table is no longer created
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS arrangements_properties_idx1");
        db.execSQL("DROP TABLE IF EXISTS arrangements_properties");
    }
}
