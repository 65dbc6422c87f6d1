/*
 * Background job that wipes the local PDF attachment cache. It deletes each entry in the
 * attachment storage directory, then clears the stored PDF page data and the download status
 * records of all attachments.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.musicstand.pdf.PDFUtils
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory
import com.elrinix.pco.content.SharedDataHelperFactory

import java.io.File

class ClearAllAttachmentsWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        // Holding PdfFileCacheAccessLock keeps this wipe from interleaving with other code that
        // takes the same lock, such as DeleteAttachmentFilesWorker.
        synchronized(PdfFileCacheAccessLock) {
            val f: File = PDFUtils.getInstance().getAttachmentStorageDir(applicationContext)
            val files = f.listFiles()
            // listFiles() returns null when the path is not a readable directory; in that case
            // only the database records are cleared.
            if (files != null) {
                for (i in files.indices) {
                    files[i].delete()
                }
            }
            pdfAttachmentPagesDataHelper.clearAllPdfAttachmentPages(applicationContext)
            attachmentsDataHelper.clearAllAttachmentDownloadStatusInfo(applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val TAG = ClearAllAttachmentsWorker::class.java.simpleName
        private val attachmentsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
        private val pdfAttachmentPagesDataHelper =
            MusicStandDataHelperFactory.getInstance().createPdfAttachmentPagesDataHelper()
    }
}
