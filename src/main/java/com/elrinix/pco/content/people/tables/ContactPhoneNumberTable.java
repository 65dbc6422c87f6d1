/*
 * Defines the contact_data_phone_numbers link table between contact_data and phone_numbers,
 * indexed on both keys, and drops it on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class ContactPhoneNumberTable {

    public static String[] columns = new String[]{"_id", "contact_id", "phone_number_id"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE contact_data_phone_numbers( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "contact_id INTEGER REFERENCES contact_data(id) ON DELETE CASCADE, "
                + "phone_number_id INTEGER REFERENCES phone_numbers(id) ON DELETE CASCADE);");
        // Lookups by contact_id, or by contact_id together with phone_number_id, use this index.
        // Lookups by phone_number_id alone cannot use it, because that column is not its leading
        // column.
        database.execSQL("CREATE INDEX contact_data_phone_numbers_idx1 ON contact_data_phone_numbers(contact_id, phone_number_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS contact_data_phone_numbers_idx1");
            database.execSQL("DROP TABLE IF EXISTS contact_data_phone_numbers");
        }
    }
}
