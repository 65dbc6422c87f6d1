/*
 * Defines contact_data, which links each id to a person, with an index on person_id, and drops it
 * on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class ContactDataTable {

    public static String[] columns = new String[]{"_id", "id", "person_id"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE contact_data( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "person_id INTEGER REFERENCES people(id) ON DELETE CASCADE);");
        database.execSQL("CREATE INDEX contact_data_idx1 ON contact_data(person_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS contact_data_idx1");
            database.execSQL("DROP TABLE IF EXISTS contact_data");
        }
    }
}
