/*
 * Defines the attachment_pages schema and the column list the data helper reads and writes by
 * position, from index 1 for attachment_id to index 8 for offset_y.
 */
package com.elrinix.musicstand.persistence.attachmentpages;

import android.database.sqlite.SQLiteDatabase;

public class AttachmentPagesTable {

	public static String[] columns = new String[] {"_id",
			"attachment_id", "page", "width", "height", "zoomed_width", "zoomed_height", "offset_x", "offset_y" };

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS attachment_pages( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"attachment_id TEXT, " +
				"page INTEGER, " +
				"width INTEGER, " +
				"height INTEGER, " +
				"zoomed_width INTEGER, " +
				"zoomed_height INTEGER, " +
				"offset_x REAL, " +
				"offset_y REAL);");
		// Speeds up lookups that filter on attachment_id, which every query in the data helper
		// does.
		database.execSQL("CREATE INDEX IF NOT EXISTS attachment_pages_idx1 ON attachment_pages(attachment_id)");
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// At version 0 or below, the table and its index are dropped, and the onCreate that the
		// open helper runs afterwards rebuilds them empty.
		if (oldVersion <= 0) {
			database.execSQL("DROP INDEX IF EXISTS attachment_pages_idx1");
			database.execSQL("DROP TABLE IF EXISTS attachment_pages");
		} else {
			// Makes sure the table exists, moves it aside as temp, and creates a fresh one. The
			// rows are then copied back by position with SELECT *, so temp must have the same
			// number and order of columns.
			onCreate(database);
			database.execSQL("ALTER TABLE attachment_pages RENAME TO temp;");
			onCreate(database);

			database.execSQL("INSERT into attachment_pages SELECT * FROM temp;");
			database.execSQL("DROP TABLE temp;");
		}
	}



}
