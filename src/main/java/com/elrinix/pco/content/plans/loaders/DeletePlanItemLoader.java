/*
 * Removes one plan item on the server through PlansApi, then deletes it from local storage,
 * returning the server's remove response. No URIs are observed, so each start runs the request
 * once rather than tracking changes. Exceptions are logged. The result is null if the server call
 * fails, or the response already received if only the local delete fails.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;

public class DeletePlanItemLoader extends AsyncTaskLoaderBase<PlanItemRemoveResponse> {

    public static final String TAG = DeletePlanItemLoader.class.getSimpleName();

    private int planId;
    private int serviceTypeId;
    private int planItemId;

    private PlansApi plansApi;
    private PlanItemsDataHelper planItemsDataHelper;

    public DeletePlanItemLoader(Context context, int serviceTypeId, int planId, int planItemId,
                                PlansApi plansApi, PlanItemsDataHelper planItemsDataHelper) {
        super(context);

        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planItemId = planItemId;

        this.plansApi = plansApi;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public PlanItemRemoveResponse loadInBackground() {

        PlanItemRemoveResponse planItemRemoveResponse = null;

        try {
            // Assigned before the local delete, so a failure in deletePlanItem still leaves this
            // non-null response as the result.
            planItemRemoveResponse = plansApi.removePlanItem(getContext(), serviceTypeId, planId, planItemId);

            // The local delete uses the id from the response rather than the planItemId field. It
            // is skipped when the helper is null or the server returned no response.
            if (planItemRemoveResponse != null && planItemsDataHelper != null) {
                planItemsDataHelper.deletePlanItem(planId, planItemRemoveResponse.getId(), getContext());
            }

        } catch (Exception e) {
            Log.e(TAG, "Error deleting plan item: " + e);
        }

        return planItemRemoveResponse;
    }

    @Override
    protected void releaseResources(PlanItemRemoveResponse data) {

    }
}
