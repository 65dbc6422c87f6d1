/*
 * Keeps only the drop path for the old communications table. onUpgrade runs its drops on every
 * upgrade with no version check, and IF EXISTS makes the repeats harmless once the table is gone.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * The communications table is no longer created; upgrades only drop it.
 */
@Deprecated
public class CommunicationsTable {

    /**
     * Still lists the old columns even though onCreate builds nothing.
     */
    public static String[] columns = new String[]{"_id", "id", "bounce", "communication_from",
            "person_id", "sent_at", "recipients", "subject", "communication_id",
            "sender_id", "sort_order_index", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS communications_idx2");
        database.execSQL("DROP INDEX IF EXISTS communications_idx1");
        database.execSQL("DROP TABLE IF EXISTS communications");
    }
}
