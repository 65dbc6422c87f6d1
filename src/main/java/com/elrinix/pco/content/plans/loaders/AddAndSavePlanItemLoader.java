/*
 * Adds one plan item on the server through PlansApi and, on success, stores the returned item
 * locally, yielding the new item's id. registerContentObserver is empty, so no URIs are watched
 * and the loader acts as a single request rather than refreshing on data changes. loadInBackground
 * returns null whenever the API returns null or any step throws; the error is only logged.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;

public class AddAndSavePlanItemLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String TAG = AddAndSavePlanItemLoader.class.getSimpleName();

    private int organizationId;
    private int serviceTypeId;
    private int planId;

    private PlanItem planItem;
    /**
     * Passed to addPlanItem unchanged along with the item; this loader neither reads nor alters
     * it.
     */
    private ArrayList<Integer> orderedPlanItemIds;

    private PlansApi plansApi;
    private PlanItemsDataHelper planItemsDataHelper;

    public AddAndSavePlanItemLoader(Context context, int organizationId, int serviceTypeId, int planId,
                               PlanItem planItem, ArrayList<Integer> orderedPlanItemIds,
                               PlansApi plansApi, PlanItemsDataHelper planItemsDataHelper) {
        super(context);

        this.organizationId = organizationId;

        this.serviceTypeId = serviceTypeId;
        this.planId = planId;

        this.planItem = planItem;
        this.orderedPlanItemIds = orderedPlanItemIds;

        this.plansApi = plansApi;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public Integer loadInBackground() {

        Integer planItemId = null;

        try {
            PlanItem addedPlanItem = plansApi.addPlanItem(getContext(), serviceTypeId, planId, planItem, orderedPlanItemIds);

            // The local save and the returned id both come from the item the server returned, not
            // from the planItem field.
            if (addedPlanItem != null) {
                // A null helper skips the local save but still yields the id, so the loader can
                // serve for the server call alone.
                if (planItemsDataHelper != null) {
                    planItemsDataHelper.savePlanItem(addedPlanItem, organizationId, null, getContext());
                }
                // Set only after the save, so if savePlanItem throws, the loader returns null even
                // though addPlanItem already succeeded.
                planItemId = addedPlanItem.getId();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error adding plan item: " + e);
        }

        return planItemId;
    }

    @Override
    protected void releaseResources(Integer data) {

    }
}
