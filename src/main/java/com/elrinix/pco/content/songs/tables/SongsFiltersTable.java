/*
 * Defines the songs_filters table, which stores filter text per organization. Rows have only the
 * local _id as key, with no server id column.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class SongsFiltersTable {

    public static String[] columns = {
            "_id",
            "organization_id",
            "filter",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // Rows cascade away with their organization when foreign keys are enabled. deleted_ind
        // defaults to 'N'.
        db.execSQL("CREATE TABLE songs_filters( _id INTEGER PRIMARY KEY AUTOINCREMENT, organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, filter TEXT, deleted_ind TEXT DEFAULT 'N');");
        db.execSQL("CREATE INDEX songs_filters_idx1 ON songs_filters(organization_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS songs_filters_idx1");
            db.execSQL("DROP TABLE IF EXISTS songs_filters");
        }
    }
    
}
