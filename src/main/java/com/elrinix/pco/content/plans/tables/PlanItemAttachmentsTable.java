/*
 * Keeps the plan_items_attachments table, which links a plan item to an attachment id stored as
 * text. onCreate builds the table and two indexes; onUpgrade below version 80 drops the second
 * index, then the first, then the table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemAttachmentsTable {

    public static String[] columns = {"_id", "plan_item_id",
            "attachment_id"};

    public static void onCreate(SQLiteDatabase db){
        // Only plan_item_id is a foreign key, so only a deleted plan item removes rows;
        // attachment_id accepts any text and nothing cascades from it.
        db.execSQL("CREATE TABLE plan_items_attachments( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE," +
                " attachment_id TEXT);");

        db.execSQL("CREATE INDEX plan_items_attachments_idx1 ON plan_items_attachments(plan_item_id)");
        // Leading with attachment_id lets a search by attachment alone use this index.
        db.execSQL("CREATE INDEX plan_items_attachments_idx2 ON plan_items_attachments(attachment_id, plan_item_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_items_attachments_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_items_attachments_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_items_attachments");
        }
    }

}
