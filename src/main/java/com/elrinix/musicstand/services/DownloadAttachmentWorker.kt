/*
 * Starts the download of one attachment unless it is already being downloaded. If the attachment
 * was downloaded before, fresh metadata is fetched through the attachment API, using the saved
 * record's link, and saved before downloading. Otherwise the saved record is downloaded as it is.
 * The Downloader task runs on a static four-thread pool shared by every instance, and doWork
 * returns success right after submitting it, without waiting for the download to finish.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.organization.AttachmentApi
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.models.Attachment

import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DownloadAttachmentWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    /**
     * Returns null when the saved record has no API link, and in that case doWork starts no
     * download.
     */
    private fun getAttachment(attachmentId: String): Attachment? {
        var attachment: Attachment? = null
        val savedAttachment =
            attachmentsDataHelper.getAttachment(attachmentId, applicationContext)
        val attachmentApiLink = savedAttachment.getApiLink()
        if (attachmentApiLink != null) {
            attachment = attachmentApi.getAttachment(applicationContext, attachmentApiLink)
        }
        return attachment
    }

    override fun doWork(): Result {
        val attachmentId = inputData.getString("attachment_id")
        val forceDownload = inputData.getBoolean("force_download", false)
        if (attachmentId != null) {
            val isBeingDownloaded =
                attachmentsDataHelper.getAttachmentDownloadingStatus(
                    attachmentId,
                    applicationContext
                )
            // Skips the work while the stored downloading status is set, for example for
            // attachments that AttachmentDownloadHelper has marked while its batch runs.
            if (!isBeingDownloaded) {
                val isDownloaded =
                    attachmentsDataHelper.getAttachmentDownloaded(attachmentId, applicationContext)
                // Only a previously downloaded attachment is refreshed from the API; one that was
                // never downloaded uses the saved record directly.
                if (isDownloaded) {
                    val newAttachment = getAttachment(attachmentId)
                    newAttachment?.let {
                        attachmentsDataHelper.saveAttachment(
                            newAttachment,
                            null,
                            applicationContext
                        )
                        // A new completion service wraps the shared pool on each call. Nothing
                        // ever takes from it, so it only serves to submit the task.
                        val ecs = ExecutorCompletionService<Any?>(es)
                        ecs.submit(Downloader(newAttachment, applicationContext, forceDownload), null)
                    }
                } else {
                    val savedAttachment =
                        attachmentsDataHelper.getAttachment(attachmentId, applicationContext)
                    savedAttachment?.let {
                        val ecs = ExecutorCompletionService<Any?>(es)
                        ecs.submit(Downloader(savedAttachment, applicationContext, forceDownload), null)
                    }
                }
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = DownloadAttachmentWorker::class.java.simpleName
        /**
         * The pool lives for the whole process, so its threads and queued downloads outlast the
         * worker that submitted them.
         */
        private val es: ExecutorService = Executors.newFixedThreadPool(4)
        private val attachmentsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
        private val attachmentApi: AttachmentApi = ApiFactory.getInstance().createAttachmentApi()

        @JvmStatic
        fun createInputData(attachmentId: String, forceDownload: Boolean): Data {
            return Data.Builder()
                .putString("attachment_id", attachmentId)
                .putBoolean("force_download", forceDownload).build()
        }
    }
}
