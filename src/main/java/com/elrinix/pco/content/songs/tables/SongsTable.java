/*
 * Defines the songs table and its two indexes, and upgrades it by version. A database older than
 * 80 has the table dropped. A database at exactly 80 gets the three last-scheduled columns added
 * in place, so its rows are kept.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class SongsTable {

    /**
     * The last three names are the columns added by the version 81 migration. They must stay in
     * step with both onCreate and the migration statements.
     */
    public static String[] columns = {
            "_id",
            "id",
            "organization_id",
            "created_by_id",
            "themes",
            "author",
            "created_at",
            "last_plan_id",
            "updated_by_id",
            "title",
            "notes",
            "admin",
            "streamable",
            "updated_at",
            "hidden",
            "ccli_id",
            "copyright",
            "deleted_ind",
            "last_scheduled_at",
            "last_scheduled_at_order_index",
            "last_scheduled_short_dates"
    };

    public static void onCreate(SQLiteDatabase db) {
        // deleted_ind defaults to 'N' and last_scheduled_at_order_index defaults to 0, matching
        // the defaults the migration gives existing rows.
        db.execSQL("CREATE TABLE songs( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, created_by_id INTEGER, themes TEXT, author TEXT, created_at TEXT, last_plan_id INTEGER, updated_by_id INTEGER, title TEXT, notes TEXT, admin TEXT, streamable TEXT, updated_at TEXT, hidden INTEGER, ccli_id INTEGER, copyright TEXT, deleted_ind TEXT DEFAULT 'N',last_scheduled_at TEXT, last_scheduled_at_order_index INTEGER DEFAULT 0, last_scheduled_short_dates TEXT);");
        db.execSQL("CREATE INDEX songs_idx1 ON songs(id)");
        db.execSQL("CREATE INDEX songs_idx2 ON songs(organization_id, id)");
    }

    /**
     * Worked cases: oldVersion 79 takes the drop branch. oldVersion 80 runs the three ALTER
     * statements. oldVersion 81 or higher changes nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS songs_idx2");
            db.execSQL("DROP INDEX IF EXISTS songs_idx1");
            db.execSQL("DROP TABLE IF EXISTS songs");
        } else if (oldVersion < 81) {
            // Statements run in array order. ALTER TABLE ADD COLUMN fails if the column already
            // exists, so they must run only for databases that lack the columns.
            for (String migration : MIGRATION_TO_VERSION_81_STATEMENTS) {
                db.execSQL(migration);
            }
        }
    }
 
    /**
     * The static array is initialized when the class loads, so it is ready before onUpgrade can be
     * called even though it is declared after the method.
     */
    private static final String[] MIGRATION_TO_VERSION_81_STATEMENTS = new String[]{
            "ALTER TABLE songs ADD COLUMN last_scheduled_at TEXT;",
            "ALTER TABLE songs ADD COLUMN last_scheduled_at_order_index INTEGER DEFAULT 0;",
            "ALTER TABLE songs ADD COLUMN last_scheduled_short_dates TEXT;"
    };
    
}
