package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * The people_properties table is no longer created; upgrades only drop it.
 */
@Deprecated
public class PersonPropertiesTable {

    public static void onCreate(SQLiteDatabase database) {
    }

    /**
     * This runs on every upgrade whatever oldVersion is. The class keeps no column list.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS people_properties_idx1");
        database.execSQL("DROP TABLE IF EXISTS people_properties");
    }

}
