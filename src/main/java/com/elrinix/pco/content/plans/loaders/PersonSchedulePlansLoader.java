/*
 * Loads the plans a person is scheduled on, shaped by two flags the helper interprets. It reloads
 * them when people-plan or plan-person rows change. For the logged-in user it also watches linked
 * accounts, matching the isLoggedInUser flag given to the query. All flags are fixed at
 * construction, so different options need a new loader.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class PersonSchedulePlansLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private int personId;
    private PlansDataHelper plansDataHelper;
    private boolean splitPlansByPlanPeople;
    private boolean prioritizePendingPlans;
    private boolean isLoggedInUser;

    public PersonSchedulePlansLoader(Context context, int personId, boolean splitPlansByPlanPeople, boolean prioritizePendingPlans, boolean isLoggedInUser, PlansDataHelper plansDataHelper) {
        super(context);
        this.personId = personId;
        this.plansDataHelper = plansDataHelper;
        this.splitPlansByPlanPeople = splitPlansByPlanPeople;
        this.prioritizePendingPlans = prioritizePendingPlans;
        this.isLoggedInUser = isLoggedInUser;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PeoplePlans.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
        // Linked accounts are observed only for the logged-in user, the same case in which
        // isLoggedInUser is true in the query below.
        if (isLoggedInUser) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    public List<Plan> loadInBackground() {
        // All work is delegated to the helper; the fifth argument is always null here.
        return plansDataHelper.getPersonSchedulePlans(personId, splitPlansByPlanPeople, prioritizePendingPlans, isLoggedInUser, null, getContext());
    }

    @Override
    protected void releaseResources(List<Plan> data) {
    }
}
