/*
 * Defines the email_addresses table, which holds an address and its location for each id, with an
 * index on id, and drops it on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class EmailAddressesTable {

    public static String[] columns = new String[]{"_id", "id", "address", "location"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE email_addresses( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "address TEXT, "
                + "location TEXT);");
        database.execSQL("CREATE INDEX email_addresses_idx1 ON email_addresses(id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS email_addresses_idx1");
            database.execSQL("DROP TABLE IF EXISTS email_addresses");
        }
    }
}
