/*
 * Defines the available_signups table and an index on person_id. onUpgrade drops both only when
 * the old version is below 80 and otherwise leaves the data untouched.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class AvailableSignupsTable {

    public static String[] columns = new String[]{"_id", "id", "person_id", "service_type_name", "service_type_id", "signups_available", "organization_id", "organization_name", "sort_order_index", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE available_signups( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER, "
                + "person_id INTEGER, "
                + "service_type_name TEXT, "
                + "service_type_id INTEGER, "
                + "signups_available INTEGER, "
                + "organization_id INTEGER, "
                + "organization_name TEXT, "
                + "sort_order_index INTEGER DEFAULT 0, "
                + "deleted_ind TEXT DEFAULT 'N');");
        // Lookups by person use this index instead of scanning the whole table.
        database.execSQL("CREATE INDEX available_signups_idx1 ON available_signups(person_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS available_signups_idx1");
            database.execSQL("DROP TABLE IF EXISTS available_signups");
        }
    }
}
