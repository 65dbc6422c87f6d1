/*
 * Defines the SQLite schema for linked accounts: one row per account, keyed by a unique id and
 * indexed by id and by organization id. The upgrade step drops both indexes and the table for
 * databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class LinkedAccountsTable {

    /**
     * Order mirrors the CREATE statement, so as a projection token sits at cursor index 7 and
     * order_index at 9.
     */
    public static String[] columns = { "_id", "id",
            "name", "organization_id",
            "organization_name",
            "music_stand_enabled",
            "projector_enabled", "token",
            "secret", "order_index",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // Rows inserted without order_index or deleted_ind get 0 and 'N'. The unique id makes a
        // second insert with the same id fail under default conflict handling.
        StringBuilder b = new StringBuilder()
                .append("CREATE TABLE linked_accounts( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, name TEXT null, ")
                .append("organization_id INTEGER, organization_name TEXT null, music_stand_enabled INTEGER, projector_enabled INTEGER, ")
                .append("token TEXT, secret TEXT, order_index INTEGER DEFAULT 0, ")
                .append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX linked_accounts_idx1 ON linked_accounts(id)");
        db.execSQL("CREATE INDEX linked_accounts_idx2 ON linked_accounts(organization_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS linked_accounts_idx2");
            db.execSQL("DROP INDEX IF EXISTS linked_accounts_idx1");
            db.execSQL("DROP TABLE IF EXISTS linked_accounts");
        }

    }

}
