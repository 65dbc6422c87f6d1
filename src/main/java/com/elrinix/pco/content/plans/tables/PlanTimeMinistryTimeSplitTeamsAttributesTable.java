/*
 * Creates plan_time_ministry_time_split_teams_attributes, which holds a team_id and an assigned_to
 * value per plan time, with one index; onUpgrade below version 80 drops the index and then the
 * table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeMinistryTimeSplitTeamsAttributesTable {

    public static String[] columns = {"_id",
            "id",
            "plan_time_id",
            "team_id",
            "assigned_to",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // id is UNIQUE so that plan_time_included_regular_service_time_ids can reference it; rows
        // are deleted along with their plan_times parent.
        db.execSQL("CREATE TABLE plan_time_ministry_time_split_teams_attributes(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_time_id INTEGER REFERENCES plan_times(id) ON DELETE CASCADE," +
                " team_id INTEGER," +
                " assigned_to TEXT," +
                " deleted_ind TEXT DEFAULT 'N');");

        // The index leads with id, so a search by plan_time_id alone cannot use it.
        db.execSQL("CREATE INDEX plan_time_ministry_time_split_teams_attributes_idx1 ON plan_time_ministry_time_split_teams_attributes(id, plan_time_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_time_ministry_time_split_teams_attributes_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_time_ministry_time_split_teams_attributes");
        }
    }

}
