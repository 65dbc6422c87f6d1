/*
 * Keeps locally stored plan notes in step with a plan note live event inside a WorkManager job. A
 * destroy event logically deletes the one note named by the event. Any other event refetches every
 * note of the plan, saving each non-blank note and logically deleting blank or null ones. After
 * either branch the plan is fetched to refresh its stored counts. Events for plans not stored
 * locally are skipped, errors are logged, the job always reports success, and createInputData
 * supplies the "organization_id" and "data" keys doWork expects.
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
import com.elrinix.pco.content.plans.PlanNotesDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

class UpdatePlanNotesWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        // An organization id of 0, which is also the getInt default for a missing key, skips all
        // work, as does a missing "data" string.
        if (organizationId != 0 && data != null) {
            try {
                val planNoteLiveEvent = planLiveEventsParser.parsePlanNoteLiveEventData(data)
                val planCount = plansDataHelper.getPlanCount(
                    planNoteLiveEvent.planId, getApplicationContext()
                )
                if (planCount != 0) {
                    // Only this exact type string takes the delete path, and it acts on the
                    // event's planNoteId without asking the API.
                    if ("DestroyPlanNoteLiveEvent" == planNoteLiveEvent.type) {
                        planNotesDataHelper.logicallyDeletePlanNote(
                            planNoteLiveEvent.planNoteId,
                            getApplicationContext()
                        )
                    } else {
                        // The whole note list for the plan is fetched, not just the changed note,
                        // so one event reconciles every note of that plan.
                        val planNotes = plansApi.getPlanNotes(
                            getApplicationContext(),
                            planNoteLiveEvent.serviceTypeId,
                            planNoteLiveEvent.planId
                        )
                        if (planNotes != null) {
                            for (planNote in planNotes) {
                                // The predicate trims every leading and trailing character at or
                                // below a space, control characters included; for example "  \n"
                                // trims to "" and is deleted, while " Hi " trims to "Hi" and is
                                // saved. The saved note keeps its untrimmed text, because planNote
                                // rather than strippedContent is passed on.
                                val strippedContent = planNote.note?.trim { it <= ' ' } // strip whitespace
                                if (strippedContent != null && strippedContent != "") {
                                    planNotesDataHelper.savePlanNote(planNote, getApplicationContext())
                                } else {
                                    // A null note and a blank one both end here.
                                    planNotesDataHelper.logicallyDeletePlanNote(
                                        planNote.id,
                                        getApplicationContext()
                                    )
                                }
                            }
                        }
                    }
                    // Counts are refreshed after either branch; an exception from getPlan leaves
                    // the note changes above in place but the counts stale.
                    val plan = plansApi.getPlan(
                        getApplicationContext(), planNoteLiveEvent.serviceTypeId,
                        planNoteLiveEvent.planId
                    )
                    plansDataHelper.savePlanDataCounts(plan, getApplicationContext())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = UpdatePlanNotesWorker::class.simpleName
        private val planLiveEventsParser: PlanLiveEventsParser =
            ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val planNotesDataHelper: PlanNotesDataHelper =
            PlanDataHelperFactory.getInstance().createPlanNotesDataHelper()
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
