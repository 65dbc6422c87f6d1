/*
 * Background job that removes the saved plans of one person, whose id createInputData stores under
 * the "person_id" key.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.content.plans.PlanDataHelperFactory

class ClearSavedPlansWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        val personId = inputData.getInt("person_id", -1)
        // The default of -1 stands for a missing key, so without a person id nothing is cleared,
        // yet the job still reports success.
        if (personId != -1) {
            savedPlansDataHelper.clearSavedPlans(personId, applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val TAG = ClearSavedPlansWorker::class.java.simpleName
        private val savedPlansDataHelper =  PlanDataHelperFactory.getInstance().createSavedPlansDataHelper()

        @JvmStatic
        fun createInputData(personId: Int): Data {
            return Data.Builder()
                .putInt("person_id", personId).build()
        }
    }
}
