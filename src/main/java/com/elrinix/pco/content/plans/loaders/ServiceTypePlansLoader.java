/*
 * Loads a service type's plans and, on request, tags each one with the current person's schedule
 * entries and one combined status. The base list comes from PlansDataHelper. When
 * includeCurrentPersonPlanStatus is set, PeopleDataHelper supplies the current person's id, and
 * PlanPeopleDataHelper is queried once per plan for that person's entries, which are added to the
 * plan. The same flag decides whether PlanPeople changes trigger a reload, since only then does
 * the result depend on them.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypePlansLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private int serviceTypeId;
    private boolean includeCurrentPersonPlanStatus;

    private PlansDataHelper plansDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private PlanPeopleDataHelper planPeopleDataHelper;

    public ServiceTypePlansLoader(Context context, int serviceTypeId, boolean includeCurrentPersonPlanStatus, PlansDataHelper plansDataHelper, PeopleDataHelper peopleDataHelper, PlanPeopleDataHelper planPeopleDataHelper) {
        super(context);

        this.serviceTypeId = serviceTypeId;
        this.includeCurrentPersonPlanStatus = includeCurrentPersonPlanStatus;

        this.plansDataHelper = plansDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.planPeopleDataHelper = planPeopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);

        // PlanPeople rows feed the result only when the status is requested, so they are watched
        // only then.
        if (includeCurrentPersonPlanStatus) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    public List<Plan> loadInBackground() {

        List<Plan> serviceTypePlans =  plansDataHelper.getServiceTypePlans(serviceTypeId, getContext());

        if (includeCurrentPersonPlanStatus) {
            int currentPersonId = peopleDataHelper.getCurrentPersonId(getContext());
            // getPlanPeopleForSchedule takes a list of ids, so the single current id is wrapped in
            // a one-element list that is built once and reused for every plan.
            List<Integer> personIds = new ArrayList<Integer>();
            personIds.add(currentPersonId);

            // A null plan list skips the tagging and is returned as null.
            if (serviceTypePlans != null) {
                for (Plan plan : serviceTypePlans) {

                    List<PlanPerson> planPeople = planPeopleDataHelper.getPlanPeopleForSchedule(plan.getId(), personIds, getContext());
                    // The combined status is null when the helper returns null, and "C" for a
                    // non-null list with no "U" entry, including an empty list. It becomes "U" as
                    // soon as any entry has status "U"; for statuses C, U, C the result is U.
                    String combinedPlanPersonStatus = null;
                    if (planPeople != null) {
                        combinedPlanPersonStatus = "C";
                        for (PlanPerson planPerson : planPeople) {
                            plan.addPlanPerson(planPerson);
                            if (planPerson.getStatus().equals("U")) {
                                combinedPlanPersonStatus = "U";
                            }
                        }
                    }
                    plan.setCombinedStatus(combinedPlanPersonStatus);
                }
            }
        }
        return serviceTypePlans;
    }

    @Override
    protected void releaseResources(List<Plan> data) {
    }
}
