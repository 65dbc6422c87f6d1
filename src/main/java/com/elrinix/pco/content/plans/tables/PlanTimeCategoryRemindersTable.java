/*
 * Creates plan_time_category_reminders, rows of a plan time id, a category id and a
 * reminder_index, plus an index on the first two; onUpgrade below version 80 drops the index and
 * then the table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeCategoryRemindersTable {

    public static String[] columns = { "_id",
            "plan_time_id",
            "category_id",
            "reminder_index",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // Rows cascade from plan_times through plan_time_id; category_id has no foreign key, and
        // reminder_index has no default, so it is NULL when omitted.
        db.execSQL("CREATE TABLE plan_time_category_reminders(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plan_time_id INTEGER REFERENCES plan_times(id) ON DELETE CASCADE," +
                " category_id INTEGER," +
                " reminder_index INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_time_category_reminders_idx1 ON plan_time_category_reminders(plan_time_id, category_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_time_category_reminders_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_time_category_reminders");
        }
    }

}
