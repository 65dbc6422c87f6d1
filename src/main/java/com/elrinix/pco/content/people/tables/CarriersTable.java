/*
 * Defines a carriers table of key, name and value text columns, indexed by key, and drops it on
 * upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class CarriersTable {
    public static String[] columns = new String[]{"_id", "key", "carrier_name", "carrier_value"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE carriers( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT, "
                + "carrier_name TEXT, "
                + "carrier_value TEXT);");
        database.execSQL("CREATE INDEX carriers_idx1 ON carriers(key)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS carriers_idx1");
            database.execSQL("DROP TABLE IF EXISTS carriers");
        }
    }
}
