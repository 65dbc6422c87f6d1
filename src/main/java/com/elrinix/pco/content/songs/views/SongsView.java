/*
 * Defines a SQLite view, songs_view, over the songs table. For each organization it shows only the
 * songs picked by that organization's active filter, or every song of that organization when no
 * active filter exists. The columns array gives the view's column names in the same order as the
 * SELECT. onCreate builds the view. onUpgrade only drops it, so a caller must run onCreate
 * afterwards to get it back.
 */
package com.elrinix.pco.content.songs.views;

import android.database.sqlite.SQLiteDatabase;

public class SongsView {

    /**
     * Mirrors the aliases in the SELECT below, one for one and in the same order, so adding or
     * renaming a view column means editing both places.
     */
    public static String[] columns = {
            "_id",
            "id",
            "organization_id",
            "created_by_id",
            "themes",
            "author",
            "created_at",
            "last_plan_id",
            "updated_by_id",
            "title",
            "notes",
            "admin",
            "streamable",
            "updated_at",
            "hidden",
            "ccli_id",
            "copyright",
            "last_scheduled_at",
            "last_scheduled_at_order_index",
            "last_scheduled_short_dates",
            "deleted_ind"
    };

    public static void onCreate(SQLiteDatabase db) {
        // A song passes if filtered_songs has a live ('N') row with the same organization_id and
        // id, or if its organization has no live songs_filters row. For example, if organization 5
        // has a live filter, only its songs listed live in filtered_songs appear. If organization
        // 7 has none, all of its songs appear. The songs row's own deleted_ind is passed through
        // as a column and is not used in the WHERE clause.
        db.execSQL("CREATE VIEW IF NOT EXISTS songs_view AS SELECT "
                + "songs._id AS _id, "
                + "songs.id AS id, "
                + "songs.organization_id AS organization_id, "
                + "songs.created_by_id AS created_by_id, "
                + "songs.themes AS themes, "
                + "songs.author AS author, "
                + "songs.created_at AS created_at, "
                + "songs.last_plan_id AS last_plan_id, "
                + "songs.updated_by_id AS updated_by_id, "
                + "songs.title AS title, "
                + "songs.notes AS notes, "
                + "songs.admin AS admin, "
                + "songs.streamable AS streamable, "
                + "songs.updated_at AS updated_at, "
                + "songs.hidden AS hidden, "
                + "songs.ccli_id AS ccli_id, "
                + "songs.copyright AS copyright, "
                + "songs.last_scheduled_at AS last_scheduled_at, "
                + "songs.last_scheduled_at_order_index AS last_scheduled_at_order_index, "
                + "songs.last_scheduled_short_dates AS last_scheduled_short_dates, "
                + "songs.deleted_ind AS deleted_ind"
                + " FROM songs WHERE"
                    + " EXISTS(SELECT 1 FROM filtered_songs WHERE "
                                + "songs.organization_id=filtered_songs.organization_id AND "
                                + "songs.id=filtered_songs.id AND "
                                + "filtered_songs.deleted_ind='N')"
                    + " OR NOT EXISTS(SELECT 1 FROM songs_filters WHERE "
                                + "songs.organization_id=songs_filters.organization_id AND "
                                + "songs_filters.deleted_ind='N');");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the view and leaves it missing; the caller must call onCreate to restore it.
        db.execSQL("DROP VIEW IF EXISTS songs_view");
    }

}
