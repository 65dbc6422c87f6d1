/*
 * Reads and writes attachment_pages rows through the connection field inherited from the base
 * helper. Each method opens a connection, queries on attachment_id and page, closes its cursor and
 * calls close once, so the shared open count ends where it started. Saving runs a query first and
 * then either inserts a new row or updates the existing one. The whole save holds one lock, so two
 * saves on this instance cannot both find no row and insert twice.
 */
package com.elrinix.musicstand.persistence.attachmentpages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.musicstand.persistence.BaseSQLiteDataHelper;

public class SQLiteAttachmentPagesDataHelper extends BaseSQLiteDataHelper implements AttachmentPagesDataHelper {


	/**
	 * Makes the check-then-insert in saveAttachmentPage one step for this instance.
	 */
	private final Object attachmentPageAccessLock = new Object();

	/**
	 * Looks up each column by name from AttachmentPagesTable.columns; _id at index 0 is not
	 * copied.
	 */
	private AttachmentPage cursorToAttachmentPage(Cursor cursor) {
		AttachmentPage page = new AttachmentPage();
		page.setAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[1])));
		page.setPage(cursor.getInt(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[2])));
		page.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[3])));
		page.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[4])));
		page.setZoomedWidth(cursor.getInt(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[5])));
		page.setZoomedHeight(cursor.getInt(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[6])));
		page.setOffsetX(cursor.getFloat(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[7])));
		page.setOffsetY(cursor.getFloat(cursor.getColumnIndexOrThrow(AttachmentPagesTable.columns[8])));
		return page;
	}

	@Override
	public AttachmentPage getAttachmentPage(String attachmentId, int page, Context context) {
		open(context, false);
		String whereClause = "attachment_id=? AND page=?";
		// Selection arguments are strings, so the page is passed as its decimal text, for example
		// 3 as "3".
		String[] whereArgs = new String[] {attachmentId, Integer.toString(page)};
		Cursor cursor = database.query("attachment_pages",
				AttachmentPagesTable.columns, whereClause, whereArgs, null, null, null);
		AttachmentPage attachmentPage = null;
		// Returns the first matching row if several match, and null when none do.
		if (cursor.moveToFirst()) {
			attachmentPage = cursorToAttachmentPage(cursor);
		}
		cursor.close();
		close(context);
		return attachmentPage;
	}

	@Override
	public void saveAttachmentPage(String attachmentId, int page, int width, int height, int zoomedWidth, int zoomedHeight, float offsetX, float offsetY, boolean updateImage,
								   Context context) {
		// Insert the page if it is not stored yet; otherwise update its dimensions unless updateImage is set.
		synchronized (attachmentPageAccessLock) {
			// The writable open adds one to the shared count, and the close(context) below removes
			// it.
			open(context, true);
			String whereClause = "attachment_id=? AND page=?";
			String[] whereArgs = new String[]{attachmentId, Integer.toString(page)};
			Cursor cursor = database.query("attachment_pages",
					AttachmentPagesTable.columns, whereClause, whereArgs
					, null, null, null);
			// No stored row for this attachment and page, so every field is inserted.
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put(AttachmentPagesTable.columns[1], attachmentId);
				values.put(AttachmentPagesTable.columns[2], page);
				values.put(AttachmentPagesTable.columns[3], width);
				values.put(AttachmentPagesTable.columns[4], height);
				values.put(AttachmentPagesTable.columns[5], zoomedWidth);
				values.put(AttachmentPagesTable.columns[6], zoomedHeight);
				values.put(AttachmentPagesTable.columns[7], offsetX);
				values.put(AttachmentPagesTable.columns[8], offsetY);
				database.insert("attachment_pages", null, values);
			} else if (!updateImage) {
				// Page already stored: save the new dimensions and offsets
				ContentValues values = new ContentValues();
				values.put(AttachmentPagesTable.columns[3], width);
				values.put(AttachmentPagesTable.columns[4], height);
				values.put(AttachmentPagesTable.columns[5], zoomedWidth);
				values.put(AttachmentPagesTable.columns[6], zoomedHeight);
				values.put(AttachmentPagesTable.columns[7], offsetX);
				values.put(AttachmentPagesTable.columns[8], offsetY);
				// Changes every row that matches both attachment and page, and leaves
				// attachment_id and page as they were.
				database.update("attachment_pages", values, whereClause, whereArgs);
			}
			// All three paths reach this point, including the one where updateImage is true, a row
			// exists and nothing is written.
			cursor.close();
			close(context);
		}
	}

}
