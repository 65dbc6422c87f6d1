/*
 * Background WorkManager job that sends a plan item's chosen attachment to the server and, if the
 * call succeeds, asks the peer session to refresh the plan. Callers build the job's Data with
 * createInputData, and doWork reads back the same three keys. doWork looks up the locally stored
 * plan to get its service type id, which the API call needs along with the plan, item and
 * attachment ids. The data helper, session manager and API client are held in the companion, so
 * every run of this worker shares them.
 */
package com.elrinix.musicstand.services

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.elrinix.musicstand.sessions.P2PSessionManager
import com.elrinix.musicstand.sessions.P2PSessionManagerFactory
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.ApiResponseWrapper
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.api.plans.PlansApi
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.models.plans.Plan

class UpdatePlanItemSelectedAttachmentWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private val TAG = UpdatePlanItemSelectedAttachmentWorker::class.java.simpleName

        private val plansDataHelper: PlansDataHelper =
            PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val p2PSessionManager: P2PSessionManager =
            P2PSessionManagerFactory.getInstance().sessionManager
        private val plansApi: PlansApi = ApiFactory.getInstance().createPlansApi()

        /**
         * The keys must match those read in doWork: planId 12, planItemId 40 and attachmentId "a1"
         * become plan_id=12, plan_item_id=40 and attachment_id="a1".
         */
        @JvmStatic
        fun createInputData(planId: Int, planItemId: Int, attachmentId: String): Data {
            return Data.Builder()
                .putInt("plan_id", planId)
                .putInt("plan_item_id", planItemId)
                .putString("attachment_id", attachmentId).build()
        }
    }

    override fun doWork(): ListenableWorker.Result {
        val planId = inputData.getInt("plan_id", -1)
        val planItemId = inputData.getInt("plan_item_id", -1)
        val attachmentId = inputData.getString("attachment_id")

        // getInt returns the default -1 for a missing key and getString returns null, so any
        // absent input skips all the work.
        if (planId != -1 && planItemId != -1 && attachmentId != null) {
            val plan: Plan? = plansDataHelper.getPlan(planId, applicationContext)
            // If the plan is not stored locally there is no service type id, so nothing is sent.
            plan?.let {
                val apiResponseWrapper: ApiResponseWrapper<*> =
                    plansApi.updatePlanItemSelectedAttachment(
                        applicationContext,
                        it.serviceTypeId,
                        planId,
                        planItemId,
                        attachmentId
                    )
                // Only a successful update triggers the refresh; a failed call is not retried
                // here.
                if (ApiUtils.getInstance().apiCallSuccessful(apiResponseWrapper)) {
                    p2PSessionManager.serverSendRefreshPlan(0)
                }
            }
        }
        // Success is returned on every path, so WorkManager does not reschedule this job whatever
        // happened above.
        return ListenableWorker.Result.success()
    }

}
