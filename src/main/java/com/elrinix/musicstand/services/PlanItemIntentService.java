/*
 * Sends a plan item's newly selected attachment to the server, and after a successful call asks
 * the P2P session manager to tell connected devices to refresh the plan. The plan must already be
 * stored locally, because its service type id is read from there.
 */
package com.elrinix.musicstand.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elrinix.musicstand.sessions.P2PSessionManager;
import com.elrinix.musicstand.sessions.P2PSessionManagerFactory;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.utils.JobIdManager;

public class PlanItemIntentService extends JobIntentService {

    private PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    private P2PSessionManager p2PSessionManager = P2PSessionManagerFactory.getInstance().getSessionManager();

    private PlansApi plansApi = ApiFactory.getInstance().createPlansApi();

    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, PlanItemIntentService.class, JobIdManager.getJobId(5, 1), intent);
    }

     @Override
    protected void onHandleWork(Intent intent) {
        // The only action handled here; any other action, or a null one, is ignored.
        if ("UPDATE_PLAN_ITEM_SELECTED_ATTACHMENT".equals(intent.getAction())) {
            updatePlanItemSelectedAttachment(intent);
        }
    }
    private void updatePlanItemSelectedAttachment(Intent intent) {
         int planId = intent.getIntExtra("plan_id", -1);
         int planItemId = intent.getIntExtra("plan_item_id", -1);
         String attachmentId = intent.getStringExtra("attachment_id");
         if (planId != -1 && planItemId != -1 && attachmentId != null) {
             // If the plan is not in the local store, nothing is sent to the server.
             Plan plan = plansDataHelper.getPlan(planId, this);
             if (plan != null) {
                 ApiResponseWrapper response = plansApi.updatePlanItemSelectedAttachment(this, plan.getServiceTypeId(), planId, planItemId, attachmentId);
                 // A failed API call is dropped silently, and no refresh is broadcast for it.
                 if (ApiUtils.getInstance().apiCallSuccessful(response)) {
                     p2PSessionManager.serverSendRefreshPlan(0);
                 }
             }
         }
    }
}
