/*
 * Defines the SQLite schema for plan templates, each tied to a service type with cascading delete.
 * The table is indexed by service type alone and by service type plus id. The upgrade step drops
 * both indexes and the table for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTemplatesTable {

    /**
     * Order mirrors the CREATE statement, so as a projection service_type_id is at cursor index 3.
     */
    public static String[] columns = { "_id", "id",
            "name", "service_type_id",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // The unique id makes a second row with the same id fail under default conflict handling;
        // deleted_ind defaults to 'N'.
        StringBuilder b = new StringBuilder()
                .append("CREATE TABLE plan_templates( _id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("id INTEGER UNIQUE, name TEXT, ")
                .append("service_type_id INTEGER REFERENCES ")
                .append("service_types").append("(")
                .append("id")
                .append(") ON DELETE CASCADE, ")
                .append("deleted_ind TEXT DEFAULT 'N');");

        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX plan_templates_idx1 ON plan_templates(service_type_id)");
        db.execSQL("CREATE INDEX plan_templates_idx2 ON plan_templates(service_type_id, id)");

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_templates_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_templates_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_templates");
        }

    }

}
