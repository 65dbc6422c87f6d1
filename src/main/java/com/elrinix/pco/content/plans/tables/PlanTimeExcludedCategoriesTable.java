/*
 * Builds plan_times_excluded_categories, a set of category ids per plan time, with a
 * (plan_time_id, category_id) index; onUpgrade removes both when upgrading from below version 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeExcludedCategoriesTable {

    public static String[] columns = { "_id",
            "plan_time_id",
            "category_id",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // Rows cascade away with their plan_times parent; category_id is unconstrained.
        db.execSQL("CREATE TABLE plan_times_excluded_categories(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plan_time_id INTEGER REFERENCES plan_times(id) ON DELETE CASCADE," +
                " category_id INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        // Serves both listing the categories of one plan time and checking a single pair.
        db.execSQL("CREATE INDEX plan_times_excluded_categories_idx1 ON plan_times_excluded_categories(plan_time_id, category_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_times_excluded_categories_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_times_excluded_categories");
        }
    }

}
