/*
 * Holds the schema for the plans table: a column name array, onCreate, which builds the table and
 * two indexes, and onUpgrade, which drops the indexes and the table when the old version is below
 * 80. onUpgrade does not rebuild anything, so the table returns only when onCreate runs after it.
 * deleted_ind and order_index have defaults of 'N' and 0, so rows inserted without them read as
 * those values.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlansTable {

    /**
     * Same names and order as the CREATE TABLE in onCreate; a column added to only one of them
     * puts the two out of step.
     */
    public static String[] columns = new String[] {
            "_id",
            "id",
            "plan_title",
            "series_title",
            "service_type_id",
            "service_type_name",
            "dates",
            "series_id",
            "public",
            "updated_at",
            "updated_by_id",
            "updated_by_name",
            "created_at",
            "created_by_id",
            "created_by_name",
            "type",
            "permissions",
            "scheduled",
            "total_length",
            "next_plan_id",
            "prev_plan_id",
            "total_length_formatted",
            "sort_by",
            "comma_separated_attachment_type_ids",
            "not_viewable",
            "organization_id",
            "multi_day",
            "files_expire_at",
            "items_count",
            "other_time_count",
            "plan_notes_count",
            "rehearsal_time_count",
            "service_time_count",
            "plan_people_count",
            "short_dates",
            "sort_date",
            "last_time_at",
            "needed_positions_count",
            "attachments_count",
            "downloading_pdf_files",
            "downloading_pdf_files_progress",
            "deleted_ind",
            "order_index"

    };

    public static void onCreate(SQLiteDatabase db) {
        // TEXT null only states the usual nullable default. service_type_id references
        // service_types(id) with ON DELETE CASCADE, which SQLite applies only while foreign keys
        // are enabled; multi_day and both downloading_pdf_files columns start at 0 when not given.
        db
                .execSQL("CREATE TABLE plans( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "id INTEGER UNIQUE, "
                        + "plan_title TEXT null, "
                        + "series_title TEXT null, "
                        + "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, "
                        + "service_type_name TEXT null, "
                        + "dates TEXT null, "
                        + "series_id INTEGER, "
                        + "public INTEGER, "
                        + "updated_at TEXT null, "
                        + "updated_by_id INTEGER, "
                        + "updated_by_name TEXT null, "
                        + "created_at TEXT null, "
                        + "created_by_id INTEGER, "
                        + "created_by_name TEXT null, "
                        + "type TEXT null, "
                        + "permissions TEXT null, "
                        + "scheduled INTEGER, "
                        + "total_length INTEGER, "
                        + "next_plan_id INTEGER, "
                        + "prev_plan_id INTEGER, "
                        + "total_length_formatted TEXT null, "
                        + "sort_by TEXT null, "
                        + "comma_separated_attachment_type_ids TEXT, "
                        + "not_viewable INTEGER, "
                        + "organization_id INTEGER, "
                        + "multi_day INTEGER DEFAULT 0, "
                        + "files_expire_at TEXT null, "
                        + "items_count INTEGER, "
                        + "other_time_count INTEGER, "
                        + "plan_notes_count INTEGER, "
                        + "rehearsal_time_count INTEGER, "
                        + "service_time_count INTEGER, "
                        + "plan_people_count INTEGER, "
                        + "short_dates TEXT null, "
                        + "sort_date TEXT null, "
                        + "last_time_at TEXT null, "
                        + "needed_positions_count INTEGER, "
                        + "attachments_count INTEGER, "
                        + "downloading_pdf_files INTEGER DEFAULT 0, "
                        + "downloading_pdf_files_progress INTEGER DEFAULT 0, "
                        + "deleted_ind TEXT DEFAULT 'N', "
                        + "order_index INTEGER DEFAULT 0" + ");"
        );

        // Serves lookups of plans by service_type_id alone, such as all plans of one service type.
        db.execSQL("CREATE INDEX plans_idx1 ON plans(service_type_id)");

        // Composite index led by id, so it serves filters on id together with service_type_id and
        // also on id alone.
        db.execSQL("CREATE INDEX plans_idx2 ON plans(id, service_type_id)");

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // Only schemas below version 80 are dropped; at 80 or above this does nothing and the
        // table and its rows stay as they are.
        if (oldVersion < 80) {
            // Indexes go first, and IF EXISTS keeps each drop from failing on a database where the
            // object was never made.
            db.execSQL("DROP INDEX IF EXISTS plans_idx2");
            db.execSQL("DROP INDEX IF EXISTS plans_idx1");
            db.execSQL("DROP TABLE IF EXISTS plans");
        }
    }

}
