/*
 * Defines the availability_conflicts table, whose rows belong to a person through
 * parent_person_id, and its two lookup indexes. onCreate builds the schema, and onUpgrade removes
 * it only for databases older than version 80, dropping the indexes before the table.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class AvailabilityConflictsTable {

    /**
     * Twenty column names, in the order the CREATE statement declares them.
     */
    public static String[] columns = new String[]{"_id", "id", "parent_person_id",
            "person_id", "organization_id", "created_at", "description", "ends_at",
            "reason", "repeat_frequency", "repeat_interval", "repeat_period",
            "repeat_until", "settings", "share", "starts_at", "time_zone",
            "updated_at", "sort_order_index", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE availability_conflicts( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "parent_person_id INTEGER REFERENCES people(id) ON DELETE CASCADE, "
                + "person_id INTEGER, "
                + "organization_id INTEGER, "
                + "created_at TEXT, "
                + "description TEXT, "
                + "ends_at TEXT, "
                + "reason TEXT, "
                + "repeat_frequency TEXT, "
                + "repeat_interval TEXT, "
                + "repeat_period TEXT, "
                + "repeat_until TEXT, "
                + "settings TEXT, "
                + "share INTEGER, "
                + "starts_at TEXT, "
                + "time_zone TEXT, "
                + "updated_at TEXT, "
                + "sort_order_index INTEGER DEFAULT 0, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX availability_conflicts_idx1 ON availability_conflicts(id)");
        database.execSQL("CREATE INDEX availability_conflicts_idx2 ON availability_conflicts(person_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS availability_conflicts_idx2");
            database.execSQL("DROP INDEX IF EXISTS availability_conflicts_idx1");
            database.execSQL("DROP TABLE IF EXISTS availability_conflicts");
        }
    }
}
