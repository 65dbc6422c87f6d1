/*
 * Resyncs the item order of a locally cached plan after a reorder live event. The payload is
 * parsed for the plan and service type ids. If the plan exists locally, the whole item list is
 * fetched from the plans API, and its ids and sequence numbers are written back in a single call.
 * Events for plans that are not cached are ignored, and any error is logged while the worker still
 * succeeds.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

import java.util.ArrayList

class ReorderPlanItemsWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private val TAG = ReorderPlanItemsWorker::class.simpleName

        @JvmStatic
        fun createInputData(data: String) : Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }

        private val planLiveEventsParser = ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val plansApi = ApiFactory.getInstance().createPlansApi()
    }

    override fun doWork(): Result {

        inputData.getString("data")?.let {
            try {
                val planItemReorderLiveEvent = planLiveEventsParser.parsePlanItemReorderLiveEventData(it)

                // A count of 0 means the plan is not cached, so no items are fetched.
                if (plansDataHelper.getPlanCount(planItemReorderLiveEvent.planId, applicationContext) != 0) {
                    val itemList = plansApi.getPlanItems(
                        applicationContext,
                        planItemReorderLiveEvent.serviceTypeId,
                        planItemReorderLiveEvent.planId,
                        false
                    )

                    // The two lists are parallel: index i of planItemIds pairs with index i of
                    // planItemSequences. For example, items (id 7, sequence 2) and (id 9, sequence
                    // 1) give ids [7, 9] and sequences [2, 1]. List order follows the API
                    // response, not the sequence values.
                    val planItemIds = ArrayList<Int>()
                    val planItemSequences = ArrayList<Int>()

                    for (item in itemList) {
                        planItemIds.add(item.id)
                        planItemSequences.add(item.sequence)
                    }

                    // The event supplies only the plan and service type ids. The new order comes
                    // entirely from the fetched items, so repeated or out-of-order events all
                    // converge on the server's current order.
                    plansDataHelper.updatePlanItemOrder(
                        planItemReorderLiveEvent.planId,
                        planItemIds,
                        planItemSequences,
                        applicationContext
                    )
                }
            } catch (e : Exception) {
                Log.e(TAG, "Error: " + e + ".message")
            }
        }

        return Result.success()
    }

}
