/*
 * Holds the schema for the plan_times table: a column name array, onCreate, which builds the table
 * plus an index on id, and onUpgrade, which drops both when the old schema version is below 80.
 * onUpgrade drops without rebuilding, so the table exists again only once onCreate runs after it.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimesTable {

    /**
     * Same names and order as the CREATE TABLE in onCreate, so keep the two in step when adding a
     * column.
     */
    public static String[] columns = new String[] {
            "_id",
            "id",
            "plan_id",
            "type_to_s",
            "created_by_id",
            "updated_at",
            "ministry_id",
            "print",
            "ends_at",
            "plan_visible",
            "time_type",
            "name",
            "actual_end",
            "actual_start",
            "updated_by_id",
            "created_at",
            "starts_at",
            "recorded",
            "sort_order_index",
            "deleted_ind"

    };

    public static void onCreate(SQLiteDatabase db) {
        // _id is the row key SQLite assigns, while id is a separate UNIQUE column, so a second row
        // with the same id is rejected; plan_id cascades deletes from plans only while foreign
        // keys are enabled on the connection.
        db
                .execSQL("CREATE TABLE plan_times( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "id INTEGER UNIQUE, "
                        + "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, "
                        + "type_to_s TEXT, "
                        + "created_by_id INTEGER, "
                        + "updated_at TEXT, "
                        + "ministry_id TEXT, "
                        + "print INTEGER, "
                        + "ends_at TEXT, "
                        + "plan_visible INTEGER, "
                        + "time_type TEXT, "
                        + "name TEXT, "
                        + "actual_end TEXT, "
                        + "actual_start TEXT, "
                        + "updated_by_id INTEGER, "
                        + "created_at TEXT, "
                        + "starts_at TEXT, "
                        + "recorded INTEGER, "
                        + "sort_order_index INTEGER DEFAULT 0, "
                        + "deleted_ind TEXT DEFAULT 'N'"
                        + ");"
        );

        db.execSQL("CREATE INDEX plan_times_idx1 ON plan_times(id)");

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_times_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_times");
        }
    }

}
