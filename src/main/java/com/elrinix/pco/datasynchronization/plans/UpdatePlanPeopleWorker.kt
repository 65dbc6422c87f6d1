/*
 * Applies a plan person live event from a WorkManager job. For a remove event it reads the stored
 * plan person first and uses that row's service type and plan ids to refetch the plan and refresh
 * its counts, then deletes the row. For any other event on a plan stored locally it fetches and
 * saves the plan person. When that person matches the current person id, it also fetches their
 * schedule to store position display times, and then refreshes the plan counts. createInputData
 * writes the keys doWork reads, errors are logged, and success is always returned.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.people.PeopleApi
import com.elrinix.pco.api.plans.PlansApi
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.plans.PlanPeopleDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

class UpdatePlanPeopleWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        // A zero organization id, the default for a missing key, or a missing "data" string skips
        // all work.
        if (organizationId != 0 && data != null) {
            try {
                val planPersonLiveEvent = planLiveEventsParser.parsePlanPersonLiveEventData(data)
                // Remove events bypass the local plan count check that the other branch applies.
                if ("RemovePlanPersonLiveEvent" == planPersonLiveEvent.type) {
                    val planPersonToRemove = planPeopleDataHelper.getPlanPerson(
                        planPersonLiveEvent.planPersonId,
                        applicationContext
                    )
                    // If no row is stored for this plan person, the counts refresh is skipped but
                    // the delete below still runs.
                    if (planPersonToRemove != null) {
                        // The service type and plan ids come from the stored row, not from the
                        // event, which is why the row is read before it is deleted.
                        val plan = plansApi.getPlan(
                            applicationContext,
                            planPersonToRemove.serviceTypeId,
                            planPersonToRemove.planId
                        )
                        plansDataHelper.savePlanDataCounts(plan, applicationContext)
                    }
                    // Reached after a refresh or when no row was found; if getPlan above throws,
                    // control jumps to the catch and the row is not deleted.
                    planPeopleDataHelper.deletePlanPerson(
                        planPersonLiveEvent.planPersonId,
                        applicationContext
                    )
                } else {
                    val planCount = plansDataHelper.getPlanCount(
                        planPersonLiveEvent.planId, applicationContext
                    )
                    if (planCount != 0) {
                        val planPerson = plansApi.getPlanPerson(
                            applicationContext, planPersonLiveEvent.serviceTypeId,
                            planPersonLiveEvent.planId, planPersonLiveEvent.planPersonId
                        )
                        // A null plan person from the API saves nothing and skips the schedule
                        // step, but the plan counts are still refreshed below.
                        if (planPerson != null) {
                            planPeopleDataHelper.savePlanPerson(planPerson, applicationContext)
                            val currentPersonId = peopleDataHelper.getCurrentPersonId(applicationContext)
                            // The schedule is fetched only for the person whose id matches
                            // getCurrentPersonId, so other people's display times are never
                            // updated here.
                            if (planPerson.personId == currentPersonId) {
                                val schedule = peopleApi.getPersonSchedule(
                                    applicationContext, planPerson.personId, planPerson.id.toString()
                                )
                                if (schedule != null) {
                                    // Display times are stored under the event's plan and plan
                                    // person ids, not the ids on the fetched planPerson.
                                    planPeopleDataHelper.updatePlanPersonPositionDisplayTimes(
                                        planPersonLiveEvent.planId,
                                        planPersonLiveEvent.planPersonId,
                                        schedule.positionDisplayTimes,
                                        applicationContext
                                    )
                                }
                            }
                        }
                        val plan = plansApi.getPlan(
                            applicationContext, planPersonLiveEvent.serviceTypeId,
                            planPersonLiveEvent.planId
                        )
                        plansDataHelper.savePlanDataCounts(plan, applicationContext)
                    }
                }
            } catch (e: Exception) {
                // Falls back to the exception's toString when it has no message, so the log line
                // is never blank.
                Log.e(TAG, e.message ?: e.toString())
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = UpdatePlanPeopleWorker::class.simpleName
        private val planLiveEventsParser: PlanLiveEventsParser =
            ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val planPeopleDataHelper: PlanPeopleDataHelper =
            PlanDataHelperFactory.getInstance().createPlanPeopleDataHelper()
        private val peopleDataHelper: PeopleDataHelper =
            PeopleDataHelperFactory.getInstance().createPeopleDataHelper()
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val plansApi: PlansApi = ApiFactory.getInstance().createPlansApi()
        private val peopleApi: PeopleApi = ApiFactory.getInstance().createPeopleApi()

        @JvmStatic
        fun createInputData(organizationId: Int, data: String): Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }

    }
}
