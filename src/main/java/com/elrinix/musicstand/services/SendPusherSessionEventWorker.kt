/*
 * Sends a string payload through the organization API's sendPusherSessionEvent from a background
 * worker. createInputData stores the payload under the key doWork reads, and a missing payload
 * makes doWork succeed without sending anything.
 */
package com.elrinix.musicstand.services

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory

class SendPusherSessionEventWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = SendPusherSessionEventWorker::class.simpleName
        private val organizationApi = ApiFactory
            .getInstance()
            .createOrganizationApi()

        @JvmStatic
        fun createInputData(payload: String): Data {
            return Data.Builder()
                .putString("payload", payload)
                .build()
        }
    }

    override fun doWork(): Result {
        val payload = inputData.getString("payload")
        if (payload != null) {
            // Any exception from this call propagates out of doWork.
            organizationApi.sendPusherSessionEvent(
                payload,
                applicationContext
            )
        }
        return Result.success()
    }
}
