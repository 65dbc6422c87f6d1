/*
 * Parses a plan contributions updated live event from the payload built by createInputData, then
 * queries the local plan count for the event's plan id. A missing payload is skipped. Exceptions
 * from parsing or from the query are logged and not rethrown. The worker reports success on every
 * path.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class PlanContributionsUpdatedWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private val TAG = PlanContributionsUpdatedWorker::class.simpleName

        @JvmStatic
        fun createInputData(data: String) : Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }

        /**
         * The parser and the helper are created once per process in the companion object and
         * shared across worker instances.
         */
        private val planLiveEventsParser = ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
    }

    override fun doWork(): Result {

        inputData.getString("data")?.let {
            try {
                val planContributionsUpdatedLiveEvent = planLiveEventsParser.parsePlanContributionsUpdatedLiveEventData(it)

                plansDataHelper.getPlanCount(planContributionsUpdatedLiveEvent.planId, applicationContext)
            } catch (e : Exception) {
                Log.e(TAG, "Error: " + e + ".message")
            }
        }

        return Result.success()
    }

}
