/*
 * Hands out one shared instance of each persistence helper, building it on first request and
 * returning the same object on every later call. Four of the five are SQLite-backed and the
 * current-values helper uses SharedPreferences. Each create method checks and assigns its field
 * under that helper's own lock, so two threads asking at once still get a single instance. The
 * factory itself is a singleton held by a nested holder class, so it is built only when
 * getInstance is first called.
 */
package com.elrinix.musicstand.persistence;

import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.attachmentpages.SQLiteAttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.currentvalues.SharedPreferencesCurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.musicstand.persistence.metronome.SQLiteMetronomeSettingsDataHelper;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.pdfattachmentpages.SQLitePdfAttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.SQLiteTransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;

public class MusicStandDataHelperFactory {


	private AttachmentPagesDataHelper attachmentPagesDataHelper;
	private CurrentValuesDataHelper currentValuesDataHelper;
	private MetronomeSettingsDataHelper metronomeSettingsDataHelper;
	private PdfAttachmentPagesDataHelper pdfAttachmentPagesDataHelper;
	private TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper;

	/**
	 * One lock per helper, so building one helper never waits on another helper's creation.
	 */
	private final Object attachmentPagesDataHelperLock = new Object();
	private final Object pdfAttachmentPagesDataHelperLock = new Object();
	private final Object transposableAttachmentKeyOverridesDataHelperLock = new Object();
	private final Object currentValuesDataHelperLock = new Object();
	private final Object metronomeSettingsDataHelperLock = new Object();


	/**
	 * Lazily initialized singleton holder.
	 */
	private static class MusicStandDataHelperFactoryHolder {
		/**
		 * The JVM initializes this when the holder class is first used, and class initialization
		 * is thread-safe, so getInstance needs no lock of its own.
		 */
		private static MusicStandDataHelperFactory uniqueInstance = new MusicStandDataHelperFactory();
		static MusicStandDataHelperFactory getInstance() {
			return uniqueInstance;
		}
	}

	public static final MusicStandDataHelperFactory getInstance() {
		return MusicStandDataHelperFactoryHolder.getInstance();
	}

	/**
	 * Despite the create name, this returns the same SQLiteAttachmentPagesDataHelper every time;
	 * the null check inside the lock stops two racing callers from each building one.
	 */
	public AttachmentPagesDataHelper createAttachmentPagesDataHelper() {
		synchronized (attachmentPagesDataHelperLock) {
			if (attachmentPagesDataHelper == null) {
				attachmentPagesDataHelper = new SQLiteAttachmentPagesDataHelper();
			}
		}
		return attachmentPagesDataHelper;
	}

	/**
	 * The only helper here backed by SharedPreferences rather than SQLite.
	 */
	public CurrentValuesDataHelper createCurrentValuesDataHelper() {
		synchronized (currentValuesDataHelperLock) {
			if (currentValuesDataHelper == null) {
				currentValuesDataHelper = new SharedPreferencesCurrentValuesDataHelper();
			}
		}
		return currentValuesDataHelper;
	}

	public MetronomeSettingsDataHelper createMetronomeSettingsDataHelper() {
		synchronized (metronomeSettingsDataHelperLock) {
			if (metronomeSettingsDataHelper == null) {
				metronomeSettingsDataHelper = new SQLiteMetronomeSettingsDataHelper();
			}
		}
		return metronomeSettingsDataHelper;
	}

	public PdfAttachmentPagesDataHelper createPdfAttachmentPagesDataHelper() {
		synchronized (pdfAttachmentPagesDataHelperLock) {
			if (pdfAttachmentPagesDataHelper == null) {
				pdfAttachmentPagesDataHelper = new SQLitePdfAttachmentPagesDataHelper();
			}
		}
		return pdfAttachmentPagesDataHelper;
	}

	public TransposableAttachmentKeyOverridesDataHelper createTransposableAttachmentKeyOverridesDataHelper() {
		synchronized (transposableAttachmentKeyOverridesDataHelperLock) {
			if (transposableAttachmentKeyOverridesDataHelper == null) {
				transposableAttachmentKeyOverridesDataHelper = new SQLiteTransposableAttachmentKeyOverridesDataHelper();
			}
		}
		return transposableAttachmentKeyOverridesDataHelper;
	}

	/**
	 * Private so the holder's instance is the only one that can exist.
	 */
	private MusicStandDataHelperFactory() {
	}
}
