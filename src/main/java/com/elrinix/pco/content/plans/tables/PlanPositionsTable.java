/*
 * Stores the positions of a plan, each with a quantity, a category and a time_id, along with three
 * indexes. onCreate builds plan_positions; onUpgrade drops the indexes and then the table when
 * upgrading from a version under 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanPositionsTable {

    public static String[] columns = {"_id", "id",
            "plan_id", "category_schedule_to",
            "position", "quantity",
            "category_id", "category_name",
            "category_sequence", "time_id",
            "category_position_id",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // plan_id is the only foreign key and it cascades; time_id, category_id and
        // category_position_id are plain integers with no constraint. quantity has no default, so
        // it is NULL when an insert omits it.
        db.execSQL("CREATE TABLE plan_positions( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " category_schedule_to TEXT," +
                " position TEXT," +
                " quantity INTEGER," +
                " category_id INTEGER," +
                " category_name TEXT," +
                " category_sequence INTEGER," +
                " time_id INTEGER," +
                " category_position_id INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_positions_idx1 ON plan_positions(plan_id)");
        db.execSQL("CREATE INDEX plan_positions_idx2 ON plan_positions(id, plan_id)");
        // Covers lookups of the positions in one category of a plan.
        db.execSQL("CREATE INDEX plan_positions_idx3 ON plan_positions(plan_id, category_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_positions_idx3");
            db.execSQL("DROP INDEX IF EXISTS plan_positions_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_positions_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_positions");
        }
    }

}
