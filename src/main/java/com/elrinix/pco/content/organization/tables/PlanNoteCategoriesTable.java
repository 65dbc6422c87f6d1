/*
 * Defines the SQLite schema for plan note categories, whose minstry_id column references
 * service_types(id) with cascading delete. Two indexes serve lookups by minstry_id and by id with
 * minstry_id. The upgrade step drops all three objects for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanNoteCategoriesTable {

    /**
     * This array does not follow the CREATE statement's order: name precedes minstry_id in the
     * table but follows it here, so positions differ between a projection built from this array
     * and SELECT *.
     */
    public static String[] columns = {
            "_id",
            "id",
            "sequence",
            "minstry_id",
            "name",
            "deleted_ind"};

    public static void onCreate(SQLiteDatabase db) {
        // deleted_ind defaults to 'N' for rows inserted without it.
        final StringBuilder b = new StringBuilder()
                .append("CREATE TABLE plan_note_categories( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, ")
                .append("sequence INTEGER, name TEXT, ")
                .append("minstry_id INTEGER REFERENCES ")
                .append("service_types")
                .append("(")
                .append("id")
                .append(") ON DELETE CASCADE, ")
                .append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX plan_note_categories_idx1 ON plan_note_categories(minstry_id)");
        db.execSQL("CREATE INDEX plan_note_categories_idx2 ON plan_note_categories(id, minstry_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_note_categories_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_note_categories_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_note_categories");
        }
    }

}
