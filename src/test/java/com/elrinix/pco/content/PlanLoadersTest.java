/*
 * Runs Robolectric tests that start the plan loaders on a database filled by StoredPlans.save.
 * Each test collects every result a loader hands its listener, then checks the first result. It
 * then writes through a data helper and waits for the next delivery. Both steps use deliveries to
 * start the loader and awaitDelivery to pump the main looper until enough results arrive. The
 * @After hook clears the shared database helper between tests.
 */
package com.elrinix.pco.content;

import static com.elrinix.pco.content.StoredPlans.ORGANIZATION_ID;
import static com.elrinix.pco.content.StoredPlans.PLAN_ID;
import static com.elrinix.pco.content.StoredPlans.awaitDelivery;
import static com.elrinix.pco.content.StoredPlans.deliveries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SavedPlansDataHelper;
import com.elrinix.pco.content.plans.loaders.SavedPlansLoader;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The loaders the plan screens use: what they deliver, and that they deliver again when the rows
 * behind them change.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanLoadersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlansDataHelper plans = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItems = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();

    @After
    public void forgetDatabase() {
        // The helper singleton is static, so it outlives this test. Clearing it makes the next
        // test open a database in its own new Robolectric application instead of reusing this one.
        PlanningCenterOnlineSQLiteHelper.mInstance = null;
    }

    /**
     * Notes and the selected attachment, the one the music stand opens for an item.
     */
    @Test
    public void planItemsLoaderDeliversItemsInOrderWithNotesAndSelectedAttachment() {
        // This stores plan 101 with the welcome (sequence 1, one note) and the song (sequence 2,
        // chart.pdf as its selected attachment). StoredPlans hands them over song first.
        StoredPlans.save(context);

        List<PlanItem> items = awaitDelivery(deliveries(
                planItems.createPlanItemsWithDetailDataLoader(PLAN_ID, true, false, true, context)), 1);

        // The welcome is at index 0 even though it was handed over second, so the delivered list
        // follows sequence 1, 2.
        assertEquals(2, items.size());
        assertEquals("Lights down", items.get(0).getPlanItemNotes().get(0).getNote());
        // The welcome has no music stand attachment id, so its selected attachment is null.
        assertNull(items.get(0).getSelectedAttachment());
        assertEquals("Amazing Grace", items.get(1).getTitle());
        // The song's music stand attachment id a1 resolves to the stored attachment whose filename
        // is chart.pdf.
        assertEquals("chart.pdf", items.get(1).getSelectedAttachment().getFilename());
    }

    @Test
    public void planLoaderDeliversAgainWhenThePlanIsSaved() {
        StoredPlans.save(context);
        List<Plan> delivered = deliveries(plans.createPlanDataLoader(PLAN_ID, context));
        Plan first = awaitDelivery(delivered, 1);
        assertEquals("Easter", first.getPlanTitle());
        assertEquals("Risen", first.getSeries().getTitle());

        // This rewrites the same plan id with a new title. The loader delivers again only if this
        // save notifies what the loader observes.
        plans.savePlan(StoredPlans.plan(PLAN_ID, "Easter Sunday"), ORGANIZATION_ID, context);

        // awaitDelivery returns the latest result, here the second, which must carry the new
        // title.
        assertEquals("Easter Sunday", awaitDelivery(delivered, 2).getPlanTitle());
    }

    /**
     * The loader watches plan_items_view only (no notes or attachments), so this checks that a
     * write to plan_items reaches the observers of the view.
     */
    @Test
    public void planItemsLoaderDeliversAgainWhenAnItemIsSaved() {
        StoredPlans.save(context);
        List<List<PlanItem>> delivered = deliveries(
                planItems.createPlanItemsWithDetailDataLoader(PLAN_ID, false, false, false, context));
        awaitDelivery(delivered, 1);

        // Item 1001 keeps sequence 1 and gets a new title. The null argument is passed as
        // StoredPlans.save passes it.
        planItems.savePlanItem(StoredPlans.item(1001, 1, "Welcome and prayer"), ORGANIZATION_ID, null, context);

        // Index 0 is the sequence 1 item, so it holds the retitled welcome.
        assertEquals("Welcome and prayer", awaitDelivery(delivered, 2).get(0).getTitle());
    }

    @Test
    public void savedPlansLoaderDeliversAgainWithoutTheDeletedPlan() {
        int personId = 55;
        Person person = new Person();
        person.setId(personId);
        StoredPlans.save(context);
        plans.savePlan(StoredPlans.plan(102, "Pentecost"), ORGANIZATION_ID, context);
        PeopleDataHelperFactory.getInstance().createPeopleDataHelper().savePerson(person, ORGANIZATION_ID, false, context);
        SavedPlansDataHelper savedPlans = PlanDataHelperFactory.getInstance().createSavedPlansDataHelper();
        savedPlans.saveSavedPlan(PLAN_ID, personId, context);
        savedPlans.saveSavedPlan(102, personId, context);
        List<List<Plan>> delivered = deliveries(new SavedPlansLoader(context, personId, savedPlans));
        assertEquals(2, awaitDelivery(delivered, 1).size());

        // Only plan 101's saved entry for person 55 is removed, so the next delivery should hold
        // just plan 102.
        savedPlans.deleteSavedPlan(PLAN_ID, personId, context);

        List<Plan> saved = awaitDelivery(delivered, 2);
        assertEquals(1, saved.size());
        assertEquals(102, saved.get(0).getId());
    }
}
