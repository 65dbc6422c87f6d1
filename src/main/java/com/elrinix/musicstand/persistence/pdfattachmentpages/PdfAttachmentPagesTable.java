/*
 * Holds the schema for pdf_attachment_pages and the statements that create it. It adds indexes on
 * attachment_id and on (attachment_id, page) to match the helper's lookups, and rebuilds the table
 * on upgrade.
 */
package com.elrinix.musicstand.persistence.pdfattachmentpages;

import android.database.sqlite.SQLiteDatabase;

public class PdfAttachmentPagesTable {

    /**
     * Projection used by the helper queries; its order matches the CREATE TABLE column order.
     */
    public static String[] columns = { "_id", "attachment_id", "page", "bitmap", "is_landscape" };

    private static String sql = "CREATE TABLE IF NOT EXISTS pdf_attachment_pages( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id TEXT, page INTEGER, bitmap TEXT null, is_landscape INTEGER DEFAULT 0);";



    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(sql);

        String indexSql = "CREATE INDEX IF NOT EXISTS pdf_attachment_pages_idx ON pdf_attachment_pages(attachment_id)";
        database.execSQL(indexSql);

        indexSql = "CREATE INDEX IF NOT EXISTS pdf_attachment_pages_idx2 ON pdf_attachment_pages(attachment_id,page)";
        database.execSQL(indexSql);

    }



    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion <= 0) {
            database.execSQL("DROP INDEX IF EXISTS pdf_attachment_pages_idx");

            database.execSQL("DROP INDEX IF EXISTS pdf_attachment_pages_idx2");
            database.execSQL("DROP TABLE IF EXISTS pdf_attachment_pages");
        } else {
            // Creates the table first so the rename cannot fail on a missing table, then moves the
            // rows into a fresh copy; SELECT * copies by position, so both tables need the same
            // column order.
            onCreate(database);
            database.execSQL("ALTER TABLE pdf_attachment_pages RENAME TO temp;");
            onCreate(database);
            database.execSQL("INSERT into pdf_attachment_pages SELECT * FROM temp;");
            database.execSQL("DROP TABLE temp;");

        }
    }

}
