/*
 * Keeps no table: onCreate does nothing, and onUpgrade only removes the medias_properties table
 * and its index from databases older than version 80.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class MediaPropertiesTable {

    public static void onCreate(SQLiteDatabase db) {
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS medias_properties_idx1");
            db.execSQL("DROP TABLE IF EXISTS medias_properties");
        }
    }
}
