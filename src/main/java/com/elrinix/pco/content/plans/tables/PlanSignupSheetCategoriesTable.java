/*
 * Creates plan_signup_sheet_categories, which pairs plans with category ids, and its plan_id
 * index; onUpgrade drops the index and then the table for old versions below 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanSignupSheetCategoriesTable {

    public static String[] columns = { "_id",
            "plan_id",
            "category_id",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // Neither plan_id nor category_id is unique, so one plan can hold the same category_id in
        // several rows; rows cascade away with their plan.
        db.execSQL("CREATE TABLE plan_signup_sheet_categories(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " category_id INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_signup_sheet_categories_idx1 ON plan_signup_sheet_categories(plan_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_signup_sheet_categories_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_signup_sheet_categories");
        }
    }

}
