/*
 * Defines a SQLite table of organization, attachment and user entries, indexed by organization and
 * by attachment plus user. onUpgrade drops both indexes and the table for databases below version
 * 80 and recreates nothing itself.
 */
package com.elrinix.pco.content.attachments.tables;

import android.database.sqlite.SQLiteDatabase;

public class AttachmentAnnotationsToSaveTable {

  public static String[] columns =  {"_id", "organization_id", "attachment_id", "user_id"};

  public static void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE attachment_annotations_to_save(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " organization_id INTEGER," +
            " attachment_id TEXT," +
            " user_id INTEGER);");
    db.execSQL("CREATE INDEX attachment_annotations_to_save_idx1 ON attachment_annotations_to_save(organization_id)");
    db.execSQL("CREATE INDEX attachment_annotations_to_save_idx2 ON attachment_annotations_to_save(attachment_id,user_id)");
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The indexes are dropped before the table, and IF EXISTS lets each drop succeed even when the
    // object was never created.
    if (oldVersion < 80) {
      db.execSQL("DROP INDEX IF EXISTS attachment_annotations_to_save_idx1");
      db.execSQL("DROP INDEX IF EXISTS attachment_annotations_to_save_idx2");
      db.execSQL("DROP TABLE IF EXISTS attachment_annotations_to_save");
    }
  }

}
