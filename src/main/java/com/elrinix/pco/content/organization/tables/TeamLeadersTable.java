/*
 * Defines the SQLite schema for team leaders: rows linking an organization, a service type and a
 * plan person category, with each reference cascading on delete. One composite index covers all
 * three keys. The upgrade step drops the index and the table for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class TeamLeadersTable {

    /**
     * Order mirrors the CREATE statement, so as a projection team_leader_id is at cursor index 4
     * and person_id at 5.
     */
    public static String[] columns = { "_id",
            "organization_id",
            "service_type_id",
            "plan_person_category_id",
            "team_leader_id",
            "person_id",
            "send_responses_for_accepts",
            "send_responses_for_blockouts",
            "send_responses_for_declines",
            "sort_order_index",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase db) {
        // Unlike the other tables there is no separate id column, so _id is the only key.
        // team_leader_id is TEXT while person_id is INTEGER, and sort_order_index defaults to 0.
        StringBuilder b = new StringBuilder()
                .append("CREATE TABLE team_leaders( _id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("organization_id INTEGER REFERENCES ")
                .append("organizations").append("(")
                .append("id").append(") ON DELETE CASCADE, ")
                .append("service_type_id INTEGER REFERENCES ")
                .append("service_types").append("(")
                .append("id").append(") ON DELETE CASCADE, ")
                .append("plan_person_category_id INTEGER REFERENCES ")
                .append("plan_person_categories").append("(")
                .append("id").append(") ON DELETE CASCADE, ")
                .append("team_leader_id TEXT, ")
                .append("person_id INTEGER, ")
                .append("send_responses_for_accepts INTEGER, ")
                .append("send_responses_for_blockouts INTEGER, ")
                .append("send_responses_for_declines INTEGER, ")
                .append("sort_order_index INTEGER DEFAULT 0, ")
                .append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());

        // Column order matters: the index serves filters on organization_id, on organization_id
        // with service_type_id, or on all three, but not on service_type_id or
        // plan_person_category_id alone.
        b = new StringBuilder()
                .append("CREATE INDEX team_leaders_idx1 ON ")
                .append("team_leaders")
                .append("(")
                .append("organization_id")
                .append(", ")
                .append("service_type_id")
                .append(", ")
                .append("plan_person_category_id")
                .append(")");
        db.execSQL(b.toString());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            // IF EXISTS keeps both drops from failing on a database where the index or table was
            // never created.
            db.execSQL("DROP INDEX IF EXISTS team_leaders_idx1");
            db.execSQL("DROP TABLE IF EXISTS team_leaders");
        }

    }

}
