/*
 * Defines the local SQLite arrangements table: its column names, the statements that create it and
 * its indexes, and an upgrade step. onUpgrade only drops the table and its indexes for databases
 * older than version 80 and does not recreate them. For version 80 or later it changes nothing.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class ArrangementsTable {

    /**
     * The names follow the same order as the CREATE TABLE statement. _id is the local
     * autoincrement key, and id is the unique server id.
     */
    public static String[] columns = {
            "_id",
            "id",
            "name",
            "bpm",
            "length",
            "sequence",
            "meter",
            "song_id",
            "updated_by_id",
            "created_by_id",
            "updated_at", "created_at",
            "notes", "chord_chart",
            "chord_chart_key",
            "chord_chart_font",
            "chord_chart_columns",
            "chord_chart_font_size",
            "has_chords",
            "has_chord_chart",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // song_id refers to songs(id), the server id rather than _id. When SQLite foreign keys are
        // enabled, deleting a song also deletes its arrangements. Flags are stored as INTEGER and
        // timestamps as TEXT.
        db.execSQL("CREATE TABLE arrangements( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, name TEXT, bpm REAL, length INTEGER, sequence TEXT, meter TEXT, song_id INTEGER REFERENCES songs(id) ON DELETE CASCADE, updated_by_id INTEGER, created_by_id INTEGER, updated_at TEXT, created_at TEXT, notes TEXT, chord_chart TEXT, chord_chart_key TEXT, chord_chart_font TEXT, chord_chart_columns INTEGER, chord_chart_font_size INTEGER, has_chords INTEGER, has_chord_chart INTEGER, deleted_ind TEXT);");
        db.execSQL("CREATE INDEX arrangements_idx1 ON arrangements(id)");
        // Serves lookups of all arrangements for one song.
        db.execSQL("CREATE INDEX arrangements_idx2 ON arrangements(song_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS arrangements_idx2");
            db.execSQL("DROP INDEX IF EXISTS arrangements_idx1");
            db.execSQL("DROP TABLE IF EXISTS arrangements");
        }
    }

}
