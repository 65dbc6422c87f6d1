/*
 * Defines the SQLite attachments table: identity, file and URL fields, capability flags stored as
 * integers, a linked-object reference, view offsets and zoom, annotation ids, download state, a
 * soft-delete flag and a display name. onCreate builds it with indexes on id and on the linked
 * object pair. onUpgrade drops everything for versions below 80 and only adds display_name for
 * versions 80 and 81, so at most one branch runs for any version.
 */
package com.elrinix.pco.content.attachments.tables;

import android.database.sqlite.SQLiteDatabase;

public class AttachmentsTable {

  /**
   * The names and order match the CREATE TABLE statement column for column, so a column change
   * needs the same change in both places.
   */
  public static String[] columns = { "_id", "id", "attachment_type", "filename", "url", "streamable", "web_streamable", "downloadable", "allow_mp3_download", "created_at", "created_by_id", "updated_at", "content_type", "secure_link", "size", "linked_object_id", "linked_object_type", "comma_separated_page_order", "comma_separated_attachment_type_ids", "offset_x", "offset_y", "zoom", "annotation_user_id", "annotation_attachment_id", "zooms", "api_link", "has_preview", "arrangement_id", "sequence_id", "transposable", "downloading", "downloading_progress", "downloaded", "download_failed", "downloaded_at", "deleted_ind", "display_name" };

  public static void onCreate(SQLiteDatabase db) {
    // SQLite has no boolean type, so flags are INTEGER 0 or 1; annotation_user_id defaults to -1
    // and the download columns to 0 when an insert omits them.
    db.execSQL("CREATE TABLE attachments(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " id TEXT," +
            " attachment_type TEXT," +
            " filename TEXT," +
            " url TEXT," +
            " streamable INTEGER," +
            " web_streamable INTEGER," +
            " downloadable INTEGER," +
            " allow_mp3_download INTEGER," +
            " created_at TEXT," +
            " created_by_id INTEGER," +
            " updated_at TEXT," +
            " content_type TEXT," +
            " secure_link TEXT," +
            " size INTEGER," +
            " linked_object_id INTEGER," +
            " linked_object_type TEXT," +
            " comma_separated_page_order TEXT," +
            " comma_separated_attachment_type_ids TEXT," +
            " offset_x REAL," +
            " offset_y REAL," +
            " zoom REAL," +
            " annotation_user_id INTEGER DEFAULT -1," +
            " annotation_attachment_id TEXT," +
            " zooms TEXT," +
            " api_link TEXT," +
            " has_preview INTEGER," +
            " arrangement_id INTEGER," +
            " sequence_id INTEGER," +
            " transposable INTEGER DEFAULT 0," +
            " downloading INTEGER DEFAULT 0," +
            " downloading_progress INTEGER DEFAULT 0," +
            " downloaded INTEGER DEFAULT 0," +
            " download_failed INTEGER DEFAULT 0," +
            " downloaded_at TEXT," +
            " deleted_ind TEXT DEFAULT 'N'," +
            "display_name TEXT);"
    );
    db.execSQL("CREATE INDEX attachments_idx1 ON attachments(id)");
    db.execSQL("CREATE INDEX attachments_idx2 ON attachments(linked_object_id, linked_object_type)");
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 80) {
      db.execSQL("DROP INDEX IF EXISTS attachments_idx2");
      db.execSQL("DROP INDEX IF EXISTS attachments_idx1");
      db.execSQL("DROP TABLE IF EXISTS attachments");
    }
    if (oldVersion >= 80 && oldVersion < 82) {
      // For example, a database at version 81 gains display_name here, while one at 79 skips this
      // branch because its table was just dropped, and the onCreate definition already includes
      // display_name.
      db.execSQL("ALTER TABLE attachments ADD COLUMN display_name TEXT;");
    }
  }
}
