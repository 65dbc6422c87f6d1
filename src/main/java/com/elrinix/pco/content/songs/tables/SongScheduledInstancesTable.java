/*
 * Defines the song_scheduled_instances table, which records where a song was scheduled: service
 * type, plan and dates, arrangement and key. It is dropped on upgrades from versions before 80.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class SongScheduledInstancesTable {

    /**
     * Names follow the CREATE TABLE column order.
     */
    public static String[] columns = {
            "_id",
            "id",
            "song_id",
            "service_type_id",
            "service_type",
            "plan_id",
            "plan_dates",
            "arrangement_id",
            "arrangement_name",
            "key_id",
            "key_name",
            "order_index",
            "deleted_ind" };

    public static void onCreate(SQLiteDatabase db) {
        // There are no foreign keys here, so these rows are not removed by cascade when a song is
        // deleted. Arrangement and key names are stored next to their ids. order_index defaults to
        // 0 when an insert omits it.
        db.execSQL("CREATE TABLE song_scheduled_instances( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, song_id INTEGER, service_type_id INTEGER, service_type TEXT, plan_id INTEGER, plan_dates TEXT, arrangement_id INTEGER, arrangement_name TEXT, key_id INTEGER, key_name TEXT, order_index INTEGER DEFAULT 0, deleted_ind TEXT);");
        // Serves lookups of all scheduled instances for one song.
        db.execSQL("CREATE INDEX song_scheduled_instances_idx1 ON song_scheduled_instances(song_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS song_scheduled_instances_idx1");
            db.execSQL("DROP TABLE IF EXISTS song_scheduled_instances");
        }
    }
    
}
