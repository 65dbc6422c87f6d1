/*
 * Holds the schema for saved_plans, which links a person id to a plan id with a timestamp and a
 * deleted_ind mark, plus an index on person_id; onUpgrade drops both below version 80 without
 * rebuilding.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class SavedPlansTable {

    public static String[] columns = new String[] {
            "_id",
            "person_id",
            "plan_id",
            "last_saved_timestamp",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase db) {
        // Both references cascade deletes from people and plans, but only while foreign keys are
        // enabled; last_saved_timestamp starts at 0 and deleted_ind at 'N'.
        db.execSQL("CREATE TABLE saved_plans( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "person_id INTEGER REFERENCES people(id)" +
                " ON DELETE CASCADE, " +
                "plan_id INTEGER REFERENCES plans(id)" +
                " ON DELETE CASCADE, " +
                "last_saved_timestamp INTEGER DEFAULT 0, " +
                "deleted_ind TEXT DEFAULT 'N'" +
                ");"
        );

        db.execSQL("CREATE INDEX saved_plans_idx1 ON saved_plans(person_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS saved_plans_idx1");
            db.execSQL("DROP TABLE IF EXISTS saved_plans");
        }
    }

}
