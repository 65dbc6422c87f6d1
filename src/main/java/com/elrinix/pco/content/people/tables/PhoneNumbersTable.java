/*
 * Defines the phone_numbers table, one row per id with the number, its location and a set of
 * text-setting fields, and drops it on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class PhoneNumbersTable {

    /**
     * Thirteen column names, in declaration order.
     */
    public static String[] columns = new String[]{"_id", "id", "number", "location",
            "text_enabled", "text_setting_id", "text_setting_carrier",
            "text_setting_display_number", "text_setting_normalized_number",
            "text_setting_general_emails_enabled", "text_setting_reminders_enabled",
            "text_setting_scheduling_replies_enabled",
            "text_setting_scheduling_requests_enabled"
    };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE phone_numbers( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "number TEXT, "
                + "location TEXT, "
                + "text_enabled INTEGER DEFAULT 0, "
                + "text_setting_id INTEGER, "
                + "text_setting_carrier TEXT, "
                + "text_setting_display_number TEXT, "
                + "text_setting_normalized_number TEXT, "
                + "text_setting_general_emails_enabled INTEGER DEFAULT 0, "
                + "text_setting_reminders_enabled INTEGER DEFAULT 0, "
                + "text_setting_scheduling_replies_enabled INTEGER DEFAULT 0, "
                + "text_setting_scheduling_requests_enabled INTEGER DEFAULT 0);");
        database.execSQL("CREATE INDEX phone_numbers_idx1 ON phone_numbers(id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS phone_numbers_idx1");
            database.execSQL("DROP TABLE IF EXISTS phone_numbers");
        }
    }
}
