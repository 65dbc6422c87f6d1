/*
 * Background WorkManager job that asks the shared attachments data helper to clear the annotation
 * source ids of all stored attachments, then always reports success.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.content.SharedDataHelperFactory

class ClearAllAttachmentAnnotationSourceIdsWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        attachmentsDataHelper.clearAllAttachmentAnnotationSourceIds(applicationContext)
        return Result.success()
    }

    companion object {
        private val TAG = ClearAllAttachmentAnnotationSourceIdsWorker::class.java.simpleName
        /**
         * Created once per process and shared by every instance of this worker.
         */
        private val attachmentsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
    }
}
