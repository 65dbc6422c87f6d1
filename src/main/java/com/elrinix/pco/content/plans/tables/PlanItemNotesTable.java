/*
 * Holds notes attached to plan items, each with its own id and a category. onCreate builds the
 * plan_item_notes table and two indexes; onUpgrade drops both indexes and then the table for old
 * versions below 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemNotesTable {

    public static String[] columns = { "_id", "id",
            "plan_item_id", "category_name",
            "note", "category_id"};

    public static void onCreate(SQLiteDatabase db){
        // id is UNIQUE, so a second row with the same non-null id fails to insert under the
        // default conflict rule, while SQLite lets several rows hold a NULL id. Unlike its sibling
        // tables, this one has no deleted_ind column.
        db.execSQL("CREATE TABLE plan_item_notes( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE," +
                " category_name TEXT," +
                " note TEXT," +
                " category_id INTEGER);");

        db.execSQL("CREATE INDEX plan_item_notes_idx1 ON plan_item_notes(plan_item_id)");
        db.execSQL("CREATE INDEX plan_item_notes_idx2 ON plan_item_notes(id, plan_item_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_item_notes_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_item_notes_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_item_notes");
        }
    }

}
