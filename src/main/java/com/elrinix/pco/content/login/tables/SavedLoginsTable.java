/*
 * Holds the saved_logins table schema: a column list and static create and upgrade hooks that take
 * an SQLiteDatabase.
 */
package com.elrinix.pco.content.login.tables;

import android.database.sqlite.SQLiteDatabase;

public class SavedLoginsTable {

    public static String[] columns =
            new String[] { "_id",
                    "person_name",
                    "person_id",
                    "organization_name",
                    "organization_id",
                    "oauth_token",
                    "ouath_token_secret",
                    "ouath_token_raw_response",
                    "previous_session_date",
                    "deleted_ind"
            };

    public static void onCreate(SQLiteDatabase db) {
        // deleted_ind defaults to 'N', so rows inserted without it still pass the deleted_ind='N'
        // filters used for reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "saved_logins" + "("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " " + "person_name" + " TEXT,"
                + " " + "person_id" + " INTEGER,"
                + " " + "organization_name" + " TEXT,"
                + " " + "organization_id" + " INTEGER,"
                + " " + "oauth_token" + " TEXT,"
                + " " + "ouath_token_secret" + " TEXT,"
                + " " + "ouath_token_raw_response" + " TEXT,"
                + " " + "previous_session_date" + " TEXT,"
                + " " + "deleted_ind" + " TEXT DEFAULT '"
                + "N" + "'"
                + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "saved_logins"
                + "_idx1 ON " + "saved_logins" + "(_id)");
    }

    /**
     * A database below version 80 loses the table and its index, so oldVersion 79 drops them while
     * 80 keeps them; nothing here recreates them, so the table returns only if onCreate runs
     * afterwards.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        if(oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS " + "saved_logins" + "_idx1");
            db.execSQL("DROP TABLE IF EXISTS " + "saved_logins");
        }
    }
}
