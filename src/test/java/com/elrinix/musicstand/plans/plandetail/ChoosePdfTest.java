/*
 * Opens the plan, taps the PDF name on Amazing Grace's row to open its chooser, and picks the
 * first PDF. The choice is then checked in three places: the local plan item, the server's item
 * relationship and the downloaded file.
 */
package com.elrinix.musicstand.plans.plandetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.plans.PlanScreensTest;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;

import org.junit.Test;

import java.io.File;
import java.util.List;

/**
 * Choosing which of an item's PDFs the plan shows: the chooser lists the item's PDFs, and the
 * choice is stored on the device and on the server, downloaded and shown on the item's row.
 */
public class ChoosePdfTest extends PlanScreensTest {

    @Test
    public void chosenPdfIsSavedDownloadedAndShown() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        tap("Lead Sheet");
        frames(10);
        awaitBackgroundWork();
        frames(10);
        // The chooser is the latest popup window Robolectric has recorded, and its content view is
        // the list of the item's PDFs.
        ListView chooser = (ListView) shadowOf((Application) context).getLatestPopupWindow().getContentView();
        assertEquals(List.of("Amazing Grace - G", "Lead Sheet"), texts(chooser));

        // Position 0 is "Amazing Grace - G", attachment 7002, which replaces "Lead Sheet" on the
        // row.
        chooser.performItemClick(chooser.getChildAt(0), 0, chooser.getAdapter().getItemId(0));
        awaitPlanWork();
        assertShows(List.of("Pre-Service", "Amazing Grace", "G", "4:00", "Amazing Grace - G", "Welcome", "3:00",
                "Greeting and announcements", "Be Thou My Vision", "D", "5:00"), R.id.planDetailList);
        assertEquals("7002", PlanDataHelperFactory.getInstance().createPlanItemsDataHelper()
                .getPlanItemWithDetail(PLAN, 5002, false, false, true, context).getMusicStandAttachmentId());
        assertEquals("7002", server.resource("Item", "5002").getAsJsonObject("relationships")
                .getAsJsonObject("selected_attachment").get("id").getAsString());
        // The download stores the PDF as ms_ plus the attachment id in the attachment storage
        // directory.
        assertTrue(new File(PDFUtils.getInstance().getAttachmentStorageDir(context), "ms_7002.pdf").isFile());
    }
}
