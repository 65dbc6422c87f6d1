/*
 * Runs the attachments data helper's updateAttachmentAnnotationSourceIds for one attachment in the
 * background. createInputData writes the two string ids and the user id under the keys that doWork
 * reads back.
 */
package com.elrinix.musicstand.services

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.content.SharedDataHelperFactory

class UpdateAttachmentAnnotationSourceIdsWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private val TAG = UpdateAttachmentAnnotationSourceIdsWorker::class.simpleName
        private val attachmentsDataHelper = SharedDataHelperFactory.getInstance()
            .createAttachmentsDataHelper()

        @JvmStatic
        fun createInputData(
            attachmentId: String,
            attachmentAnnotationAttachmentId: String,
            attachmentAnnotationUserId: Int
        ): Data {
            return Data.Builder()
                .putString("attachment_id", attachmentId)
                .putString("attachment_annotation_attachment_id", attachmentAnnotationAttachmentId)
                .putInt("attachment_annotation_user_id", attachmentAnnotationUserId)
                .build()
        }
    }

    override fun doWork(): Result {
        val attachmentId = inputData.getString("attachment_id")
        val attachmentAnnotationAttachmentId = inputData.getString(
            "attachment_annotation_attachment_id"
        )
        // -1 marks a missing user id, so only -1 is rejected; 0 and every other value pass
        // through.
        val attachmentAnnotationUserId = inputData.getInt(
            "attachment_annotation_user_id", -1
        )
        // If either string id is missing or the user id is -1, the worker reports success without
        // calling the helper, so WorkManager does not retry it.
        if (attachmentId != null && attachmentAnnotationAttachmentId != null && attachmentAnnotationUserId != -1) {
            attachmentsDataHelper.updateAttachmentAnnotationSourceIds(
                attachmentId,
                attachmentAnnotationAttachmentId, attachmentAnnotationUserId, applicationContext
            )
        }
        return Result.success()
    }
}
