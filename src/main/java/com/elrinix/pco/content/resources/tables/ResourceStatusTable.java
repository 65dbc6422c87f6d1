/*
 * Defines the SQLite table behind resource statuses, with a create step for the table and its
 * index and a drop of both for databases older than version 80.
 */
package com.elrinix.pco.content.resources.tables;

import android.database.sqlite.SQLiteDatabase;

public class ResourceStatusTable {

    public static String[] columns = {
            "_id",
            "resource_name",
            "resource_id",
            "refreshing_from_server",
            "saving_content"
    };

    public static void onCreate(SQLiteDatabase database) {
        // resource_id is TEXT, so int ids are stored as their decimal strings. The (resource_name,
        // resource_id) index matches the helper's "resource_name=? AND resource_id=?" lookups and
        // deletes.
        database.execSQL("CREATE TABLE resource_status("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "resource_name TEXT, "
                + "resource_id TEXT, "
                + "refreshing_from_server INTEGER, "
                + "saving_content INTEGER);");
        database.execSQL("CREATE INDEX resource_status_idx1 ON resource_status(resource_name, resource_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS resource_status_idx1");
            database.execSQL("DROP TABLE IF EXISTS resource_status");
        }
    }

}
