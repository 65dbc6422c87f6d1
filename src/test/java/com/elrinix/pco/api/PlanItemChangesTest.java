package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.loaders.AddAndSavePlanItemLoader;
import com.elrinix.pco.content.plans.loaders.DeletePlanItemLoader;
import com.elrinix.pco.models.plans.PlanItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Changing a plan's items the way the plan screen does (its add and delete loaders, and the
 * ApiServiceHelper for a new order) changes them on the server and in the local tables.
 */
public class PlanItemChangesTest extends StandInServerTest {

    private final PlansApi plansApi = ApiFactory.getInstance().createPlansApi();
    private final PlanItemsDataHelper planItems = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();

    @Before
    public void openPlan() throws Exception {
        initializeApp();
        apiServiceHelper.getPlanAttachmentInfo(context, PLAN, SERVICE_TYPE, ORGANIZATION, true);
        awaitBackgroundWork();
        // Guards the starting order 5001 to 5004, which the tests below compare against.
        assertEquals(Arrays.asList(5001, 5002, 5003, 5004), storedItemIds());
    }

    @Test
    public void addingAnItem() {
        PlanItem item = new PlanItem();
        item.setTitle("Offering");
        item.setItemType("item");

        // The loader runs on the test thread through loadInBackground and is given a copy of the
        // current ids.
        Integer id = new AddAndSavePlanItemLoader(context, ORGANIZATION, SERVICE_TYPE, PLAN, item,
                new ArrayList<>(storedItemIds()), plansApi, planItems).loadInBackground();

        assertNotNull(id);
        assertEquals("Offering", server.resource("Item", id.toString()).getAsJsonObject("attributes").get("title").getAsString());
        // The new item is stored locally after the existing four.
        assertEquals(Arrays.asList(5001, 5002, 5003, 5004, id), storedItemIds());
    }

    @Test
    public void reorderingTheItems() throws Exception {
        apiServiceHelper.updatePlanItemOrder(context, SERVICE_TYPE, PLAN, new ArrayList<>(Arrays.asList(5004, 5003, 5002, 5001)));
        awaitBackgroundWork();

        // The server numbers sequences from 1 in the new order, so 5004 gets 1 and 5001 gets 4.
        assertEquals(1, serverSequence(5004));
        assertEquals(4, serverSequence(5001));
        assertEquals(Arrays.asList(5004, 5003, 5002, 5001), storedItemIds());
    }

    @Test
    public void deletingAnItem() {
        assertNotNull(new DeletePlanItemLoader(context, SERVICE_TYPE, PLAN, 5003, plansApi, planItems).loadInBackground());

        // The deleted item is gone from the server's resources entirely, and locally the other
        // three keep their order.
        assertNull(server.resource("Item", "5003"));
        assertEquals(Arrays.asList(5001, 5002, 5004), storedItemIds());
    }

    private int serverSequence(int itemId) {
        // Throws NullPointerException if the server no longer holds the item.
        return server.resource("Item", Integer.toString(itemId)).getAsJsonObject("attributes").get("sequence").getAsInt();
    }

    /** The plan's stored items by their sequence */
    private List<Integer> storedItemIds() {
        List<Integer> ids = new ArrayList<>();
        List<PlanItem> items = planItems.getPlanItems(PLAN, context);
        // A null result becomes an empty list, so a failing comparison shows the expected ids
        // against [] rather than a NullPointerException.
        if (items != null) {
            for (PlanItem item : items) {
                ids.add(item.getId());
            }
        }
        return ids;
    }
}
