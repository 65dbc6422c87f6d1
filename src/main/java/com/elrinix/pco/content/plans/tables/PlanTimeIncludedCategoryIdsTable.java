/*
 * Builds plan_times_included_category_ids, which lists category ids for a plan time, and an index
 * on (plan_time_id, category_id); onUpgrade drops the index and then the table for old versions
 * below 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeIncludedCategoryIdsTable {

    public static String[] columns = { "_id",
            "plan_time_id",
            "category_id",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // Same shape as the excluded-categories table: plan_time_id cascades, category_id has no
        // constraint, and deleted_ind defaults to 'N'.
        db.execSQL("CREATE TABLE plan_times_included_category_ids(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plan_time_id INTEGER REFERENCES plan_times(id) ON DELETE CASCADE," +
                " category_id INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_times_included_category_ids_idx1 ON plan_times_included_category_ids(plan_time_id, category_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_times_included_category_ids_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_times_included_category_ids");
        }
    }

}
