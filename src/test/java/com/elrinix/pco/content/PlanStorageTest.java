/*
 * Runs Robolectric tests that write plan data through the plan and attachment data helpers and
 * read it back through the same helpers. They check fields, item order, notes and attachments, and
 * that repeated saves replace rows instead of adding them. They also check that an attachment's
 * page order is stored. Each test depends on the @After hook for a database of its own.
 */
package com.elrinix.pco.content;

import static com.elrinix.pco.content.StoredPlans.ORGANIZATION_ID;
import static com.elrinix.pco.content.StoredPlans.PLAN_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The plan data helpers over PCOContentProvider, called as the app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlansDataHelper plans = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItems = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final AttachmentsDataHelper attachments = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();

    @After
    public void forgetDatabase() {
        // Each test has a new app and data directory; the shared helper must not keep the old one.
        PlanningCenterOnlineSQLiteHelper.mInstance = null;
    }

    @Test
    public void savedPlanReadsBackWithItemsInOrderTheirNotesAndAttachment() {
        StoredPlans.save(context);

        // Title, service type name, series id 33 and organization id 3 are all set in
        // StoredPlans.plan, and getPlan must read each back.
        Plan plan = plans.getPlan(PLAN_ID, context);
        assertEquals("Easter", plan.getPlanTitle());
        assertEquals("Sunday", plan.getServiceTypeName());
        assertEquals(33, plan.getSeries().getId());
        assertEquals(ORGANIZATION_ID, plan.getOrganization().getId());

        List<PlanItem> items = planItems.getPlanItemsWithDetail(PLAN_ID, true, true, false, context);
        assertEquals(2, items.size());
        // The welcome (sequence 1) is at index 0 though StoredPlans hands the song first.
        assertEquals("Welcome", items.get(0).getTitle());
        assertEquals("Lights down", items.get(0).getPlanItemNotes().get(0).getNote());
        // An item with no attachments gives an empty list here, while the song below, which has no
        // notes, gives null for its notes.
        assertEquals(0, items.get(0).getAttachments().size());
        PlanItem song = items.get(1);
        assertEquals("Amazing Grace", song.getTitle());
        assertNull(song.getPlanItemNotes());
        assertEquals("a1", song.getAttachments().get(0).getId());
        assertEquals("chart.pdf", song.getPdfSongAttachments().get(0).getFilename());
    }

    @Test
    public void savingAgainUpdatesTheRowsWithoutDuplicates() {
        // Zero before any save shows this test starts on an empty database.
        assertEquals(0, plans.getPlanCount(PLAN_ID, context));
        StoredPlans.save(context);
        StoredPlans.save(context);
        // Two full saves and then a retitle write plan 101 and its items several times. The counts
        // of one plan, two items and one attachment show each write replaced its row.
        plans.savePlan(StoredPlans.plan(PLAN_ID, "Easter Sunday"), ORGANIZATION_ID, context);

        assertEquals(1, plans.getPlanCount(PLAN_ID, context));
        assertEquals("Easter Sunday", plans.getPlan(PLAN_ID, context).getPlanTitle());
        assertEquals(2, planItems.getPlanItems(PLAN_ID, context).size());
        // Id 1002 with type Item matches the linked object id and type that StoredPlans.items sets
        // on the chart.
        assertEquals(1, attachments.getAttachments(1002, "Item", context).size());
    }

    @Test
    public void attachmentKeepsThePageOrderSetForIt() {
        StoredPlans.save(context);

        // The page order is a comma separated string and must come back exactly as given.
        attachments.updateAttachmentPageOrder("a1", "3,1,2", context);

        assertEquals("3,1,2", attachments.getAttachment("a1", context).getCommaSeparatedPageOrder());
    }
}
