/*
 * Removes one plan item from local storage on a loader background thread and reports which item
 * and plan were targeted. The constructor captures the two ids and the data helper.
 * loadInBackground builds the response before it asks the helper to delete, so a response carrying
 * both ids comes back even when no helper was supplied or the deletion threw. No content observer
 * is registered, and there is nothing to release.
 */
package com.elrinix.musicstand.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;

public class DeletePlanItemLocallyLoader extends AsyncTaskLoaderBase<PlanItemRemoveResponse> {

    public static final String TAG = DeletePlanItemLocallyLoader.class.getSimpleName();

    private int planId;

    private int planItemId;

    private PlanItemsDataHelper planItemsDataHelper;

    public DeletePlanItemLocallyLoader(Context context, int planId, int planItemId, PlanItemsDataHelper planItemsDataHelper) {
        super(context);
        this.planId = planId;
        this.planItemId = planItemId;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // do nothing
    }

    @Override
    protected void releaseResources(PlanItemRemoveResponse data) {
        // do nothing
    }

    @Override
    public PlanItemRemoveResponse loadInBackground() {
        // This stays null only if constructing the response itself throws; a later failure still
        // returns the populated response.
        PlanItemRemoveResponse planItemRemoveResponse = null;
        try {
            planItemRemoveResponse = new PlanItemRemoveResponse();
            planItemRemoveResponse.setId(planItemId);
            planItemRemoveResponse.setPlanId(planId);
            if (planItemsDataHelper != null) {
                planItemsDataHelper.deletePlanItem(planId, planItemRemoveResponse.getId(), getContext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting plan item locally: " + e);
        }
        return planItemRemoveResponse;
    }

}
