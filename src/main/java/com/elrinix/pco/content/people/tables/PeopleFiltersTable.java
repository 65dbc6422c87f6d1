/*
 * Defines people_filters, which stores filter text per organization with a soft-delete flag and an
 * organization index, and drops both on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class PeopleFiltersTable {

    public static String[] columns = new String[]{"_id", "organization_id", "filter", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE people_filters( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, "
                + "filter TEXT, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX people_filters_idx1 ON people_filters(organization_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS people_filters_idx1");
            database.execSQL("DROP TABLE IF EXISTS people_filters");
        }
    }
}
