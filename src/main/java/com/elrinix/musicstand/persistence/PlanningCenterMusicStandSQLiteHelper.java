/*
 * Owns the app's single SQLite database file through one process-wide helper returned by
 * getInstance. Every getReadableDatabase or getWritableDatabase call increments a shared counter,
 * and close decrements it, so the real connection closes only when closes catch up with opens.
 * Creation runs each table's schema setup. An upgrade hands the old and new versions to each table
 * and then runs onCreate again. Writable connections switch on foreign-key enforcement each time
 * they open.
 */
package com.elrinix.musicstand.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesTable;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettingsTable;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesTable;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesTable;

import java.util.concurrent.atomic.AtomicInteger;

public class PlanningCenterMusicStandSQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "PlanningCenterMusicStandSQLiteHelper";
	private static PlanningCenterMusicStandSQLiteHelper mInstance = null;
	private static final AtomicInteger openCounter = new AtomicInteger();

	private static final String DATABASE_NAME = "planningcentermusicstand.db";
	/**
	 * When this is higher than the stored version, SQLiteOpenHelper calls onUpgrade on the next
	 * open with both numbers.
	 */
	private static final int DATABASE_VERSION = 2;

	private PlanningCenterMusicStandSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized PlanningCenterMusicStandSQLiteHelper getInstance(Context ctx) {

		if (mInstance == null) {
			// Keeps the application context, so the singleton does not hold on to whichever
			// activity or service asked first.
			mInstance = new PlanningCenterMusicStandSQLiteHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Closes the shared connection only once every opener has released it.
	 */
	@Override
	public synchronized void close() {
		// Example: two helpers open, so the count is 2; the first close drops it to 1 and leaves
		// the connection open; the second reaches 0 and closes it.
		if(openCounter.decrementAndGet() == 0) {
			super.close();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		openCounter.incrementAndGet();
		return super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		openCounter.incrementAndGet();
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		PdfAttachmentPagesTable.onCreate(database);
		AttachmentPagesTable.onCreate(database);
		TransposableAttachmentKeyOverridesTable.onCreate(database);
		MetronomeSettingsTable.onCreate(database);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		MetronomeSettingsTable.onUpgrade(database, oldVersion, newVersion);
		TransposableAttachmentKeyOverridesTable.onUpgrade(database, oldVersion, newVersion);
		AttachmentPagesTable.onUpgrade(database, oldVersion, newVersion);
		PdfAttachmentPagesTable.onUpgrade(database, oldVersion, newVersion);
		// For attachment_pages, creation uses IF NOT EXISTS, so a table its onUpgrade kept is left
		// as is and a dropped one is rebuilt empty.
		onCreate(database);
	}


}
