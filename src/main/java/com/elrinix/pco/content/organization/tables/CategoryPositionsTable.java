/*
 * Defines the SQLite schema for category positions. The create step builds the table, with foreign
 * keys to service types and plan person categories, plus two indexes. The upgrade step drops the
 * table and its indexes for databases older than schema version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class CategoryPositionsTable {

    /**
     * Order mirrors the CREATE statement, so when this array is passed as a projection each
     * column's cursor index equals its position here, e.g. quantity at 5.
     */
    public static String[] columns = { "_id", "id",
            "service_type_id", "category_id",
            "service_type", "quantity",
            "position", "name_for_data_attr",
            "can_be_deleted", "type",
            "category_name", "category_sequence",
            "name", "deleted_ind" };

    public static void onCreate(final SQLiteDatabase db) {
        // deleted_ind defaults to 'N' when an insert omits it. ON DELETE CASCADE removes a
        // position when its service type or category row is deleted, provided SQLite foreign key
        // enforcement is on for the connection.
        StringBuilder b = new StringBuilder()
                .append("CREATE TABLE category_positions( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, ")
                .append("service_type_id INTEGER REFERENCES ")
                .append("service_types").append("(")
                .append("id")
                .append(") ON DELETE CASCADE, ")
                .append("category_id INTEGER REFERENCES ")
                .append("plan_person_categories").append("(")
                .append("id")
                .append(") ON DELETE CASCADE, ")
                .append("service_type TEXT, quantity INTEGER, position TEXT, name_for_data_attr TEXT, can_be_deleted INTEGER, type TEXT, ")
                .append("category_name TEXT, category_sequence INTEGER, name TEXT, ")
                .append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX category_positions_idx1 ON category_positions(service_type_id, category_id)");
        db.execSQL("CREATE INDEX category_positions_idx2 ON category_positions(id)");

    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        // A database created before version 80 loses the table and both indexes; IF EXISTS keeps
        // each statement from failing when the object was never created.
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS category_positions_idx2");
            db.execSQL("DROP INDEX IF EXISTS category_positions_idx1");
            db.execSQL("DROP TABLE IF EXISTS category_positions");
        }

    }

}
