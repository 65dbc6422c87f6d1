/*
 * Runs as a WorkManager job that parses a plan item time live event from its input data and, when
 * both the plan and the item are already stored locally, fetches that item time from the plans API
 * and saves it. The companion's createInputData writes the "data" key that doWork reads back, so
 * the two must agree on it. The parser, data helpers and API client live in the companion object
 * and are created once, then shared by every run of this worker. Any exception is logged and the
 * job still reports success, so WorkManager does not retry it.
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
import com.elrinix.pco.content.plans.PlanItemTimesDataHelper
import com.elrinix.pco.content.plans.PlanItemsDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

class UpdatePlanItemTimesWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // A missing "data" entry skips all work but still ends in success.
        val data = inputData.getString("data")
        if (data != null) {
            try {
                val planItemTimeLiveEvent = planLiveEventsParser.parsePlanItemTimeLiveEventData(data)
                val planCount = plansDataHelper.getPlanCount(
                    planItemTimeLiveEvent.planId, applicationContext
                )
                // `&&` short-circuits, so the item count is queried only when the plan count is
                // nonzero; an event for a plan or item not stored locally is ignored rather than
                // creating a row.
                if (planCount != 0 && planItemsDataHelper.getPlanItemCountForPlanItemId(
                        planItemTimeLiveEvent.itemId, applicationContext
                    ) != 0
                ) {
                    val planItemTime = plansApi.getPlanItemTime(
                        applicationContext, planItemTimeLiveEvent.serviceTypeId,
                        planItemTimeLiveEvent.planId, planItemTimeLiveEvent.itemId,
                        planItemTimeLiveEvent.itemTimeId
                    )
                    // The event type is never checked, so every event that passes both counts
                    // leads to a fetch and a save.
                    planItemTimesDataHelper.savePlanItemTime(planItemTime, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = UpdatePlanItemTimesWorker::class.simpleName
        private val planLiveEventsParser: PlanLiveEventsParser =
            ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val planItemsDataHelper: PlanItemsDataHelper =
            PlanDataHelperFactory.getInstance().createPlanItemsDataHelper()
        private val planItemTimesDataHelper: PlanItemTimesDataHelper =
            PlanDataHelperFactory.getInstance().createPlanItemTimesDataHelper()
        private val plansApi: PlansApi = ApiFactory.getInstance().createPlansApi()

        /**
         * The key written here must match the getString call in doWork, or doWork sees null and
         * does nothing.
         */
        @JvmStatic
        fun createInputData(data: String): Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }
    }
}
