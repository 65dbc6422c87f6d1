/*
 * Defines the SQLite table that links an item, named by item_id and item_type, to field_id and
 * option_id values, with a sequence number and a deleted_ind flag. Upgrades from before version 80
 * drop the table and its index.
 */
package com.elrinix.pco.content.properties.tables;

import android.database.sqlite.SQLiteDatabase;

public class PropertiesTable {

    public static String[] columns = {
            "_id",
            "item_id",
            "item_type",
            "sequence",
            "field_id",
            "option_id",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE properties("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "item_id INTEGER, "
                + "item_type TEXT, "
                + "sequence INTEGER, "
                + "field_id INTEGER, "
                + "option_id INTEGER,"
                + "deleted_ind TEXT DEFAULT 'N');");
        // The composite index serves lookups on item_id alone or on item_id with item_type. Unlike
        // the other tables, these id columns carry no REFERENCES, so nothing cascades here.
        database.execSQL("CREATE INDEX properties_idx1 ON properties(item_id,item_type)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS properties_idx1");
            database.execSQL("DROP TABLE IF EXISTS properties");
        }
    }

}
