/*
 * Creates plan_time_included_regular_service_time_ids, holding included regular service time ids
 * for each row of plan_time_ministry_time_split_teams_attributes, and one composite index;
 * onUpgrade drops both for old versions below 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeIncludedRegularServiceTimeIdsTable {

    public static String[] columns = { "_id",
            "ministry_time_split_teams_attribute_id",
            "included_regular_service_time_id",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // The parent column plan_time_ministry_time_split_teams_attributes(id) is declared UNIQUE,
        // as SQLite needs of a foreign-key parent, so with enforcement on a deleted plan_times row
        // cascades through that table down to these rows.
        db.execSQL("CREATE TABLE plan_time_included_regular_service_time_ids(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " ministry_time_split_teams_attribute_id INTEGER REFERENCES plan_time_ministry_time_split_teams_attributes(id) ON DELETE CASCADE," +
                " included_regular_service_time_id INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_time_included_regular_service_time_ids_idx1 ON plan_time_included_regular_service_time_ids(ministry_time_split_teams_attribute_id, included_regular_service_time_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_time_included_regular_service_time_ids_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_time_included_regular_service_time_ids");
        }
    }

}
