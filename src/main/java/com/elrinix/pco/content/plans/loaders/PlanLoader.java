/*
 * Loads one plan by id and replaces its series with the record SeriesDataHelper returns for that
 * series id. It reloads when either the Plans or the Series URI changes. Both URIs are observed
 * because the result combines data from both.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.plans.Plan;

public class PlanLoader extends AsyncTaskLoaderBase<Plan> {

    private int planId;

    private PlansDataHelper plansDataHelper;
    private SeriesDataHelper seriesDataHelper;

    public PlanLoader(Context context, int planId, PlansDataHelper plansDataHelper, SeriesDataHelper seriesDataHelper) {
        super(context);

        this.planId = planId;

        this.plansDataHelper = plansDataHelper;
        this.seriesDataHelper = seriesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Series.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void releaseResources(Plan data) {

    }

    @Override
    public Plan loadInBackground() {
        Plan plan =  plansDataHelper.getPlan(planId, getContext());
        // The series lookup runs only when the plan exists and carries a series. Its id is read
        // from the plan's own series, and whatever getSeries returns, null included, replaces it.
        if (plan != null && plan.getSeries() != null) {
            plan.setSeries(seriesDataHelper.getSeries(plan.getSeries().getId(), getContext()));
        }
        return plan;
    }
}
