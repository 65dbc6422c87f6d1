/*
 * Stores time records for plan items, with live_start and live_end kept as text and an exclude
 * value. onCreate builds plan_item_times and three indexes; onUpgrade below version 80 drops idx3,
 * idx2 and idx1 and then the table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemTimesTable {

    public static String[] columns = {"_id", "id",
            "plan_item_id", "live_start",
            "live_end", "plan_id",
            "exclude", "time_id" };

    public static void onCreate(SQLiteDatabase db){
        // Each row has two parents, plan_items and plans, and deleting either one cascades to it
        // when foreign keys are enforced. live_start and live_end are TEXT, so SQL compares and
        // sorts them as strings.
        db.execSQL("CREATE TABLE plan_item_times( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE," +
                " live_start TEXT," +
                " live_end TEXT," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " exclude INTEGER," +
                " time_id INTEGER);");

        db.execSQL("CREATE INDEX plan_item_times_idx1 ON plan_item_times(plan_item_id)");
        db.execSQL("CREATE INDEX plan_item_times_idx2 ON plan_item_times(id, plan_item_id)");
        // Lets every time of one plan be found directly by plan_id without going through
        // plan_items.
        db.execSQL("CREATE INDEX plan_item_times_idx3 ON plan_item_times(plan_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_item_times_idx3");
            db.execSQL("DROP INDEX IF EXISTS plan_item_times_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_item_times_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_item_times");
        }
    }

}
