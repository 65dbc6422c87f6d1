/*
 * Keeps notes for a plan, grouped by category with a category_sequence. onCreate creates
 * plan_notes and three indexes; onUpgrade for old versions below 80 drops the indexes in reverse
 * order of creation and then the table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanNotesTable {

    public static String[] columns = {"_id", "id",
            "plan_id", "category_name",
            "category_sequence", "note",
            "category_id", "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // Each note has a UNIQUE id and is deleted with its plan through the cascading plan_id
        // key; deleted_ind becomes 'N' when an insert omits it.
        db.execSQL("CREATE TABLE plan_notes(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " category_name TEXT," +
                " category_sequence INTEGER," +
                " note TEXT," +
                " category_id INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_notes_idx1 ON plan_notes(plan_id)");
        db.execSQL("CREATE INDEX plan_notes_idx2 ON plan_notes(id, plan_id)");
        // (plan_id, category_id) serves queries for one category within a plan; lookups by plan_id
        // alone are served by idx1 as well.
        db.execSQL("CREATE INDEX plan_notes_idx3 ON plan_notes(plan_id, category_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_notes_idx3");
            db.execSQL("DROP INDEX IF EXISTS plan_notes_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_notes_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_notes");
        }
    }

}
