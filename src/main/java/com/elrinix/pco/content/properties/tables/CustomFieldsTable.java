/*
 * Defines the SQLite schema for custom field definitions: a column list, a create step that builds
 * the table and two indexes, and an upgrade step that drops them for databases older than version
 * 80. Each row belongs to an organization through organization_id. Each row is also the parent
 * that options rows point at through its UNIQUE id column.
 */
package com.elrinix.pco.content.properties.tables;

import android.database.sqlite.SQLiteDatabase;

public class CustomFieldsTable {

    public static String[] columns = {
            "_id",
            "id",
            "organization_id",
            "allow_multiple_selections",
            "ministry_group_id",
            "ministry_group_name",
            "name",
            "item_type",
            "type",
            "required",
            "sort_order_index",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase database) {
        // SQLite applies ON DELETE CASCADE only when foreign key enforcement is on for the
        // connection. New rows get sort_order_index 0 and deleted_ind 'N' unless those values are
        // given.
        database.execSQL("CREATE TABLE custom_fields("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, "
                + "allow_multiple_selections INTEGER, "
                + "ministry_group_id INTEGER, "
                + "ministry_group_name TEXT, "
                + "name TEXT, "
                + "item_type TEXT, "
                + "type TEXT, "
                + "required INTEGER, "
                + "sort_order_index INTEGER DEFAULT 0, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX custom_fields_idx1 ON custom_fields(id)");
        database.execSQL("CREATE INDEX custom_fields_idx2 ON custom_fields(organization_id, id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 79 or lower drops both indexes and the table, while version 80 and later leave
        // them untouched. IF EXISTS keeps each drop from failing when that item is absent.
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS custom_fields_idx2");
            database.execSQL("DROP INDEX IF EXISTS custom_fields_idx1");
            database.execSQL("DROP TABLE IF EXISTS custom_fields");
        }
    }

}
