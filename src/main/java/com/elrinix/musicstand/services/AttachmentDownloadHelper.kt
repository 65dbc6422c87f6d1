/*
 * Downloads the PDF attachments selected on a plan's items in parallel and records the plan's
 * download progress as each one finishes. downloadPDFFiles marks the PDFs as downloading and hands
 * each one to a Downloader on a four-thread pool. It then blocks, taking completions and writing a
 * percentage through publishProgress. A shared cancel flag in ServiceResultHolder can end the wait
 * early, and the finally block shuts the pool down and clears the downloading status in either
 * case.
 */
package com.elrinix.musicstand.services

import android.content.Context
import android.text.TextUtils

import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.models.Attachment
import com.elrinix.pco.models.plans.PlanItem

import java.util.ArrayList
import java.util.concurrent.CompletionService
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AttachmentDownloadHelper {
    private val TAG = DownloadSelectedAttachmentsWorker::class.java.simpleName
    private val attachmentsDataHelper =
        SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
    /**
     * Created once and shared by every call; publishProgress writes the plan's progress through
     * it, keyed by plan id.
     */
    private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()

    private fun publishProgress(planId: Int, progress: Int, context: Context) {
        plansDataHelper.updatePlanPdfDownloadingProgress(planId, progress, context)
    }

    fun downloadPDFFiles(planId: Int, planItemsList: List<PlanItem>?, forceDownload: Boolean, context: Context) {
        var attachmentsList: MutableList<Attachment> = ArrayList<Attachment>()
        val pdfsList: MutableList<Attachment> = ArrayList<Attachment>()
        if (planItemsList != null) {
            for (pi in planItemsList) {
                // An item counts only if it has a music stand attachment id and a selected
                // attachment, and that attachment is a PDF; every other item is skipped.
                if (!TextUtils.isEmpty(pi.getMusicStandAttachmentId()) &&
                    pi.getSelectedAttachment() != null
                ) {
                    if (pi.getSelectedAttachment().isPdf()) {
                        val p = pi.getSelectedAttachment()
                        pdfsList.add(p)
                    }
                }
            }
        }
        attachmentsList.addAll(pdfsList)

        // When there are no PDFs, no pool is created and no status or progress is written.
        if (attachmentsList.size == 0) return

        val concurrentNum = 4
        val threadPool: ExecutorService =
            Executors.newFixedThreadPool(concurrentNum)
        val es: CompletionService<Any?> = ExecutorCompletionService<Any?>(threadPool)
        // The status is marked before any task is submitted, so it is already set while the
        // downloads run.
        attachmentsDataHelper.updateAttachmentsDownloadingStatus(attachmentsList, true, null, context)
        for (a in attachmentsList) {
            es.submit(Downloader(a, context, forceDownload), null)
        }
        try {
            val totalFilesProcessed = attachmentsList.size
            var downloaded = 0
            var progress = 0
            // Wait for each download to finish and report the completed percentage
            while (downloaded < totalFilesProcessed) {
                try {
                    es.take()
                    downloaded = downloaded + 1
                    // The percentage is truncated toward zero: with 3 files the reports are 33, 66
                    // and 100.
                    progress = (downloaded.toFloat() / totalFilesProcessed.toFloat() * 100.toFloat()).toInt()
                    publishProgress(planId, progress, context)
                    // The flag is checked only after a completion. Cancelling stops the waiting,
                    // but shutdown() still lets tasks that were already submitted run.
                    if (ServiceResultHolder.getInstance().isCancelDownload()) break
                } catch (e: InterruptedException) {
                    // An interrupted wait still counts as one file, so the loop stays bounded by
                    // the number of submitted tasks.
                    downloaded = downloaded + 1
                }
            }
        } finally {
            if (!threadPool.isShutdown) {
                threadPool.shutdown()
            }
            attachmentsDataHelper.updateAttachmentsDownloadingStatus(attachmentsList, false, null, context)
        }
    }
}
