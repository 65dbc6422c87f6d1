/*
 * Defines the SQLite schema for the medias table: column name constants, a projection array, a
 * CREATE statement with three indexes, and an upgrade step. Each row carries a server-side id held
 * unique, an owning organization that is referenced with cascading delete, and descriptive text
 * fields plus a text deleted indicator. onUpgrade only drops the table and its indexes for
 * databases older than version 80.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MediasTable {

    public static final String TABLE_MEDIAS = "medias";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ORGANIZATION_ID = "organization_id";
    public static final String COLUMN_LAST_SCHEDULED_ID = "last_scheduled_id";
    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_MEDIA_TYPE_NAME = "media_type_name";
    public static final String COLUMN_THEMES = "themes";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_NOTES = "notes";
    public static final String COLUMN_CREATOR = "creator";
    public static final String COLUMN_PREVIEW_URL = "preview_url";
    public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
    public static final String COLUMN_FORMATTED_LENGTH = "formatted_length";
    public static final String COLUMN_LAST_SCHEDULED_DATES = "last_scheduled_dates";

    public static final String COLUMN_DELETED_IND = "deleted_ind";

    /**
     * Projection of all columns by name, _ID first, matching the order of the CREATE statement.
     */
    public static String[] columns = {BaseColumns._ID, COLUMN_ID, COLUMN_ORGANIZATION_ID, COLUMN_LAST_SCHEDULED_ID, COLUMN_MEDIA_TYPE,
            COLUMN_MEDIA_TYPE_NAME, COLUMN_THEMES, COLUMN_IMAGE_URL,  COLUMN_LENGTH, COLUMN_TITLE, COLUMN_NOTES,
            COLUMN_CREATOR, COLUMN_PREVIEW_URL, COLUMN_THUMBNAIL_URL, COLUMN_FORMATTED_LENGTH, COLUMN_LAST_SCHEDULED_DATES, COLUMN_DELETED_IND};

    public static void onCreate(SQLiteDatabase db) {
        // Unlike the other tables there is no IF NOT EXISTS, so calling this on a database that
        // already has the medias table throws an SQLiteException.
        db.execSQL(
                "CREATE TABLE " + TABLE_MEDIAS
                        + "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ", " + COLUMN_ID + " INTEGER UNIQUE"
                        + ", " + COLUMN_ORGANIZATION_ID + " INTEGER REFERENCES organizations(id) ON DELETE CASCADE"
                        + ", " + COLUMN_LAST_SCHEDULED_ID + " INTEGER"
                        + ", " + COLUMN_MEDIA_TYPE + " TEXT"
                        + ", " + COLUMN_MEDIA_TYPE_NAME + " TEXT"
                        + ", " + COLUMN_THEMES + " TEXT"
                        + ", " + COLUMN_IMAGE_URL + " TEXT"
                        + ", " + COLUMN_LENGTH + " INTEGER"
                        + ", " + COLUMN_TITLE + " TEXT"
                        + ", " + COLUMN_NOTES + " TEXT"
                        + ", " + COLUMN_CREATOR + " TEXT"
                        + ", " + COLUMN_PREVIEW_URL + " TEXT"
                        + ", " + COLUMN_THUMBNAIL_URL + " TEXT"
                        + ", " + COLUMN_FORMATTED_LENGTH + " TEXT"
                        + ", " + COLUMN_LAST_SCHEDULED_DATES + " TEXT"
                        + ", " + COLUMN_DELETED_IND + " TEXT DEFAULT 'N'"
                        + ");"
        );

        // Index names are built from the table name, giving medias_idx1 to medias_idx3, the same
        // names onUpgrade drops.
        db.execSQL("CREATE INDEX " + TABLE_MEDIAS + "_idx1 ON " + TABLE_MEDIAS + "(" + COLUMN_ID + ")");
        db.execSQL("CREATE INDEX " + TABLE_MEDIAS + "_idx2 ON " + TABLE_MEDIAS + "(" + COLUMN_ORGANIZATION_ID + ", " + COLUMN_ID + ")");
        // Serves queries that filter one organization's rows by media_type.
        db.execSQL("CREATE INDEX " + TABLE_MEDIAS + "_idx3 ON " + TABLE_MEDIAS + "(" + COLUMN_ORGANIZATION_ID + ", " + COLUMN_MEDIA_TYPE + ")");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the indexes first, each with IF EXISTS, keeps the upgrade from failing on a
        // database where some are absent.
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS medias_idx3");
            db.execSQL("DROP INDEX IF EXISTS medias_idx2");
            db.execSQL("DROP INDEX IF EXISTS medias_idx1");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIAS);
        }
    }
}
