/*
 * Applies a plan item live event to local storage from a WorkManager job. A destroy event deletes
 * the stored item, and any other event fetches the item from the plans API and saves it with the
 * organization id. In both cases the plan is then fetched again to refresh its stored counts.
 * Events for plans not stored locally are ignored. createInputData writes the "organization_id"
 * and "data" keys that doWork reads, errors are logged, and the job reports success in every case.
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
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.plans.PlanItemsDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

class UpdatePlanItemsWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // getInt returns 0 when the key is absent, so an organization id of 0 is treated as
        // missing and the job does nothing.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val planItemLiveEvent = planLiveEventsParser.parsePlanItemLiveEventData(data)
                val planCount = plansDataHelper.getPlanCount(
                    planItemLiveEvent.planId, applicationContext
                )
                if (planCount != 0) {
                    // Only this exact type string deletes; every other type, whatever it is, goes
                    // through the fetch-and-save branch.
                    if ("DestroyItemLiveEvent" == planItemLiveEvent.type) {
                        planItemsDataHelper.deletePlanItem(
                            planItemLiveEvent.planId, planItemLiveEvent.itemId, applicationContext
                        )
                    } else {
                        val planItem = plansApi.getPlanItem(
                            applicationContext, planItemLiveEvent.serviceTypeId,
                            planItemLiveEvent.planId, planItemLiveEvent.itemId
                        )
                        // A null item from the API leaves the local copy untouched, yet the plan
                        // counts below are still refreshed.
                        if (planItem != null) {
                            planItemsDataHelper.savePlanItem(
                                planItem, organizationId, null, applicationContext
                            )
                        }
                    }
                    // Runs after either branch so the stored counts reflect the added or removed
                    // item; if getPlan throws, the item change above has already been written and
                    // the counts stay stale.
                    val plan = plansApi.getPlan(
                        applicationContext, planItemLiveEvent.serviceTypeId, planItemLiveEvent.planId
                    )
                    plansDataHelper.savePlanDataCounts(plan, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = UpdatePlanItemsWorker::class.simpleName
        private val planLiveEventsParser: PlanLiveEventsParser =
            ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val planItemsDataHelper: PlanItemsDataHelper =
            PlanDataHelperFactory.getInstance().createPlanItemsDataHelper()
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
