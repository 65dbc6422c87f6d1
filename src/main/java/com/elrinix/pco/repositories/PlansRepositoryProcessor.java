/*
 * Keeps locally stored plan data in step with the remote plans service. Each public method queues
 * a task on the "Plans" processing-group executor and returns at once. The task fetches data
 * through the API clients and writes it through the data helpers. Around each fetch-and-save it
 * inserts a resource status record, sets its refreshing and saving flags as the work moves from
 * network to storage, and deletes the record in a finally block, so the record is removed even
 * when a call throws. Nothing is returned to the caller; results are only stored.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanSignupSheetCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class PlansRepositoryProcessor implements PlansRepository {

    private final static String TAG = PlansRepositoryProcessor.class.getSimpleName();

    /**
     * Local storage helpers, each taken from its factory when the processor is constructed and
     * shared by every task this instance queues.
     */
    private ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private PlanPositionsDataHelper planPositionsDataHelper = PlanDataHelperFactory.getInstance().createPlanPositionsDataHelper();
    private PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().createPlanPeopleDataHelper();
    private PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().createPlanTimesDataHelper();
    private PlanNotesDataHelper planNotesDataHelper = PlanDataHelperFactory.getInstance().createPlanNotesDataHelper();
    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper = PlanDataHelperFactory.getInstance().createPlanSignupSheetCategoriesDataHelper();

    /**
     * Remote API clients, shared across tasks in the same way as the data helpers above.
     */
    private PlansApi plansApi = ApiFactory.getInstance().createPlansApi();
    private OrganizationApi organizationApi = ApiFactory.getInstance().createOrganizationApi();
    private AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();
    private PeopleApi peopleApi = ApiFactory.getInstance().createPeopleApi();

    /**
     * Supplies the named executor every method submits to, so the work never runs on the calling
     * thread.
     */
    private final ExecutorProvider executorProvider;

    public PlansRepositoryProcessor(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
    }
    
    /**
     * Fetches one plan when refresh is requested or no local copy exists, then saves it under
     * organizationId. An id of -1 for the plan, service type or organization counts as missing,
     * and the task logs a warning and stores nothing.
     */
    @Override
    public void getPlan(final boolean refresh, final int planId, final int serviceTypeId,
                        final int organizationId, final Context contex) {
        executorProvider.getProcessingGroupExecutor("Plans")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // The local count lets a non-refresh call skip the network. For example,
                        // refresh false with a count of 3 does nothing, while refresh false with a
                        // count of 0 fetches the plan.
                        int count = plansDataHelper.getPlanCount(planId, contex);
                        if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                            // bad parameter
                            Log.w(TAG, "Plan not loaded due to missing required parameter...");
                            return;
                        }
                        if (refresh || count == 0) {
                            // insert a resource status record
                            Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus(
                                    "plan", planId,
                                    true, false, contex);
                            try {
                                // refresh plan
                                Plan plan = plansApi.getPlan(contex, serviceTypeId, planId);
                                if (plan != null) {
                                    // The lookup uses the service type id carried by the fetched
                                    // plan, not the serviceTypeId argument. Name and object are
                                    // copied onto the plan only when the lookup returns one.
                                    ServiceType serviceType = organizationApi.getServiceType(plan.getServiceTypeId(),
                                            false, false, false, contex);
                                    if (serviceType != null) {
                                        plan.setServiceType(serviceType);
                                        plan.setServiceTypeName(serviceType.getName());
                                    }
                                    // Only the id is set on this organization. It attaches the
                                    // caller's organizationId to the plan before saving.
                                    Organization org = new Organization();
                                    org.setId(organizationId);
                                    plan.setOrganization(org);
                                }
                                // update resource status
                                resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                        resourceStatusUri, false, contex);
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, true, contex);
                                // save updated content
                                plansDataHelper.savePlan(plan, organizationId, contex);
                                // update resource status
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, false, contex);
                            } finally {
                                // remove resource status
                                resourcesDataHelper.deleteFromResoureStatus(
                                        resourceStatusUri, contex);
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing unless refresh is true; unlike getPlan, there is no fallback based on a local
     * count. The work has two phases. First, plan items with their selected attachments are
     * fetched and saved. Then plan-level attachment info is requested using those items and the
     * current person id, and saved through plansDataHelper.
     */
    @Override
    public void getPlanAttachmentInfo(boolean refresh, int planId, int serviceTypeId, int organizationId, Context context) {
        executorProvider.getProcessingGroupExecutor("Plans")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                            // bad parameter
                            Log.w(TAG, "Plan items not loaded due to missing required parameter...");
                            return;
                        }
                        if(refresh ) {
                            // insert a resource status record for this plan
                            Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus(
                                    "plan", planId,
                                    true, false, context);
                            try {
                                // refresh plan items with attachment info
                                List<PlanItem> planItems = plansApi.getPlanItemsWithSelectedAttachments(context, serviceTypeId, planId);
                                // update resource status
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, true, context);
                                // save updated plan items
                                planItemsDataHelper.savePlanItems(planItems, planId,
                                        serviceTypeId, organizationId, null,
                                        serviceTypesDataHelper, plansDataHelper,
                                        false, false, true, false, context);
                                // update resource status
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, false, context);
                                // get additional plan attachment info
                                Plan plan = plansApi.getPlanWithAttachmentInfo(context, planItems, serviceTypeId, planId,
                                        peopleDataHelper.getCurrentPersonId(context),
                                        organizationApi, attachmentApi);
                                // update resource status
                                resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                        resourceStatusUri, false, context);
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, true, context);
                                // save additional plan attachment info
                                plansDataHelper.savePlanAttachmentInfo(plan, organizationId, context);
                                // update resource status
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, false, context);
                            } finally {
                                // remove resource status
                                resourcesDataHelper.deleteFromResoureStatus(
                                        resourceStatusUri, context);
                            }
                        }
                    }
                });
    }

    /**
     * Refreshes the full plan list for one service type, and only when refresh is true. A
     * serviceTypeId of -1 returns silently, with no log. The status record uses type "plans" and
     * id 0 because it covers a list, not a single plan.
     */
    @Override
    public void getPlans(boolean refresh, int serviceTypeId, Context context) {
        executorProvider.getProcessingGroupExecutor("Plans")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (serviceTypeId == -1) {
                            // bad parameter
                            return;
                        }
                        if (refresh) {
                            // insert a resource status record
                            Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus(
                                    "plans",
                                    0,
                                    true, false, context);
                            try {
                                // refresh content
                                List<Plan> pastPlans = plansApi.getPlanList(context, serviceTypeId, false);
                                List<Plan> futurePlans = plansApi.getPlanList(context, serviceTypeId, true);
                                List<Plan> allPlans = null;
                                // A combined list is built only when both requests returned a
                                // list. Otherwise allPlans stays null.
                                if (pastPlans != null && futurePlans != null) {
                                    List<Plan> combinedPlans = new ArrayList<>();
                                    combinedPlans.addAll(pastPlans);
                                    // With no past plans, getPastPlan supplies the most recent
                                    // one. For example, past [] with last [p9] and future [p10,
                                    // p11] gives [p9, p10, p11]. If getPastPlan returns null,
                                    // allPlans stays null and the future plans are not added.
                                    if (pastPlans.size() == 0) {
                                        // no past plans, get the most recent
                                        List<Plan> lastPlans = plansApi.getPastPlan(context, serviceTypeId);
                                        if (lastPlans != null) {
                                            combinedPlans.addAll(lastPlans);
                                            allPlans = combinedPlans;
                                        }
                                    } else {
                                        allPlans = combinedPlans;
                                    }
                                }
                                if (allPlans != null) {
                                    allPlans.addAll(futurePlans);
                                }
                                // The service type is fetched once and copied onto every plan, and
                                // only when there is at least one plan.
                                if (allPlans != null && allPlans.size() > 0) {
                                    ServiceType serviceType = organizationApi.getServiceType(serviceTypeId,
                                            false, false, false, context);
                                    // update plans with names of containing service type
                                    if (serviceType != null) {
                                        for (Plan plan : allPlans) {
                                            plan.setServiceType(serviceType);
                                            plan.setServiceTypeName(serviceType.getName());
                                        }
                                    }
                                }
                                // update resource status
                                resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                                        resourceStatusUri, false, context);
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, true, context);
                                // save updated content
                                plansDataHelper.savePlans(allPlans, serviceTypeId, context);
                                // update resource status
                                resourcesDataHelper.updateSavingContentResourceStatus(
                                        resourceStatusUri, false, context);
                            } finally {
                                // remove resource status
                                resourcesDataHelper.deleteFromResoureStatus(
                                        "plans",
                                        0,
                                        context);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the new item order to the server and mirrors it locally only when ApiUtils reports the
     * call succeeded. It is skipped when planId is -1 or the list is empty; serviceTypeId is not
     * checked. No resource status record is used here.
     */
    @Override
    public void updatePlanItemOrder(final int planId, final int serviceTypeId,
                                    final ArrayList<Integer> orderedPlanItemIds, final Context context) {
        executorProvider.getProcessingGroupExecutor("Plans")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (planId != -1 && orderedPlanItemIds.size() > 0) {
                            ApiResponseWrapper wrapper = plansApi.updatePlanItemOrder(context,
                                    serviceTypeId, planId, orderedPlanItemIds);
                            if (ApiUtils.getInstance().apiCallSuccessful(wrapper)) {
                                // Sequence numbers are 1-based list positions. For example, ids
                                // [42, 17, 8] give seqIds [1, 2, 3], so item 42 is stored first.
                                ArrayList<Integer> seqIds = new ArrayList<>();
                                for (int i = 0; i < orderedPlanItemIds.size(); i++) {
                                    seqIds.add(i+1);
                                }
                                plansDataHelper.updatePlanItemOrder(planId, orderedPlanItemIds, seqIds, context);
                            }
                        }
                    }
                });
    }
}
