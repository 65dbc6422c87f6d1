/*
 * Schema for transposable_attachment_key_overrides, where deleted_ind defaults to 'N'. It adds an
 * index on attachment_id for the helper's lookups and holds the upgrade steps that rebuild the
 * table.
 */
package com.elrinix.musicstand.persistence.transposableattachmentoverrides;

import android.database.sqlite.SQLiteDatabase;

public class TransposableAttachmentKeyOverridesTable {

    /**
     * Query projection, listed in the same order as the table's columns.
     */
    public static String[] columns = { "_id", "attachment_id", "override_value", "deleted_ind" };

    private static String sql = "CREATE TABLE IF NOT EXISTS transposable_attachment_key_overrides( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id TEXT, override_value TEXT, deleted_ind TEXT DEFAULT 'N');";



    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(sql);

        String indexSql = "CREATE INDEX IF NOT EXISTS transposable_attachment_key_overrides_idx1 ON transposable_attachment_key_overrides(attachment_id)";
        database.execSQL(indexSql);

    }



    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion <= 0) {
            database.execSQL("DROP INDEX IF EXISTS transposable_attachment_key_overrides_idx1");

            database.execSQL("DROP TABLE IF EXISTS transposable_attachment_key_overrides");
        } else {
            // Makes sure the table exists before renaming it, creates a fresh one and copies the
            // rows back; SELECT * matches columns by position, so their order must not change.
            onCreate(database);
            database.execSQL("ALTER TABLE transposable_attachment_key_overrides RENAME TO temp;");
            onCreate(database);
            database.execSQL("INSERT into transposable_attachment_key_overrides SELECT * FROM temp;");
            database.execSQL("DROP TABLE temp;");

        }
    }

}
