/*
 * Defines the SQLite schema for regular service times, each tied to a service type with cascading
 * delete. The upgrade step drops both indexes and the table for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class RegularServiceTimesTable {

    /**
     * Order mirrors the CREATE statement, so as a projection minute_of_day is at cursor index 4
     * and description at 6.
     */
    public static String[] columns = { "_id",
            "id",
            "service_type_id",
            "day_of_week",
            "minute_of_day",
            "sort_key",
            "description",
            "abbreviated_to_s",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase db) {
        // day_of_week is stored as TEXT while minute_of_day is an INTEGER. The three descriptive
        // text columns explicitly accept NULL, and deleted_ind defaults to 'N'.
        StringBuilder b = new StringBuilder().append("CREATE TABLE ")
                .append("regular_service_times")
                .append("( _id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("id INTEGER UNIQUE, ")
                .append("service_type_id INTEGER REFERENCES ")
                .append("service_types").append("(")
                .append("id").append(") ON DELETE CASCADE, ")
                .append("day_of_week TEXT, ")
                .append("minute_of_day INTEGER, ")
                .append("sort_key TEXT null, description TEXT null, abbreviated_to_s TEXT null, ")
                .append("deleted_ind TEXT DEFAULT 'N');");

        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX regular_service_times_idx1 ON regular_service_times(id)");
        // Because this index leads with id, it serves lookups by id or by id plus service type,
        // but not by service type alone.
        db.execSQL("CREATE INDEX regular_service_times_idx2 ON regular_service_times(id, service_type_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS regular_service_times_idx2");
            db.execSQL("DROP INDEX IF EXISTS regular_service_times_idx1");
            db.execSQL("DROP TABLE IF EXISTS regular_service_times");
        }


    }

}
