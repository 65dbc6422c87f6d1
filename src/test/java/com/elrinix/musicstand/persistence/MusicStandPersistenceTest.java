/*
 * Exercises three SQLite data helpers from the shared factory against a Robolectric app: metronome
 * settings keyed by four numbers, per-page records of a PDF attachment, and a transposed key per
 * attachment. Each test saves, reads back and, where the helper allows, deletes. The tests check
 * that a repeated save replaces rather than adds, and that a key with nothing saved reads as null
 * or as an empty list. After each test the helper's static database instance is cleared, so the
 * next test's new app opens its own database.
 */
package com.elrinix.musicstand.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrinix.musicstand.persistence.metronome.MetronomeSettings;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPage;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverride;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The music stand's own SQLite helpers, from MusicStandDataHelperFactory as the app gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStandPersistenceTest {

    /**
     * The Robolectric application, which every helper call is given so it can reach the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same factory the app uses, so the helpers under test are the app's own.
     */
    private final MusicStandDataHelperFactory factory = MusicStandDataHelperFactory.getInstance();

    @After
    public void forgetDatabase() {
        // Each test has a new app and data directory; the shared helper must not keep the old one.
        ReflectionHelpers.setStaticField(PlanningCenterMusicStandSQLiteHelper.class, "mInstance", null);
    }

    @Test
    public void metronomeSettingsAreKeptPerArrangementUntilDeleted() {
        MetronomeSettingsDataHelper metronome = factory.createMetronomeSettingsDataHelper();

        // Both saves use the same four numbers, so the second must replace the first: the read
        // below gets 84 and 6/8, not 72 and 4/4.
        metronome.saveMetronomeSettings(3, 55, 900, 901, settings(72f, "4/4"), context);
        metronome.saveMetronomeSettings(3, 55, 900, 901, settings(84f, "6/8"), context);

        MetronomeSettings saved = metronome.getMetronomeSettings(3, 55, 900, 901, context);
        assertEquals(84f, saved.getBpm(), 0f);
        assertEquals("6/8", saved.getMeter());
        // This key differs only in its last number, 902, so it is a separate key with nothing
        // saved.
        assertNull(metronome.getMetronomeSettings(3, 55, 900, 902, context));

        // Deleting removes that key's settings, and a later read gives null rather than a default.
        metronome.deleteMetronomeSettings(3, 55, 900, 901, context);
        assertNull(metronome.getMetronomeSettings(3, 55, 900, 901, context));
    }

    /**
     * Saved as the PDF converter saves a document's pages, then saved again after the file
     * changed: the pages come back in page order, once each, with the latest orientation.
     */
    @Test
    public void pdfAttachmentPagesComeBackInPageOrder() {
        PdfAttachmentPagesDataHelper pages = factory.createPdfAttachmentPagesDataHelper();

        // The second save of the same three pages for a1 must replace the first, so 3 rows come
        // back, not 6, and page 2 takes the landscape value of the second save.
        pages.savePdfAttachmentPages(pages("a1", false), "a1", context);
        pages.savePdfAttachmentPages(pages("a1", true), "a1", context);

        List<PdfAttachmentPage> saved = pages.getPdfAttachmentPages("a1", context);
        assertEquals(3, saved.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, saved.get(i).getPage());
            assertEquals("a1_" + (i + 1) + ".png", saved.get(i).getBitmapFilename());
        }
        assertTrue(pages.getPdfAttachmentPage("a1", 2, context).isLandscape());
        assertFalse(pages.getPdfAttachmentPage("a1", 3, context).isLandscape());
        // An attachment with no saved pages gives an empty list, not null.
        assertEquals(0, pages.getPdfAttachmentPages("a2", context).size());
    }

    @Test
    public void transposableKeyOverrideIsKeptUntilDeletedAndRevivedBySavingAgain() {
        TransposableAttachmentKeyOverridesDataHelper overrides =
                factory.createTransposableAttachmentKeyOverridesDataHelper();

        overrides.saveTransposableAttachmentKeyOverride(override("a1", "D"), context);
        assertEquals("D", overrides.getTransposableAttachmentKeyOverride("a1", context).getOverrideValue());

        // After the delete the read is null, so the override is gone and not merely blanked.
        overrides.deleteTransposableAttachmentKeyOverride("a1", context);
        assertNull(overrides.getTransposableAttachmentKeyOverride("a1", context));

        // Saving the same attachment id again after the delete must store the new value Eb.
        overrides.saveTransposableAttachmentKeyOverride(override("a1", "Eb"), context);
        assertEquals("Eb", overrides.getTransposableAttachmentKeyOverride("a1", context).getOverrideValue());
    }

    private static MetronomeSettings settings(float bpm, String meter) {
        MetronomeSettings settings = new MetronomeSettings();
        settings.setBpm(bpm);
        settings.setMeter(meter);
        return settings;
    }

    /**
     * Three pages; only page 2 is landscape, and only when secondIsLandscape is set.
     */
    private static List<PdfAttachmentPage> pages(String attachmentId, boolean secondIsLandscape) {
        List<PdfAttachmentPage> pages = new ArrayList<>();
        for (int page = 1; page <= 3; page++) {
            PdfAttachmentPage pdfPage = new PdfAttachmentPage();
            pdfPage.setAttachmentId(attachmentId);
            pdfPage.setPage(page);
            pdfPage.setBitmapFilename(attachmentId + "_" + page + ".png");
            // Only page 2 can be landscape, so pages 1 and 3 show that the flag is kept per page.
            pdfPage.setLandscape(page == 2 && secondIsLandscape);
            pages.add(pdfPage);
        }
        return pages;
    }

    private static TransposableAttachmentKeyOverride override(String attachmentId, String value) {
        TransposableAttachmentKeyOverride override = new TransposableAttachmentKeyOverride();
        override.setAttachmentId(attachmentId);
        override.setOverrideValue(value);
        return override;
    }
}
