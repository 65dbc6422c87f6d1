/*
 * Applies a plan time live event from a WorkManager job to plans already stored locally. A remove
 * event deletes the stored time by id, and any other event fetches the time and saves it. Either
 * way the plan is then fetched, and both its counts and its header are saved again from that one
 * response. createInputData writes the "organization_id" and "data" keys doWork reads, errors are
 * logged, and the job always reports success.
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
import com.elrinix.pco.content.plans.PlanTimesDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

class UpdatePlanTimesWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        // getInt defaults to 0, so a missing or zero organization id, or a missing "data" string,
        // skips all work.
        if (organizationId != 0 && data != null) {
            try {
                val planTimeLiveEvent = planLiveEventsParser.parsePlanTimeLiveEventData(data)
                val planCount = plansDataHelper.getPlanCount(
                    planTimeLiveEvent.planId, applicationContext
                )
                if (planCount != 0) {
                    // Only this exact type string deletes; every other type fetches and saves the
                    // time.
                    if ("RemovePlanTimeLiveEvent" == planTimeLiveEvent.type) {
                        planTimesDataHelper.deleteTime(planTimeLiveEvent.timeId, applicationContext)
                    } else {
                        val time = plansApi.getPlanTime(
                            applicationContext, planTimeLiveEvent.serviceTypeId,
                            planTimeLiveEvent.planId, planTimeLiveEvent.timeId
                        )
                        // A null time from the API leaves stored times unchanged, yet the plan is
                        // still refreshed below.
                        if (time != null) {
                            planTimesDataHelper.saveTime(time, applicationContext)
                        }
                    }
                    val plan = plansApi.getPlan(
                        applicationContext, planTimeLiveEvent.serviceTypeId, planTimeLiveEvent.planId
                    )
                    // Counts are saved before the header, so if savePlanDataCounts throws, the
                    // header is not updated.
                    plansDataHelper.savePlanDataCounts(plan, applicationContext)
                    plansDataHelper.savePlanHeader(plan, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = UpdatePlanTimesWorker::class.simpleName
        private val planLiveEventsParser: PlanLiveEventsParser =
            ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val planTimesDataHelper: PlanTimesDataHelper =
            PlanDataHelperFactory.getInstance().createPlanTimesDataHelper()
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
