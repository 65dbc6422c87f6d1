/*
 * Defines the SQLite schema for the options of custom fields: a column list, a create step for the
 * table and its index, and a drop of both for databases older than version 80.
 */
package com.elrinix.pco.content.properties.tables;

import android.database.sqlite.SQLiteDatabase;

public class OptionsTable {

    public static String[] columns = {
            "_id",
            "id",
            "name",
            "item_type",
            "custom_field_id",
            "sort_order_index",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase database) {
        // custom_field_id points at custom_fields.id, which is UNIQUE as SQLite requires of a
        // parent key. So deleting a field can cascade to its options when foreign keys are
        // enforced.
        database.execSQL("CREATE TABLE options("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "name TEXT, "
                + "item_type TEXT, "
                + "custom_field_id INTEGER REFERENCES custom_fields(id) ON DELETE CASCADE, "
                + "sort_order_index INTEGER DEFAULT 0, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX options_idx1 ON options(id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS options_idx1");
            database.execSQL("DROP TABLE IF EXISTS options");
        }
    }

}
