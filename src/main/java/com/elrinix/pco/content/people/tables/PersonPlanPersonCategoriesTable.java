/*
 * Defines person_plan_person_categories, which pairs person_id values with plan_person_category_id
 * values under a soft-delete flag, and drops it on upgrades from versions below 80.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class PersonPlanPersonCategoriesTable {
    public static String[] columns = new String[]{
            "_id",
            "person_id",
            "plan_person_category_id",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE person_plan_person_categories( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "person_id INTEGER, "
                + "plan_person_category_id INTEGER, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX person_plan_person_categories_idx1 ON person_plan_person_categories(person_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS person_plan_person_categories_idx1");
            database.execSQL("DROP TABLE IF EXISTS person_plan_person_categories");
        }
    }
}
