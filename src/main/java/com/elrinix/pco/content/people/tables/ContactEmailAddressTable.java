/*
 * Defines the contact_data_email_addresses link table, which joins contact_data and
 * email_addresses by id, with a composite index. Both are dropped on upgrades from versions below
 * 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class ContactEmailAddressTable {

    public static String[] columns = new String[]{"_id", "contact_id", "email_address_id"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE contact_data_email_addresses( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "contact_id INTEGER REFERENCES contact_data(id) ON DELETE CASCADE, "
                + "email_address_id INTEGER REFERENCES email_addresses(id) ON DELETE CASCADE);");
        database.execSQL("CREATE INDEX contact_data_email_addresses_idx1 ON contact_data_email_addresses(contact_id, email_address_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS contact_data_email_addresses_idx1");
            database.execSQL("DROP TABLE IF EXISTS contact_data_email_addresses");
        }
    }
}
