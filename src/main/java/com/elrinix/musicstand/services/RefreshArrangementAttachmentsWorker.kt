/*
 * Re-downloads an arrangement's chart attachments that are already downloaded locally. doWork
 * fetches the arrangement from the songs API and merges the attachments on the arrangement and on
 * each of its keys into one list. It keeps those whose local record is both downloaded and a
 * chart, and a resource-status row covers only this fetch. The kept attachments are then
 * downloaded on a four-thread pool. Their downloading flag is set to true before submission and
 * reset to false once waiting ends.
 */
package com.elrinix.musicstand.services

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.models.Attachment
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors

class RefreshArrangementAttachmentsWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private val TAG = RefreshArrangementAttachmentsWorker::class.simpleName
        private val attachmentsDataHelper = SharedDataHelperFactory.getInstance()
            .createAttachmentsDataHelper()
        private val resourcesDataHelper = SharedDataHelperFactory.getInstance()
            .createResourcesDataHelper()
        private val songsApi = ApiFactory.getInstance().createSongsApi()

        /**
         * The keys written here are the ones doWork reads. A missing key reads as -1, which makes
         * doWork return success without doing any work.
         */
        @JvmStatic
        fun createInputData(
            songId: Int,
            arrangementId: Int
        ): Data {
            return Data.Builder()
                .putInt("song_id", songId)
                .putInt("arrangement_id", arrangementId)
                .build()
        }
    }

    override fun doWork(): Result {
        val songId = inputData.getInt("song_id", -1)
        val arrangementId = inputData.getInt("arrangement_id", -1)
        // Only -1 is treated as absent; 0 or other negative ids go on to the API call.
        if (songId == -1 || arrangementId == -1) {
            return Result.success()
        }
        var localAttachments: MutableList<Attachment> =
            ArrayList()

        // get arrangement + attachment details from API
        val resourceStatusUri: Uri = resourcesDataHelper.insertResourceStatus(
            "arrangement",
            arrangementId, true,
            false, applicationContext
        )
        try {
            val arrangement = songsApi.getArrangement(
                applicationContext, songId, arrangementId, true,
                true
            )

            resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                resourceStatusUri,
                false, applicationContext
            )

            val remoteAttachments: MutableList<Attachment> = ArrayList()

            // merge attachment info/lists
            if (arrangement != null && arrangement.attachments != null) {
                remoteAttachments.addAll(arrangement.attachments)
            }
            if (arrangement != null && arrangement.keys != null) {
                for (key in arrangement.keys) {
                    if (key.attachments != null) {
                        remoteAttachments.addAll(key.attachments)
                    }
                }
            }

            // enumerate local attachments
            if (remoteAttachments.size > 0) {
                for (remoteAttachment in remoteAttachments) {
                    val localAttachment = attachmentsDataHelper.getAttachment(remoteAttachment.id, applicationContext)
                    // Attachments that are unknown locally, never downloaded, or not charts are
                    // skipped, so this worker only refreshes files already present.
                    if (localAttachment != null && localAttachment.isDownloaded && localAttachment.isAttachmentChart) {
                        localAttachments.add(localAttachment)
                    }
                }
            }
        } finally {
            resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, applicationContext)
        }

        // queue attachments that need to be downloaded and exist locally for download

        // create an executor service to manage concurrency for the downloads
        // and a completion service to wait until all of them are done
        if (localAttachments.size > 0) {
            // At most four downloads run at once. The completion service lets the loop below count
            // finished tasks in the order they complete.
            val pool = Executors.newFixedThreadPool(4)
            val completionService =
                ExecutorCompletionService<Any?>(pool)

            attachmentsDataHelper.updateAttachmentsDownloadingStatus(
                localAttachments, true, null,
                applicationContext
            )

            // submit download requests
            for (localAttachment in localAttachments) {
                val task = Downloader(localAttachment, applicationContext, true)
                // Each Downloader is submitted as a Runnable with a null result, so take() only
                // signals that a task has completed.
                completionService.submit(task, null)
            }

            // wait for all to be completed
            try {
                val total = localAttachments.size
                var received = 0
                // Waits for one completion per submitted task. An InterruptedException also counts
                // as one, so repeated interrupts still end the loop. A set cancel flag in
                // ServiceResultHolder ends the wait early.
                while (received < total) {
                    try {
                        completionService.take()
                        ++received
                        if (ServiceResultHolder.getInstance().isCancelDownload()) {
                            break
                        }
                    } catch (e: InterruptedException) {
                        ++received
                    }
                }
            } finally {
                // shutdown() accepts no new tasks but lets queued and running downloads finish.
                // The downloading flags are cleared here once waiting stops, whether every task
                // completed or the loop broke early.
                if (!pool.isShutdown) {
                    pool.shutdown()
                }
                attachmentsDataHelper.updateAttachmentsDownloadingStatus(
                    localAttachments,
                    false, null, applicationContext
                )
            }
        }
        return Result.success()
    }
}
