/*
 * Defines plan_items, the table of items within a plan, plus its three indexes. columns names
 * every column in the same order as the CREATE statement; onCreate creates the table and then the
 * indexes, and onUpgrade drops all of them for databases older than version 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemsTable {

    /**
     * Holds 28 names in CREATE TABLE order, from _id through deleted_ind; a column added to the
     * CREATE statement has to be added here as well for this array to stay a full list of the
     * table.
     */
    public static String[] columns = {"_id", "id",
            "plan_id", "length_formatted",
            "item_type", "key_name",
            "sequence", "arrangement_sequence_to_s",
            "description", "title",
            "music_stand_attachment_id", "song_id",
            "arrangement_id", "is_post_service",
            "comments_count", "is_header",
            "key_id", "ccli_recorded", "length",
            "ccli_print_single", "ccli_print_collected",
            "is_preservice", "detail", "ccli_screen",
            "ccli_custom_arrangement", "dom_id",
            "selected_layout_id", "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // _id AUTOINCREMENT is the local key and never reuses the value of a deleted row, while id
        // is the UNIQUE value that plan_item_notes, plan_item_medias, plan_item_times and
        // plan_items_attachments reference. Flags such as is_header and is_preservice are INTEGER,
        // as SQLite has no boolean type.
        db.execSQL("CREATE TABLE plan_items( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " length_formatted TEXT," +
                " item_type TEXT," +
                " key_name TEXT," +
                " sequence INTEGER," +
                " arrangement_sequence_to_s TEXT," +
                " description TEXT," +
                " title TEXT," +
                " music_stand_attachment_id TEXT," +
                " song_id INTEGER," +
                " arrangement_id INTEGER," +
                " is_post_service INTEGER," +
                " comments_count INTEGER," +
                " is_header INTEGER," +
                " key_id INTEGER," +
                " ccli_recorded INTEGER," +
                " length INTEGER," +
                " ccli_print_single INTEGER," +
                " ccli_print_collected INTEGER," +
                " is_preservice INTEGER," +
                " detail TEXT," +
                " ccli_screen INTEGER," +
                " ccli_custom_arrangement INTEGER," +
                " dom_id TEXT," +
                " selected_layout_id TEXT," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_items_idx1 ON plan_items(plan_id)");
        db.execSQL("CREATE INDEX plan_items_idx2 ON plan_items(id, plan_id)");
        db.execSQL("CREATE INDEX plan_items_idx3 ON plan_items(id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The threshold is strict: an upgrade from version 79 drops everything, one from 80 or
        // later changes nothing, whatever newVersion is.
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_items_idx3");
            db.execSQL("DROP INDEX IF EXISTS plan_items_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_items_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_items");
        }
    }

}
