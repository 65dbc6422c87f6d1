/*
 * Defines the SQLite schema for plan person categories. They reference service_types(id) through
 * sercive_type_id and are themselves referenced by category positions and team leaders. The
 * upgrade step drops both indexes and the table for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanPersonCategoriesTable {

    /**
     * Order mirrors the CREATE statement, so as a projection ministry_id is at cursor index 3 and
     * schedule_to at 10.
     */
    public static String[] columns = {
            "_id",
            "id",
            "sercive_type_id",
            "ministry_id",
            "sequence",
            "service_type",
            "name_for_data_attr",
            "type",
            "name",
            "scheduled_viewers_see",
            "schedule_to",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db) {
        // With foreign key enforcement on, deleting a service type cascades to these rows, and
        // from here it continues to category_positions and team_leaders rows whose category id
        // matches.
        StringBuilder b = new StringBuilder()
                .append("CREATE TABLE plan_person_categories( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, ")
                .append("sercive_type_id INTEGER REFERENCES ")
                .append("service_types").append("(")
                .append("id")
                .append(") ON DELETE CASCADE, ")
                .append("ministry_id INTEGER, sequence INTEGER, ")
                .append("service_type TEXT, name_for_data_attr TEXT, type TEXT, name TEXT, ")
                .append("scheduled_viewers_see INTEGER, schedule_to TEXT, deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX plan_person_categories_idx1 ON plan_person_categories(id)");
        db.execSQL("CREATE INDEX plan_person_categories_idx2 ON plan_person_categories(id, sercive_type_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_person_categories_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_person_categories_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_person_categories");
        }

    }

}
