/*
 * Defines the SQLite schema for plan item note categories, each tied to a service type through
 * service_type_id with cascading delete. The table is indexed by service type alone and by id plus
 * service type. The upgrade step drops both indexes and the table for databases older than version
 * 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemNoteCategoriesTable {

    /**
     * Order mirrors the CREATE statement, so as a projection service_type_id is at cursor index 6
     * and name at 7.
     */
    public static String[] columns = {"_id", "id",
            "sticky", "display_as_column",
            "sequence", "minstry_id",
            "service_type_id", "name",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db) {
        // Deleting a service_types row removes its note categories when foreign key enforcement is
        // on; deleted_ind defaults to 'N'.
        final StringBuilder b = new StringBuilder()
                .append("CREATE TABLE plan_item_note_categories( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, ")
                .append("sticky INTEGER, display_as_column INTEGER, sequence INTEGER, ")
                .append("minstry_id INTEGER, ")
                .append("service_type_id INTEGER REFERENCES ")
                .append("service_types")
                .append("(")
                .append("id")
                .append(") ON DELETE CASCADE, ")
                .append("name TEXT, deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX plan_item_note_categories_idx1 ON plan_item_note_categories(service_type_id)");
        db.execSQL("CREATE INDEX plan_item_note_categories_idx2 ON plan_item_note_categories(id, service_type_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_item_note_categories_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_item_note_categories_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_item_note_categories");
        }

    }

}
