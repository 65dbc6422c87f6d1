/*
 * Defines the SQLite schema for organizations, the table that service types and team leaders
 * reference by id. The upgrade step drops its index and the table for databases older than version
 * 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class OrganizationsTable {

    /**
     * Order mirrors the CREATE statement, so as a projection name is at cursor index 3 and
     * time_zone at 13.
     */
    public static String[] columns = { "_id", "id",
            "beta", "name",
            "owner_name", "music_stand_enabled",
            "projector_enabled",
            "ccli_connected", "secret",
            "date_format",
            "twenty_four_hour_time",
            "total_songs", "total_people",
            "time_zone", "legacy_id",
            "people_allowed", "people_remaining" };

    public static void onCreate(SQLiteDatabase db) {
        // This table has no deleted_ind column and no defaults, so any column left out of an
        // insert is NULL, apart from the autoincrement _id.
        final StringBuilder b = new StringBuilder()
                .append("CREATE TABLE organizations( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, beta INTEGER, ")
                .append("name TEXT null, owner_name TEXT null, music_stand_enabled INTEGER, projector_enabled INTEGER, ")
                .append("ccli_connected INTEGER, secret INTEGER, date_format INTEGER, twenty_four_hour_time INTEGER, ")
                .append("total_songs INTEGER, total_people INTEGER, time_zone TEXT, legacy_id INTEGER, people_allowed INTEGER, people_remaining INTEGER);");
        db.execSQL(b.toString());
        db.execSQL("CREATE INDEX organizations_idx1 ON organizations(id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        // Dropping the index first is not required, since DROP TABLE also removes a table's
        // indexes; IF EXISTS lets both statements run on a database that lacks them.
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS organizations_idx1");
            db.execSQL("DROP TABLE IF EXISTS organizations");
        }


    }

}
