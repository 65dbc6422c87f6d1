/*
 * Keeps a locally cached plan's needed positions and count summary in line with needed-position
 * live events. doWork requires a non-zero organization id and a payload, parses the event, and
 * skips plans that are not stored locally. A destroyed event deletes the position by id. Otherwise
 * the position is refetched and then removed when its quantity is 0, updated in place, or deleted
 * and saved again when no stored row took the update. After any of these cases the plan is
 * refetched so its stored counts are refreshed. Errors are logged and the worker always succeeds.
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

class UpdateNeededPositionsWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private val TAG = UpdateNeededPositionsWorker::class.simpleName

        @JvmStatic
        fun createInputData(organizationId: Int, data: String) : Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }

        private val planLiveEventsParser = ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val planPositionsDataHelper = PlanDataHelperFactory.getInstance().createPlanPositionsDataHelper()
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val plansApi = ApiFactory.getInstance().createPlansApi()
    }

    override fun doWork(): Result {
        // getInt falls back to 0 when the key is missing, and the check below treats 0 as no
        // organization.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")

        if (organizationId != 0 && data != null) {
            try {
                val neededPositionLiveEvent = planLiveEventsParser.parseNeededPositionLiveEventData(data)

                if (plansDataHelper.getPlanCount(neededPositionLiveEvent.planId, applicationContext) != 0) {
                    // Only this exact type string deletes by needed position id. Every other type
                    // falls through to the fetch path.
                    if ("NeededPositionDestroyedLiveEvent" == neededPositionLiveEvent.type) {
                        planPositionsDataHelper.deletePlanPosition(
                            neededPositionLiveEvent.planId,
                            neededPositionLiveEvent.neededPositionId, applicationContext
                        )
                    } else {
                        // If the API returns no needed position, the position changes are skipped,
                        // but the plan counts below are still refreshed.
                        plansApi.getNeededPosition(
                            applicationContext,
                            neededPositionLiveEvent.serviceTypeId,
                            neededPositionLiveEvent.planId,
                            neededPositionLiveEvent.neededPositionId
                        )?.let { neededPosition ->
                            if (neededPosition.quantity == 0) {
                                // With a quantity of 0, the stored row is removed. Positions whose
                                // category schedules to "time" are matched by category, time and
                                // position. All others are matched by category and position only,
                                // so their time id plays no part.
                                if (neededPosition.categoryScheduleTo != null
                                        && neededPosition.categoryScheduleTo == "time") {
                                    planPositionsDataHelper.deletePlanPosition(
                                        neededPositionLiveEvent.planId,
                                        neededPosition.categoryId,
                                        neededPosition.timeId,
                                        neededPosition.position,
                                        applicationContext
                                    )
                                } else {
                                    planPositionsDataHelper.deletePlanPosition(
                                        neededPositionLiveEvent.planId,
                                        neededPosition.categoryId,
                                        neededPosition.position,
                                        applicationContext
                                    )
                                }
                            } else {
                                // run makes the helper the receiver, so the unqualified
                                // updatePlanPositionQuantity, deletePlanPosition and
                                // savePlanPosition calls below all go to planPositionsDataHelper.
                                planPositionsDataHelper.run {
                                    // A result of 0 takes the replace path: the row with the same
                                    // category, time (for time-scheduled categories) and position
                                    // is deleted, then the fetched position is saved. Any other
                                    // result keeps the in-place quantity update and does nothing
                                    // more.
                                    if (updatePlanPositionQuantity(
                                            neededPositionLiveEvent.planId,
                                            neededPosition.id,
                                            neededPosition.quantity,
                                            applicationContext
                                        ) == 0) {
                                        if (neededPosition.categoryScheduleTo != null
                                            && neededPosition.categoryScheduleTo == "time") {
                                            deletePlanPosition(
                                                neededPositionLiveEvent.planId,
                                                neededPosition.categoryId,
                                                neededPosition.timeId,
                                                neededPosition.position,
                                                applicationContext
                                            )
                                        } else {
                                            deletePlanPosition(
                                                neededPositionLiveEvent.planId,
                                                neededPosition.categoryId,
                                                neededPosition.position,
                                                applicationContext
                                            )
                                        }
                                        // The save runs after the matching delete, so the fetched
                                        // position replaces a row for the same slot instead of
                                        // being stored beside it.
                                        savePlanPosition(neededPosition, applicationContext)
                                    }
                                }
                            }
                        }
                    }

                    // The plan is refetched after every handled event, whether a delete, an update
                    // or a null fetch, and its counts are saved. The stored summary therefore
                    // follows the position change.
                    val plan = plansApi.getPlan(
                        applicationContext, neededPositionLiveEvent.serviceTypeId, neededPositionLiveEvent.planId
                    )
                    plansDataHelper.savePlanDataCounts(plan, applicationContext)
                }
            } catch (e: Exception) {
                // Exceptions from parsing, the API or the helpers are logged here and not
                // rethrown.
                Log.e(TAG, "Error: " + e + ".message")
            }
        }

        return Result.success()
    }

}
