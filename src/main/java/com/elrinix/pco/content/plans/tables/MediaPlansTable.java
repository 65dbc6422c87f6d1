/*
 * Defines the medias_plans table, which pairs a media id with a plan id and an order_index, and
 * manages its schema. onCreate makes the table and then its index; onUpgrade, for databases older
 * than version 80, drops the index and then the table, and recreates nothing itself.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class MediaPlansTable {

    public static String[] columns = {"_id", "media_id",
            "plan_id", "order_index",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        db.execSQL("CREATE TABLE medias_plans(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " media_id INTEGER REFERENCES medias(id) ON DELETE CASCADE," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " order_index INTEGER DEFAULT 0," +
                " deleted_ind TEXT DEFAULT 'N');");

        // An index on (media_id, plan_id) serves lookups by media_id alone or by both ids, but not
        // lookups by plan_id alone.
        db.execSQL("CREATE INDEX medias_plans_idx1 ON medias_plans(media_id, plan_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS medias_plans_idx1");
            db.execSQL("DROP TABLE IF EXISTS medias_plans");
        }
    }

}
