/*
 * Checks that opening a plan fills the plan screen, stores its PDFs and keeps it for offline use,
 * and that paging between plans and refreshing work. planScreen is the expected text of
 * mainContainer from top to bottom. The offline part clears the active network, broadcasts the
 * change, then opens the saved plan and counts server requests before and after to show it came
 * from the device.
 */
package com.elrinix.musicstand.plans.plandetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.plans.PlanScreensTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Opening a plan from the side menu: its items as the plan screen lists them, its PDFs in the
 * app's storage, the plan kept for offline use, moving between plans and refreshing.
 */
public class PlanDetailTest extends PlanScreensTest {

    /**
     * Header row, then each item's name, key, length and extras in screen order, ending with the
     * add-song row.
     */
    private List<String> planScreen() {
        return List.of("Previous", attribute("Plan", PLAN, "dates"), "Next", "Pre-Service", "Amazing Grace", "G", "4:00",
                "Lead Sheet", "Welcome", "3:00", "Greeting and announcements", "Be Thou My Vision", "D", "5:00", "Add song");
    }

    @Test
    public void planShowsItsItemsDownloadsItsPdfsAndIsSavedForOffline() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        assertShows(planScreen(), R.id.mainContainer);
        assertEquals("Sunday Morning", activity.getSupportActionBar().getTitle());
        // The attachment with id 7001 is stored as ms_7001.pdf in the attachment directory and
        // must match the server's bytes exactly.
        assertArrayEquals(server.file("/files/attachments/7001/Amazing%20Grace.pdf"),
                Files.readAllBytes(new File(PDFUtils.getInstance().getAttachmentStorageDir(context), "ms_7001.pdf").toPath()));

        // offline, the side menu keeps only the saved plans, and the plan opens from the device
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the sticky connectivity broadcast is how Robolectric makes
        // the app see that it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        openSideMenu();
        assertShows(List.of("Saved plans", attribute("Plan", PLAN, "short_dates"), "Sunday Morning"), R.id.side_menu_plans_container);
        int requests = server.requests().size();
        tap(attribute("Plan", PLAN, "short_dates"));
        awaitPlanWork();
        assertShows(planScreen(), R.id.mainContainer);
        // An unchanged request count proves the plan was read from storage and not fetched.
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void nextAndPreviousMoveBetweenPlansAndRefreshFetchesAgain() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        tap("Next");
        awaitPlanWork();
        // The next plan has no Next link and a single song, which shows a different plan loaded.
        assertShows(List.of("Previous", attribute("Plan", 4003, "dates"), "Amazing Grace", "A", "4:00", "Add song"), R.id.mainContainer);
        tap("Previous");
        awaitPlanWork();
        assertShows(planScreen(), R.id.mainContainer);

        // Counting fetches of this plan's items before refreshing makes the check exact: the
        // refresh must add exactly one.
        int fetches = server.requestCount("/services/v2/service_types/3101/plans/4002/items");
        chooseMenuItem(R.id.plan_detail_refresh);
        awaitPlanWork();
        assertEquals(fetches + 1, server.requestCount("/services/v2/service_types/3101/plans/4002/items"));
    }
}
