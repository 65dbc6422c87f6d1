/*
 * Deletes the listed saved plans of one person, with one deleteSavedPlan call per plan id, using
 * input built by createInputData.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.content.plans.PlanDataHelperFactory

class DeleteSavedPlansWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
       val savedPlanIdsArray = inputData.getIntArray("plan_ids")
       val personId = inputData.getInt("person_id", -1)
       // Needs a non-empty id array and a person id other than the default -1; otherwise nothing
       // is deleted and the job still succeeds.
       if (savedPlanIdsArray != null && savedPlanIdsArray.isNotEmpty() && personId != -1) {
            for (planId in savedPlanIdsArray) {
                savedPlansDataHelper.deleteSavedPlan(planId, personId, applicationContext)
            }
       }
        return Result.success()
    }

    companion object {
        private val TAG = DeleteSavedPlansWorker::class.java.simpleName
        private val savedPlansDataHelper =  PlanDataHelperFactory.getInstance().createSavedPlansDataHelper()

        @JvmStatic
        fun createInputData(planIds: List<Int>?, personId: Int): Data {
            return Data.Builder()
                .putIntArray("plan_ids", planIds?.toIntArray() ?: listOf<Int>().toIntArray())
                .putInt("person_id", personId).build()
        }
    }
}
