/*
 * Gives SQLite-backed helpers a shared connection: open stores a readable or writable database
 * from the app-wide open helper in the database field, and the transaction wrappers act on
 * whatever connection that field holds.
 */
package com.elrinix.musicstand.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseSQLiteDataHelper {

	protected SQLiteDatabase database;

	protected void beginTransaction() {
		database.beginTransaction();
	}

	protected void close(Context context) {
		// Goes through the shared helper, whose close only releases the connection once every
		// earlier open has been matched by a close.
		PlanningCenterMusicStandSQLiteHelper.getInstance(context).close();
	}

	protected void endTransaction() {
		database.endTransaction();
	}

	protected void open(Context context, boolean readWriteMode) {

		if (readWriteMode) {
			database = PlanningCenterMusicStandSQLiteHelper.getInstance(context).getWritableDatabase();
		} else {
			database = PlanningCenterMusicStandSQLiteHelper.getInstance(context).getReadableDatabase();
		}

	}

	protected void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}


}
