/*
 * Holds only the drop path for the old emails table. onUpgrade drops its two indexes and then the
 * table on every upgrade, whatever the version numbers.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * The emails table is no longer created; upgrades only drop it.
 */
@Deprecated
public class EmailsTable {

    /**
     * Column names kept although no table is created.
     */
    public static String[] columns = new String[]{"_id", "id", "sender_id", "count", "sent_at", "subject",
            "person_id", "sent_emails", "sort_order_index", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS emails_idx2");
        database.execSQL("DROP INDEX IF EXISTS emails_idx1");
        database.execSQL("DROP TABLE IF EXISTS emails");
    }
}
