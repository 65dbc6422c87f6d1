/*
 * Defines the SQLite schema for locally stored attachment annotations: one row per annotation with
 * attachment and user ids, timestamps, package fields, status, version and a soft-delete flag
 * defaulting to 'N'. onCreate builds the table and two indexes; onUpgrade only drops them for
 * databases older than version 80 and recreates nothing itself.
 */
package com.elrinix.pco.content.attachments.tables;

import android.database.sqlite.SQLiteDatabase;

public class AttachmentAnnotationsTable {

  /**
   * The names and order match the CREATE TABLE statement, so a column change needs the same change
   * in both places.
   */
  public static String[] columns =  {"_id", "id", "attachment_id", "user_id", "created_at", "updated_at", "user_name", "package_hash", "package_identifier", "status", "uploaded_at", "version", "deleted_ind"};

  public static void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE attachment_annotations(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " id TEXT," +
            " attachment_id TEXT," +
            " user_id INTEGER," +
            " created_at TEXT," +
            " updated_at TEXT," +
            " user_name TEXT," +
            " package_hash TEXT," +
            " package_identifier TEXT," +
            " status TEXT," +
            " uploaded_at TEXT," +
            " version INTEGER," +
            " deleted_ind TEXT DEFAULT 'N');");

    db.execSQL("CREATE INDEX attachment_annotations_idx1 ON attachment_annotations(attachment_id)");
    // idx2 serves lookups by attachment and user together, while idx1 serves lookups by attachment
    // alone.
    db.execSQL("CREATE INDEX attachment_annotations_idx2 ON attachment_annotations(attachment_id,user_id)");
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 80) {
      db.execSQL("DROP INDEX IF EXISTS attachment_annotations_idx1");
      db.execSQL("DROP INDEX IF EXISTS attachment_annotations_idx2");
      db.execSQL("DROP TABLE IF EXISTS attachment_annotations");
    }
  }

}
