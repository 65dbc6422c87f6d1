/*
 * Defines the SQLite schema for the addresses table. onCreate builds the table and an index on id,
 * and onUpgrade drops both when the old schema version is below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class AddressesTable {

    /**
     * Lists every column in the same order the CREATE statement declares them.
     */
    public static String[] columns = new String[]{"_id", "id", "city", "state", "street", "zip", "location"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE addresses( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "city TEXT, "
                + "state TEXT, "
                + "street TEXT, "
                + "zip TEXT, "
                + "location TEXT);");
        database.execSQL("CREATE INDEX addresses_idx1 ON addresses(id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS addresses_idx1");
            database.execSQL("DROP TABLE IF EXISTS addresses");
        }
    }
}
