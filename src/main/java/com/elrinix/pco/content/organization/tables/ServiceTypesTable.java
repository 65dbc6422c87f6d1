/*
 * Defines the SQLite schema for service types, which belong to an organization through
 * organization_id with cascading delete and are referenced by several child tables. The upgrade
 * step drops both indexes and the table for databases older than version 80.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class ServiceTypesTable {

    /**
     * Order mirrors the CREATE statement, so as a projection parent_id is at cursor index 4 and
     * container_id at 7.
     */
    public static String[] columns = {"_id", "id",
                                      "organization_id", "name",
                                      "parent_id", "type",
                                      "container",
                                      "container_id",
                                      "sequence",
                                      "attachment_types_enabled",
                                      "permissions",
                                      "frequency",
                                      "deleted_ind"};

    public static void onCreate(SQLiteDatabase db) {
        // parent_id carries no foreign key, so a row may hold any parent id value, including one
        // with no matching local row; deleted_ind defaults to 'N'.
        final StringBuilder b = new StringBuilder()
                .append("CREATE TABLE service_types( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, ")
                .append("organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, ")
                .append("name TEXT null, parent_id INTEGER, type TEXT null, ")
                .append("container TEXT null, container_id INTEGER, sequence INTEGER, ")
                .append("attachment_types_enabled INTEGER, permissions TEXT null, frequency TEXT null, ")
                .append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(b.toString());
        // This index serves lookups by organization alone or by organization plus container_id.
        // Neither index here leads with parent_id.
        db.execSQL("CREATE INDEX service_types_idx1 ON service_types(organization_id,container_id)");
        db.execSQL("CREATE INDEX service_types_idx2 ON service_types(id, organization_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS service_types_idx2");
            db.execSQL("DROP INDEX IF EXISTS service_types_idx1");
            db.execSQL("DROP TABLE IF EXISTS service_types");
        }

    }

}
