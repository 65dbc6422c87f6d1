package com.elrinix.pco.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test data for the storage tests: one plan saved the way the app saves it, and a way to collect
 * what a loader delivers.
 */
final class StoredPlans {

    static final int ORGANIZATION_ID = 3;
    static final int SERVICE_TYPE_ID = 7;
    static final int PLAN_ID = 101;

    private StoredPlans() {
    }

    /**
     * A plan as PlansRepositoryProcessor.getPlan has it before savePlan: service type, its name,
     * the organization by id, and the series.
     */
    static Plan plan(int id, String title) {
        Plan plan = new Plan();
        plan.setId(id);
        plan.setServiceTypeId(SERVICE_TYPE_ID);
        plan.setPlanTitle(title);
        plan.setDates("April 20, 2025");
        ServiceType serviceType = new ServiceType();
        serviceType.setId(SERVICE_TYPE_ID);
        serviceType.setName("Sunday");
        plan.setServiceType(serviceType);
        plan.setServiceTypeName(serviceType.getName());
        Organization organization = new Organization();
        organization.setId(ORGANIZATION_ID);
        plan.setOrganization(organization);
        Series series = new Series();
        series.setId(33);
        series.setTitle("Risen");
        plan.setSeries(series);
        return plan;
    }

    /**
     * Two items, handed over out of sequence order: the welcome (1) with a note, and a song (2)
     * with its chart, which is also the song's selected attachment.
     */
    static List<PlanItem> items() {
        PlanItem welcome = item(1001, 1, "Welcome");
        PlanItemNote note = new PlanItemNote();
        note.setId(5001);
        note.setCategoryName("Lighting");
        note.setNote("Lights down");
        welcome.setPlanItemNotes(new ArrayList<>(Collections.singletonList(note)));

        PlanItem song = item(1002, 2, "Amazing Grace");
        Attachment chart = new Attachment();
        chart.setId("a1");
        chart.setFilename("chart.pdf");
        chart.setLinkedObjectType("Item");
        chart.setLinkedObjectId(1002);
        song.addAttachment(chart);
        song.setMusicStandAttachmentId("a1");
        return new ArrayList<>(Arrays.asList(song, welcome));
    }

    static PlanItem item(int id, int sequence, String title) {
        PlanItem item = new PlanItem();
        item.setId(id);
        item.setPlanId(PLAN_ID);
        item.setSequence(sequence);
        item.setTitle(title);
        return item;
    }

    /**
     * Saves the plan as the app does: the plan with its service type and series
     * (PlansRepositoryProcessor.getPlan), the items with their attachments (savePlanAttachmentInfo,
     * as GetPlanDetailWorker ends), then each item again as a live update saves it, notes included
     * (UpdatePlanItemsWorker).
     */
    static void save(Context context) {
        PlanDataHelperFactory factory = PlanDataHelperFactory.getInstance();
        factory.createPlansDataHelper().savePlan(plan(PLAN_ID, "Easter"), ORGANIZATION_ID, context);
        Plan withItems = plan(PLAN_ID, "Easter");
        withItems.setPlanItems(items());
        factory.createPlansDataHelper().savePlanAttachmentInfo(withItems, ORGANIZATION_ID, context);
        for (PlanItem item : items()) {
            factory.createPlanItemsDataHelper().savePlanItem(item, ORGANIZATION_ID, null, context);
        }
    }

    /**
     * Starts the loader and returns the list its results are added to, in delivery order.
     */
    static <T> List<T> deliveries(Loader<T> loader) {
        List<T> delivered = new ArrayList<>();
        loader.registerListener(0, (l, data) -> delivered.add(data));
        loader.startLoading();
        return delivered;
    }

    /**
     * Runs the main looper until at least count results have been delivered. The load itself runs
     * on the AsyncTaskLoader's background executor and posts its result to the main looper, so
     * this waits in short steps, up to five seconds of real time (the looper's clock does not move
     * on its own).
     */
    static <T> T awaitDelivery(List<T> delivered, int count) {
        long deadline = System.currentTimeMillis() + 5000;
        while (delivered.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("loader delivered " + delivered.size() + " of " + count, delivered.size() >= count);
        return delivered.get(delivered.size() - 1);
    }
}
