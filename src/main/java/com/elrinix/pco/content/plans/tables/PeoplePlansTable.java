/*
 * Defines the people_plans table pairing a person id with a plan id and an order_index. onCreate
 * adds the table and one index; onUpgrade drops both when the old version is below 80, so an
 * upgrade from version 79 loses the rows and one from version 80 keeps them.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PeoplePlansTable {

    public static String[] columns = {"_id", "person_id",
            "plan_id", "order_index",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // Rows go with their person or plan through ON DELETE CASCADE, which SQLite applies only
        // while foreign-key enforcement is on for the connection.
        db.execSQL("CREATE TABLE people_plans(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " person_id INTEGER REFERENCES people(id) ON DELETE CASCADE," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " order_index INTEGER DEFAULT 0," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX people_plans_idx1 ON people_plans(person_id, plan_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS people_plans_idx1");
            db.execSQL("DROP TABLE IF EXISTS people_plans");
        }
    }

}
