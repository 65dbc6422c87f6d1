/*
 * Background job that takes an organization id and a raw plan live event and parses the event. It
 * checks that the event's service type is stored locally, and only then fetches the plan from the
 * API and saves its header. createInputData writes the two keys that doWork reads back, so the key
 * names must change in both places together. The parser, the data helpers and the API client sit
 * in the companion object and are shared by every worker instance.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.plans.PlansApi
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.organization.ServiceTypesDataHelper
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

/**
 * Refetches a plan's header after a "plan_update" live event, if its service type is stored.
 */
class UpdatePlanWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        // A missing organization_id reads as 0 and is treated as absent input.
        if (organizationId != 0 && data != null) {
            try {
                val planLiveEvent = planLiveEventsParser.parsePlanLiveEventData(data)
                // Check to see if parent service type exists
                val serviceTypeCount = serviceTypesDataHelper.getServiceTypeCount(
                    planLiveEvent.serviceTypeId, applicationContext
                )
                // A count of 0 means the parent service type is not stored locally, so the event
                // is dropped without calling the API.
                if (serviceTypeCount != 0) {
                    val plan = plansApi.getPlan(
                        applicationContext, planLiveEvent.serviceTypeId, planLiveEvent.planId
                    )
                    plansDataHelper.savePlanHeader(plan, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        // Success is returned even after an exception, so WorkManager never retries this event.
        return Result.success()
    }

    companion object {
        private val TAG = UpdatePlanWorker::class.simpleName
        /**
         * The four collaborators are built once, when the companion is first used, and each run of
         * doWork reuses them.
         */
        private val planLiveEventsParser: PlanLiveEventsParser =
            ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val serviceTypesDataHelper: ServiceTypesDataHelper =
            OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper()
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val plansApi: PlansApi = ApiFactory.getInstance().createPlansApi()

        @JvmStatic
        fun createInputData(organizationId: Int, data: String): Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }

    }
}
