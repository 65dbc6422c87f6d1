/*
 * Holds the plan_item_medias table, which links plan items to medias with a sequence and a
 * deleted_ind flag. onCreate creates the table and two indexes; onUpgrade drops them, indexes
 * first, for any old version under 80.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemMediasTable {

    public static String[] columns = {"_id", "plan_item_id",
            "media_id", "sequence",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db){
        // sequence has no default, so an insert that omits it stores NULL, while an omitted
        // deleted_ind becomes 'N'. Deleting either the plan item or the media cascades to these
        // rows.
        db.execSQL("CREATE TABLE plan_item_medias( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE," +
                " media_id INTEGER REFERENCES medias(id) ON DELETE CASCADE," +
                " sequence INTEGER," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_item_medias_idx1 ON plan_item_medias(plan_item_id)");
        // media_id comes first so the rows for one media can be found without knowing the plan
        // item.
        db.execSQL("CREATE INDEX plan_item_medias_idx2 ON plan_item_medias(media_id, plan_item_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_item_medias_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_item_medias_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_item_medias");
        }
    }

}
