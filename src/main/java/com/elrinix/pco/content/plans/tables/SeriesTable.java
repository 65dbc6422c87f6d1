/*
 * Holds the schema for the series table, keyed locally by _id with a UNIQUE id column, and an
 * index on id; onUpgrade drops index and table when the old version is below 80 and leaves
 * rebuilding to onCreate.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class SeriesTable {

    public static String[] columns = new String[] {
            "_id",
            "id",
            "artwork_content_type",
            "artwork_file_name",
            "artwork_file_size",
            "artwork_for_dashboard",
            "artwork_for_mobile",
            "artwork_for_plan",
            "created_at",
            "title",
            "updated_at"

    };

    public static void onCreate(SQLiteDatabase db) {
        // The column names are split across string pieces, so each piece ends with the next
        // column's name and the following piece starts with its type; keep that pairing when
        // editing.
        db.execSQL("CREATE TABLE series( _id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, id" +
                " INTEGER UNIQUE, artwork_content_type" +
                " TEXT, artwork_file_name" +
                " TEXT, artwork_file_size" +
                " INTEGER, artwork_for_dashboard" +
                " TEXT, artwork_for_mobile" +
                " TEXT, artwork_for_plan" +
                " TEXT, created_at TEXT, " +
                "title TEXT, " +
                "updated_at TEXT" + ");");

        db.execSQL("CREATE INDEX series_idx1 ON series(id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS series_idx1");
            db.execSQL("DROP TABLE IF EXISTS series");
        }
    }

}
