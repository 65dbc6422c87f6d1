/*
 * Keeps a locally cached plan person's status, and for the signed-in person also their position
 * display times, in step with status-changed live events. The input must carry a non-zero
 * organization id and a payload, which is parsed into an event naming the plan, service type and
 * plan person. If the plan is cached, the plan person is refetched from the plans API and its
 * status is stored. When that person is the current user, their schedule is also fetched from the
 * people API to refresh display times. Errors are logged and the worker always succeeds.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class PlanPersonStatusChangedWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private val TAG = PlanPersonStatusChangedWorker::class.simpleName

        @JvmStatic
        fun createInputData(organizationId: Int, data: String) : Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }

        private val planLiveEventsParser = ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val planPeopleDataHelper = PlanDataHelperFactory.getInstance().createPlanPeopleDataHelper()
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper()
        private val plansApi = ApiFactory.getInstance().createPlansApi()
        private val peopleApi = ApiFactory.getInstance().createPeopleApi()
    }

    override fun doWork(): Result {
        // getInt returns the default 0 when the key is missing, so 0 also serves as the value for
        // "not provided".
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")

        if (organizationId != 0 && data != null) {
            try {
                val planPersonStatusLiveEvent = planLiveEventsParser.parsePlanPersonStatusLiveEventData(data)

                // A plan count of 0 means the plan is not stored locally, and the event is
                // ignored.
                if (plansDataHelper.getPlanCount(planPersonStatusLiveEvent.planId, applicationContext) != 0) {
                    val planPerson = plansApi.getPlanPerson(
                        applicationContext,
                        planPersonStatusLiveEvent.serviceTypeId,
                        planPersonStatusLiveEvent.planId,
                        planPersonStatusLiveEvent.planPersonId
                    )

                    // If the API returns no plan person, local data stays unchanged.
                    planPerson?.let {
                        // The status comes from the freshly fetched record, not from the event, so
                        // the stored value matches the server as of this fetch.
                        planPeopleDataHelper.updatePlanPersonStatus(
                            planPersonStatusLiveEvent.planId,
                            planPersonStatusLiveEvent.planPersonId,
                            it.status,
                            applicationContext
                        )

                        // Only the current user's own assignment triggers the extra schedule
                        // request. For anyone else, only the status is updated.
                        if (it.personId == peopleDataHelper.getCurrentPersonId(applicationContext)) {
                            // The schedule is requested with the fetched person id and the fetched
                            // plan person record's id converted to a string.
                            val schedule = peopleApi.getPersonSchedule(
                                applicationContext,
                                it.personId,
                                it.id.toString()
                            )
                            // The display times are written under the event's plan and plan person
                            // ids. A null schedule leaves them as they were.
                            schedule?.let { schedule ->
                                planPeopleDataHelper.updatePlanPersonPositionDisplayTimes(
                                    planPersonStatusLiveEvent.planId,
                                    planPersonStatusLiveEvent.planPersonId,
                                    schedule.positionDisplayTimes,
                                    applicationContext
                                )
                            }
                        }
                    }
                }
            } catch (e : Exception) {
                Log.e(TAG, e.message ?: e.toString())
            }
        }

        return Result.success()
    }

}
