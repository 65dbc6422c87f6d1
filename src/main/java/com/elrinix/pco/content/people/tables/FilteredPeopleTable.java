/*
 * Defines filtered_people, a set of ids for each organization with a soft-delete flag, plus two
 * indexes. All three are dropped on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class FilteredPeopleTable {

    public static String[] columns = new String[]{"_id", "id", "organization_id", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE filtered_people( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX filtered_people_idx1 ON filtered_people(organization_id)");
        database.execSQL("CREATE INDEX filtered_people_idx2 ON filtered_people(organization_id, id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS filtered_people_idx1");
            database.execSQL("DROP INDEX IF EXISTS filtered_people_idx2");
            database.execSQL("DROP TABLE IF EXISTS filtered_people");
        }
    }
}
