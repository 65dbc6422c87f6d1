/*
 * Defines a small SQLite table holding an id and a logged-in organization id; the upgrade step
 * drops it for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class OrganizationResourceTable {

    public static String[] columns = { "_id", "id",
            "logged_in_organization_id"
    };

    public static void onCreate(SQLiteDatabase db) {
        // logged_in_organization_id defaults to -1 when a row is inserted without it. The id
        // column here is neither unique nor indexed.
        StringBuilder b = new StringBuilder()
                .append("CREATE TABLE organization_resource( _id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("id INTEGER, ")
                .append("logged_in_organization_id INTEGER DEFAULT -1" + ");");
        db.execSQL(b.toString());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP TABLE IF EXISTS organization_resource");
        }

    }
}
