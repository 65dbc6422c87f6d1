/*
 * Applies a live event about an item attachment to the local attachment store. The payload string
 * is parsed into an ItemAttachmentLiveEvent, and nothing happens unless the event's plan is held
 * locally. A remove event deletes the attachment by id. Any other event type fetches the
 * attachment from the plans API and saves it. Errors are logged, and the work is still reported as
 * successful.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.models.Attachment
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent
import com.elrinix.pco.parsing.ApiParserFactory

class ItemAttachmentChangedWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private val TAG = ItemAttachmentChangedWorker::class.simpleName

        /**
         * Stores the raw event payload under the "data" key, the same key doWork reads back. If
         * the key changes here but not there, doWork finds no payload and silently does nothing.
         */
        @JvmStatic
        fun createInputData(data: String) : Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }

        private val planLiveEventsParser = ApiParserFactory.getInstance().createPlanLiveEventsParser()
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
        private val plansApi = ApiFactory.getInstance().createPlansApi()
    }

    override fun doWork(): Result {

        // When the payload is missing, all work is skipped and the worker still succeeds.
        inputData.getString("data")?.let {
            try {
                val itemAttachmentLiveEvent: ItemAttachmentLiveEvent =
                    planLiveEventsParser.parseItemAttachmentLiveEventData(it)

                // getPlanCount serves as an existence check. A count of 0 means the plan is not
                // cached locally, so the event is dropped instead of storing an attachment for a
                // plan the app does not hold.
                if (plansDataHelper.getPlanCount(itemAttachmentLiveEvent.planId, applicationContext) != 0) {
                    // Only the exact type string "RemoveItemAttachmentLiveEvent" deletes. Every
                    // other type, including unknown ones, is handled as an add or update and
                    // refetched.
                    if ("RemoveItemAttachmentLiveEvent" == itemAttachmentLiveEvent.type) {
                        attachmentsDataHelper.deleteAttachment(
                            itemAttachmentLiveEvent.attachmentId,
                            applicationContext
                        )
                    } else {
                        // The event carries only ids, so the current attachment is fetched from
                        // the server by service type, plan and attachment id before it is saved.
                        val planAttachment: Attachment = plansApi.getPlanAttachment(
                            applicationContext,
                            itemAttachmentLiveEvent.serviceTypeId,
                            itemAttachmentLiveEvent.planId,
                            itemAttachmentLiveEvent.attachmentId
                        )
                        attachmentsDataHelper.saveAttachment(
                            planAttachment,
                            null,
                            applicationContext
                        )
                    }
                }
            } catch (e : Exception) {
                Log.e(TAG, "Error: " + e + ".message")
            }
        }

        return Result.success()
    }

}
