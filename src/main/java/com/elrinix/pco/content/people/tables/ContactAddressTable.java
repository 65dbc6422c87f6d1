/*
 * Defines the contact_data_addresses link table, which pairs contact_data rows with addresses rows
 * by their id values, plus a composite index. Upgrades from versions below 80 drop both.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class ContactAddressTable {

    public static String[] columns = new String[]{"_id", "contact_id", "address_id"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE contact_data_addresses( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "contact_id INTEGER REFERENCES contact_data(id) ON DELETE CASCADE, "
                + "address_id INTEGER REFERENCES addresses(id) ON DELETE CASCADE);");
        // The (contact_id, address_id) index also serves lookups by contact_id alone. Nothing
        // stops the same pair from being inserted twice.
        database.execSQL("CREATE INDEX contact_data_addresses_idx1 ON contact_data_addresses(contact_id, address_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS contact_data_addresses_idx1");
            database.execSQL("DROP TABLE IF EXISTS contact_data_addresses");
        }
    }
}
