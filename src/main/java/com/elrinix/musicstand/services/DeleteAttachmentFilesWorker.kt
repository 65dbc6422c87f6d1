/*
 * Deletes the cached PDF files of specific attachments, then clears their stored page data and
 * download status. createInputData turns a list of attachments into an "attachment_ids" string
 * array. doWork rebuilds Attachment objects from those ids alone and finds each file under the
 * storage directory, using the filename generated for that id. The whole job runs under
 * PdfFileCacheAccessLock, the same lock ClearAllAttachmentsWorker takes.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.musicstand.pdf.PDFUtils
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.models.Attachment

import java.io.File
import java.util.ArrayList

class DeleteAttachmentFilesWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        synchronized(PdfFileCacheAccessLock) {
            val attachmentIdsArray = inputData.getStringArray("attachment_ids")
            // A null or empty array skips all work and still returns success.
            if (!attachmentIdsArray.isNullOrEmpty()) {
                val attachments = ArrayList<Attachment>()
                for (id in attachmentIdsArray) {
                    attachments.add(Attachment(id))
                }
                for (a in attachments) {
                    // Errors are swallowed per file, so one failing deletion stops neither the
                    // remaining deletions nor the record cleanup below.
                    try {
                        val dir = PDFUtils.getInstance().getAttachmentStorageDir(applicationContext)
                        val fileName = PDFUtils.getInstance().generateFilenameForAttachment(
                            a.id
                        )
                        val file = File(dir, fileName)
                        file.delete()
                    } catch (e: Exception) {
                    }
                }
                // Records are cleared for every id, whether or not its file existed or was
                // removed.
                pdfAttachmentPagesDataHelper.clearPdfAttachmentPages(attachments, applicationContext)
                attachmentsDataHelper.clearAttachmentDownloadStatusInfos(attachments, applicationContext)
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = DeleteAttachmentFilesWorker::class.java.simpleName
        private val attachmentsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
        private val pdfAttachmentPagesDataHelper =
            MusicStandDataHelperFactory.getInstance().createPdfAttachmentPagesDataHelper()

        @JvmStatic
        fun createInputData(attachments: List<Attachment>?): Data {
            val ids = ArrayList<String>()
            // A null list yields an empty array, which doWork treats as nothing to delete.
            attachments?.let { attachmentList ->
                for (a in attachmentList) {
                    val id = a.id
                    ids.add(id)
                }
            }
            return Data.Builder()
                .putStringArray("attachment_ids", ids.toTypedArray())
                .build()
        }
    }
}
