/*
 * Refreshes the stored available signups for the current person when a change notification
 * arrives, run as a WorkManager worker. Callers build the input with createInputData. doWork only
 * checks that the "data" string is present and never parses its content. It reads the person id
 * from the local people store, fetches that person's signups from the people API, and writes them
 * back through the signups data helper.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory

class AvailableSignupsChangedWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private val TAG = AvailableSignupsChangedWorker::class.simpleName

        @JvmStatic
        fun createInputData(data: String) : Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }

        /**
         * The helpers and the API client live in the companion object, so they are built once per
         * process, on first use of the class, and every worker instance shares them.
         */
        private val peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper()
        private val availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().createAvailableSignupsDataHelper()
        private val peopleApi = ApiFactory.getInstance().createPeopleApi()
    }

    override fun doWork(): Result {

        // Only the presence of the payload matters: any non-null string, including an empty one,
        // triggers a full refetch.
        if (inputData.getString("data") != null) {
            try {
                val availableSignups = peopleApi.getAvailableSignups(
                    applicationContext,
                    peopleDataHelper.getCurrentPersonId(applicationContext)
                )

                availableSignupsDataHelper.saveAvailableSignups(
                    availableSignups,
                    applicationContext
                )
            } catch (e : Exception) {
                // An exception from the fetch or the save is logged with its message, or with its
                // toString when the message is null. It is not rethrown.
                Log.e(
                    TAG,
                    e.message ?: e.toString()
                )
            }
        }

        // Success is returned on every path, so WorkManager treats even a failed refresh as
        // finished.
        return Result.success()
    }

}
