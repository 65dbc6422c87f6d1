/*
 * Tests the three settings screens that manage stored data: downloaded PDFs, downloaded audio and
 * saved plans. Before each test, storage is mounted, the app is initialised and the plan's
 * attachment records are fetched, then background work is awaited. Each test fills the store the
 * way the app does, opens the screen by its settings title and waits until the list shows the
 * expected number of rows. Tapping a row starts selection, Delete in the action mode asks for
 * confirmation, and once confirmed the list reloads one row shorter. The delete-all menu item then
 * empties the list, and the test checks what is left on disk or in the database.
 */
package com.elrinix.musicstand.settings;

import static com.elrinix.musicstand.settings.SettingsScreens.confirm;
import static com.elrinix.musicstand.settings.SettingsScreens.openFromSettings;
import static com.elrinix.musicstand.settings.SettingsScreens.pressActionModeItem;
import static com.elrinix.musicstand.settings.SettingsScreens.rows;
import static com.elrinix.musicstand.settings.SettingsScreens.tap;
import static com.elrinix.musicstand.settings.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.services.Downloader;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.SavedPlansDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.media.AudioPlayListItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import i.a.d.OAuth20Token;

/**
 * The settings screens for what the app keeps on the device (downloaded PDFs, downloaded audio,
 * saved plans), filled the way the app fills them from the stand-in server: each lists its
 * entries, deletes the selected ones and clears all.
 */
public class StoredDataScreensTest extends StandInServerTest {

    /**
     * This helper reads back the fetched attachments and whether each one is marked downloaded.
     */
    private final AttachmentsDataHelper attachments = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();

    @Before
    public void signInAndFetchThePlan() throws Exception {
        // the host's part: a device's external storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage must be mounted before the app initialises.
        initializeApp();
        // Fetches the plan's attachment records, so that attachments 7001 and 7006 can be looked
        // up in the tests.
        apiServiceHelper.getPlanAttachmentInfo(context, PLAN, SERVICE_TYPE, ORGANIZATION, true);
        // The fetch completes on a background thread; it must finish before a test reads the
        // attachments.
        awaitBackgroundWork();
    }

    @Test
    public void downloadedPdfsAreListedWithTheirSizesAndDeleted() throws Exception {
        // the plan's chart and order of service, downloaded as the plan screen downloads them
        for (String id : new String[]{"7001", "7006"}) {
            // run() is called on the test thread, so each file is written before the loop moves
            // on.
            new Downloader(attachments.getAttachment(id, context), context, false).run();
        }
        File dir = PDFUtils.getInstance().getAttachmentStorageDir(context);
        // Downloaded PDFs are stored as "ms_" plus the attachment id plus ".pdf".
        File chart = new File(dir, "ms_7001.pdf"), order = new File(dir, "ms_7006.pdf");
        assertTrue(chart.exists() && order.exists());

        CachedPdfFilesFragment screen = openFromSettings("Downloaded PDFs");
        // Waits for the list's loader to show both downloads before reading any rows.
        ListView list = rows(screen, 2);
        assertEquals("Amazing Grace.pdf", text(list, 0, R.id.filename));
        // The size is in whole kilobytes from integer division; for example, 5,000 bytes shows "4
        // KB".
        assertEquals((chart.length() / 1024) + " KB", text(list, 0, R.id.file_size));
        assertEquals("Order of Service.pdf", text(list, 1, R.id.filename));
        // The download date shown is today's date, formatted to the day.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(list, 1, R.id.downloaded_date));
        assertEquals("Downloaded PDFs (0 MB)", ((AppCompatActivity) screen.requireActivity()).getSupportActionBar().getTitle());

        // Tapping a row starts the selection action mode with that row selected.
        tap(list, 0);
        pressActionModeItem(screen.requireActivity(), "Delete");
        confirm(context.getString(R.string.settings_delete_selected_pdfs_dialog_title), DialogInterface.BUTTON_POSITIVE);
        // rows waits for the reload after the delete and returns the list view to read from.
        list = rows(screen, 1);
        assertEquals("Order of Service.pdf", text(list, 0, R.id.filename));
        // Deleting removes both the file and the attachment's downloaded flag.
        assertFalse(chart.exists());
        assertFalse(attachments.getAttachmentDownloaded("7001", context));

        shadowOf(screen.requireActivity()).clickMenuItem(R.id.delete_all);
        confirm(context.getString(R.string.settings_delete_downloaded_pdfs_dialog_title), DialogInterface.BUTTON_POSITIVE);
        rows(screen, 0);
        // Delete all leaves the PDF storage directory empty.
        assertEquals(0, dir.list().length);
        assertFalse(attachments.getAttachmentDownloaded("7006", context));
    }

    @Test
    public void downloadedAudioIsListedWithExpiryAndSizeAndRemoved() throws Exception {
        // "download all" in the audio player: each downloadable item of the plan's playlist
        List<AudioPlayListItem> playList = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper()
                .getAudioPlayListItems(PLAN, -1, PlanDataHelperFactory.getInstance().createPlansDataHelper(),
                        OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper(),
                        PlanDataHelperFactory.getInstance().createPlanItemsDataHelper(),
                        SongsDataHelperFactory.getInstance().createArrangementsDataHelper(), context);
        // Only downloadable items are cached; the screen later lists exactly two of them.
        for (AudioPlayListItem item : playList) {
            if (item.isDownloadable()) {
                // Caching runs in the background, so nothing is on disk until the wait below.
                apiServiceHelper.cacheAudioAttachment(context, item.getAttachment());
            }
        }
        // The cached files and their records have to exist before the screen loads its list.
        awaitBackgroundWork();

        CachedAudioFilesFragment screen = openFromSettings("Downloaded audio files");
        ListView list = rows(screen, 2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // Expected expiry dates are counted from this moment and compared only to the day.
        long now = System.currentTimeMillis();
        // a song file keeps the plan's files expiry, a rehearsal mix a week
        assertEquals("Amazing Grace.wav", text(list, 0, R.id.name));
        // A song file expires 90 days from now.
        assertEquals(day.format(new Date(now + TimeUnit.DAYS.toMillis(90))), text(list, 0, R.id.expires_at));
        assertEquals("Be Thou My Vision - Rehearsal.wav", text(list, 1, R.id.name));
        // A rehearsal mix expires 7 days from now.
        assertEquals(day.format(new Date(now + TimeUnit.DAYS.toMillis(7))), text(list, 1, R.id.expires_at));
        // The size shown is the served file's byte length divided by 1024, in whole kilobytes.
        assertEquals(fileLength("7005") / 1024 + " KB", text(list, 1, R.id.file_size));

        tap(list, 0);
        pressActionModeItem(screen.requireActivity(), "Delete");
        confirm(context.getString(R.string.settings_delete_selected_audio_files_dialog_title), DialogInterface.BUTTON_POSITIVE);
        // The delete runs in the background, so the wait comes before the list is checked.
        awaitBackgroundWork();
        list = rows(screen, 1);
        assertEquals("Be Thou My Vision - Rehearsal.wav", text(list, 0, R.id.name));

        shadowOf(screen.requireActivity()).clickMenuItem(R.id.delete_all);
        confirm(context.getString(R.string.settings_delete_audio_files_dialog_title), DialogInterface.BUTTON_POSITIVE);
        awaitBackgroundWork();
        rows(screen, 0);
        // Delete all leaves the audio cache directory empty.
        assertEquals(0, new File(context.getExternalFilesDir(null), "audio_file_cache").list().length);
    }

    @Test
    public void theCurrentPersonsSavedPlansAreListedAndDeleted() throws Exception {
        // Saved plans are stored for each person id, and the screen lists only those of the person
        // signed in.
        SavedPlansDataHelper savedPlans = PlanDataHelperFactory.getInstance().createSavedPlansDataHelper();
        // plans opened on this device, saved as the plan screen's worker saves them: by Nina, who
        // used the device before, then by Maria
        signIn("tok-nina");
        // Saved under person id 2002, before the token changes.
        savedPlans.saveSavedPlan(PLAN, 2002, context);
        signIn("tok-maria");
        // Plan 4003 is fetched so that its saved-plan row has plan data to show.
        apiServiceHelper.getPlan(context, 4003, SERVICE_TYPE, ORGANIZATION, true);
        awaitBackgroundWork();
        // The signed-in person now has two saved plans, so the list shows two rows.
        savedPlans.saveSavedPlan(PLAN, MARIA, context);
        savedPlans.saveSavedPlan(4003, MARIA, context);

        SavedPlansFragment screen = openFromSettings("Saved plans");
        ListView list = rows(screen, 2);
        // The first row shows the plan's title.
        assertEquals("Sunday Morning", text(list, 0, R.id.planListDetailInfo));

        // The second row is the one selected and deleted.
        tap(list, 1);
        pressActionModeItem(screen.requireActivity(), "Delete");
        confirm(context.getString(R.string.settings_delete_selected_saved_plans_dialog_title), DialogInterface.BUTTON_POSITIVE);
        // After the delete, the list reloads with one row.
        rows(screen, 1);

        shadowOf(screen.requireActivity()).clickMenuItem(R.id.delete_all);
        confirm(context.getString(R.string.settings_delete_saved_plans_dialog_title), DialogInterface.BUTTON_POSITIVE);
        // Delete all clears only the signed-in person's saved plans.
        rows(screen, 0);
        // another person's saved plan on the same device stays
        assertEquals(1, savedPlans.getSavedPlans(2002, context).size());
    }

    /**
     * Stores the token with its JSON token response, then initialises the app again so it uses the
     * new person.
     */
    private void signIn(String token) throws Exception {
        accessTokens.set(context, new OAuth20Token(token, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}"));
        initializeApp();
    }

    private long fileLength(String attachmentId) {
        // Reads the attachment's url from the server's resource and returns the byte length of the
        // file served there.
        return server.file(server.resource("Attachment", attachmentId).getAsJsonObject("attributes").get("url").getAsString()).length;
    }
}
