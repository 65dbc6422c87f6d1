/*
 * Loads the plan whose id is saved as the current plan id, on a background thread through
 * AsyncTaskLoaderBase. The loader watches the plans content URI and the current plan id URI, so
 * switching the current plan or changing plan data can trigger a fresh load.
 */
package com.elrinix.musicstand.persistence.currentvalues.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

/**
 * Loader for the current plan
 */
public class CurrentPlanLoader extends AsyncTaskLoaderBase<Plan> {

    private CurrentValuesDataHelper currentValuesDataHelper;

    private PlansDataHelper plansDataHelper;

    public CurrentPlanLoader(Context context,
                             CurrentValuesDataHelper currentValuesDataHelper,
                             PlansDataHelper plansDataHelper) {
        super(context);
        this.currentValuesDataHelper = currentValuesDataHelper;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Plans are watched with descendants so that edits to single plans count. The current plan
        // id URI is matched exactly.
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Plans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(
                CurrentValuesDataHelper.CURRENT_PLAN_ID_CONTENT_URI, false, observer);
    }

    /**
     * A Plan holds nothing that needs closing, so old results are simply dropped.
     */
    @Override
    protected void releaseResources(Plan data) {
        // nothing to do
    }

    @Override
    public Plan loadInBackground() {
        Plan plan = null;
        int currentPlanId = currentValuesDataHelper.getCurrentPlanId(getContext());
        // -1 is the value the SharedPreferences helper returns when nothing is saved. In that case
        // no lookup runs and null is returned.
        if (currentPlanId != -1) {
            plan = plansDataHelper.getPlan(currentPlanId, getContext());
        }
        return plan;
    }
}
