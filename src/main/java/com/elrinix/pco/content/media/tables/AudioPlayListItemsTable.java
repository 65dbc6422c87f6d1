/*
 * Defines the SQLite schema for the audio playlist items table: column name constants, a
 * projection array, the CREATE statement with four indexes, and upgrade steps. onCreate builds the
 * table and indexes. onUpgrade either drops everything for databases older than 80 or applies the
 * version 83 migration. Each row ties one attachment to a playlist and section, and carries
 * ordering, loop and skip values plus a text deleted indicator.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Table for caching info about relationship between plans and their audio playlist items
 */
public class AudioPlayListItemsTable {

    public static final String TABLE_AUDIO_PLAYLIST_ITEMS = "audio_playlist_items";
    public static final String COLUMN_PLAYLIST_ID = "playlist_id";
    public static final String COLUMN_PLAYLIST_OWNER_ID = "playlist_owner_id";
    public static final String COLUMN_PLAYLIST_SECTION_ID = "playlist_section_id";
    public static final String COLUMN_PLAYLIST_SECTION_NAME = "playlist_section_name";

    public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
    public static final String COLUMN_ATTACHMENT_TYPE = "attachment_type";
    public static final String COLUMN_ATTACHMENT_FILENAME = "attachment_filename";
    public static final String COLUMN_ATTACHMENT_URL = "attachment_url";
    public static final String COLUMN_ATTACHMENT_STREAMABLE = "attachment_streamable";
    public static final String COLUMN_ATTACHMENT_WEB_STREAMABLE = "attachment_web_streamable";
    public static final String COLUMN_ATTACHMENT_DOWNLOADABLE = "attachment_downloadable";
    public static final String COLUMN_ATTACHMENT_ALLOW_MP3_DOWNLOAD = "attachment_allow_mp3_download";
    public static final String COLUMN_ATTACHMENT_CONTENT_TYPE = "attachment_content_type";
    public static final String COLUMN_ATTACHMENT_SECURE_LINK = "attachment_secure_link";
    public static final String COLUMN_ATTACHMENT_SIZE = "attachment_size";
    public static final String COLUMN_ATTACHMENT_COMMA_SEPARATED_ATTACHMENT_TYPE_IDS = "comma_separated_attachment_type_ids";
    public static final String COLUMN_ATTACHMENT_REMOTE_LINK = "attachment_remote_link";
    public static final String COLUMN_ATTACHMENT_EXPIRES_AT = "attachment_expires_at";
    public static final String COLUMN_ATTACHMENT_PART_IMAGE_URL = "attachment_part_image_url";
    public static final String COLUMN_ATTACHMENT_API_LINK = "attachment_api_link";
    public static final String COLUMN_ATTACHMENT_HAS_PREVIEW = "attachment_has_preview";
    public static final String COLUMN_ATTACHMENT_UPDATED_AT = "attachment_updated_at";

    public static final String COLUMN_SEQUENCE = "sequence";
    public static final String COLUMN_SECTION_SEQUENCE = "section_sequence";
    public static final String COLUMN_LOOP_START = "loop_start";
    public static final String COLUMN_LOOP_END = "loop_end";
    public static final String COLUMN_SKIP = "skip";

    /**
     * Soft-delete flag stored as text; onCreate defaults it to 'N' for new rows.
     */
    public static final String COLUMN_DELETED_IND = "deleted_ind";

    /**
     * Projection listing every column by name, with _ID first; its order differs from the CREATE
     * statement, which does not matter because cursors are read by column name.
     */
    public static String[] columns = {BaseColumns._ID, COLUMN_PLAYLIST_ID, COLUMN_PLAYLIST_SECTION_ID, COLUMN_PLAYLIST_SECTION_NAME,
            COLUMN_PLAYLIST_OWNER_ID, COLUMN_ATTACHMENT_ID, COLUMN_ATTACHMENT_TYPE,
            COLUMN_ATTACHMENT_FILENAME, COLUMN_ATTACHMENT_URL, COLUMN_ATTACHMENT_STREAMABLE, COLUMN_ATTACHMENT_WEB_STREAMABLE,
            COLUMN_ATTACHMENT_DOWNLOADABLE, COLUMN_ATTACHMENT_ALLOW_MP3_DOWNLOAD, COLUMN_ATTACHMENT_CONTENT_TYPE,
            COLUMN_ATTACHMENT_SECURE_LINK, COLUMN_ATTACHMENT_SIZE, COLUMN_ATTACHMENT_COMMA_SEPARATED_ATTACHMENT_TYPE_IDS,
            COLUMN_ATTACHMENT_REMOTE_LINK, COLUMN_ATTACHMENT_EXPIRES_AT, COLUMN_ATTACHMENT_PART_IMAGE_URL,
            COLUMN_ATTACHMENT_API_LINK, COLUMN_ATTACHMENT_HAS_PREVIEW,
            COLUMN_SEQUENCE, COLUMN_SECTION_SEQUENCE, COLUMN_LOOP_START, COLUMN_LOOP_END, COLUMN_SKIP, COLUMN_DELETED_IND,
            COLUMN_ATTACHMENT_UPDATED_AT};

    /**
     * Applied in array order by onUpgrade, and only for databases at version 80 through 82; a
     * column added by a new entry here also has to appear in onCreate and in columns.
     */
    private static final String[] MIGRATION_TO_VERSION_83_STATEMENTS = new String[]{
        "ALTER TABLE " + TABLE_AUDIO_PLAYLIST_ITEMS + " ADD COLUMN " + COLUMN_ATTACHMENT_UPDATED_AT + " TEXT;",
    };

    /**
     * Builds the table and its indexes from the constants above; IF NOT EXISTS on every statement
     * makes a repeat call on an existing database do nothing rather than throw.
     */
    public static void onCreate(SQLiteDatabase db) {
        // The flag columns are INTEGER DEFAULT 0, so a row inserted without them reads as false.
        // loop_start and loop_end default to -1 rather than 0. attachment_updated_at is created
        // here as well as by the version 83 migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AUDIO_PLAYLIST_ITEMS
                + "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + COLUMN_PLAYLIST_ID + " INTEGER" +
                ", " + COLUMN_PLAYLIST_SECTION_ID + " INTEGER" +
                ", " + COLUMN_PLAYLIST_SECTION_NAME + " TEXT" +
                ", " + COLUMN_PLAYLIST_OWNER_ID + " INTEGER" +
                ", " + COLUMN_ATTACHMENT_ID + " TEXT" +
                ", " + COLUMN_ATTACHMENT_TYPE + " TEXT" +
                ", " + COLUMN_ATTACHMENT_FILENAME + " TEXT" +
                ", " + COLUMN_ATTACHMENT_URL + " TEXT" +
                ", " + COLUMN_ATTACHMENT_STREAMABLE + " INTEGER DEFAULT 0" +
                ", " + COLUMN_ATTACHMENT_WEB_STREAMABLE + " INTEGER DEFAULT 0" +
                ", " + COLUMN_ATTACHMENT_DOWNLOADABLE + " INTEGER DEFAULT 0" +
                ", " + COLUMN_ATTACHMENT_ALLOW_MP3_DOWNLOAD + " INTEGER DEFAULT 0" +
                ", " + COLUMN_ATTACHMENT_CONTENT_TYPE + " TEXT" +
                ", " + COLUMN_ATTACHMENT_SECURE_LINK + " TEXT" +
                ", " + COLUMN_ATTACHMENT_SIZE + " INTEGER" +
                ", " + COLUMN_ATTACHMENT_COMMA_SEPARATED_ATTACHMENT_TYPE_IDS + " TEXT" +
                ", " + COLUMN_ATTACHMENT_REMOTE_LINK + " TEXT" +
                ", " + COLUMN_ATTACHMENT_EXPIRES_AT + " TEXT" +
                ", " + COLUMN_ATTACHMENT_PART_IMAGE_URL + " TEXT" +
                ", " + COLUMN_ATTACHMENT_API_LINK + " TEXT" +
                ", " + COLUMN_ATTACHMENT_HAS_PREVIEW + " INTEGER DEFAULT 0" +
                ", " + COLUMN_SEQUENCE + " INTEGER DEFAULT 0" +
                ", " + COLUMN_SECTION_SEQUENCE + " INTEGER DEFAULT 0" +
                ", " + COLUMN_LOOP_START + " INTEGER DEFAULT -1" +
                ", " + COLUMN_LOOP_END + " INTEGER DEFAULT -1" +
                ", " + COLUMN_SKIP + " INTEGER DEFAULT 0" +
                ", " + COLUMN_DELETED_IND + " TEXT DEFAULT 'N'" +
                ", " + COLUMN_ATTACHMENT_UPDATED_AT + " TEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx1 ON " + TABLE_AUDIO_PLAYLIST_ITEMS + "(" + BaseColumns._ID + ")");
        // Composite index led by playlist_id then playlist_owner_id, usable for lookups that
        // filter on playlist_id alone or on both columns together.
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx2 ON " + TABLE_AUDIO_PLAYLIST_ITEMS + "(" + COLUMN_PLAYLIST_ID + "," + COLUMN_PLAYLIST_OWNER_ID + ")");
        // Adds playlist_section_id between playlist id and owner id, for lookups that filter on a
        // single section of a playlist.
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx3 ON " + TABLE_AUDIO_PLAYLIST_ITEMS + "(" + COLUMN_PLAYLIST_ID + "," + COLUMN_PLAYLIST_SECTION_ID + "," + COLUMN_PLAYLIST_OWNER_ID + ")");
        // Led by playlist_owner_id then attachment_id, for finding rows of one owner that refer to
        // a given attachment.
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx4 ON " + TABLE_AUDIO_PLAYLIST_ITEMS + "(" + COLUMN_PLAYLIST_OWNER_ID + "," + COLUMN_ATTACHMENT_ID + ")");
    }

    /**
     * Databases older than 80 have the table dropped; the database helper's onCreate then makes it
     * with the current schema. Others run each later block older than its version.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            // Indexes are dropped before the table, each with IF EXISTS, so a database that lacks
            // some of them still upgrades without error.
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx4");
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx3");
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx2");
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx1");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO_PLAYLIST_ITEMS);
        } else if (oldVersion < 83) {
            // The else keeps this block from running on databases below 80, whose table has just
            // been dropped; for example, version 81 gets the ALTER, which leaves existing rows
            // with NULL in attachment_updated_at, while version 83 and later run nothing.
            for (String stmt : MIGRATION_TO_VERSION_83_STATEMENTS) db.execSQL(stmt);
        }
    }

}
