/*
 * Trims the on-disk PDF attachment cache when it exceeds the size limit stored in default shared
 * preferences. doWork holds the PdfFileCacheAccessLock monitor throughout and measures the cache.
 * If the cache is over the limit, it lists the downloaded attachments whose files exist, in the
 * order the data helper returns them by download time. It then deletes those files one by one,
 * re-measuring after each and stopping once the cache fits. Finally it clears the stored PDF page
 * data and download status of each attachment it reached.
 */
package com.elrinix.musicstand.services

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.musicstand.R
import com.elrinix.musicstand.pdf.PDFUtils
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.models.Attachment
import java.io.File

class TrimPdfFileCacheWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private val TAG = TrimPdfFileCacheWorker::class.simpleName
        private val attachmentsDataHelper = SharedDataHelperFactory.getInstance()
            .createAttachmentsDataHelper()
        private val pdfAttachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance()
            .createPdfAttachmentPagesDataHelper()
    }

    // returns true if cache size exceeds max size
    private fun pdfFileCacheTooLarge(context: Context, currentCacheSizeBytes: Long): Boolean {
        // check current cache size limit
        val maxPdfCacheSizeBytesString = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(
                context.getString(R.string.pdf_file_cache_size_limit_key),
                ""
            )
        // The limit is read as a byte count stored as a string. A missing or empty preference
        // means no limit, so this returns false.
        if (maxPdfCacheSizeBytesString != null && maxPdfCacheSizeBytesString != "") {
            val maxPdfCacheSizeBytes = maxPdfCacheSizeBytesString.toLong()
            // For example, a stored limit of 1048576 with a current size of 2000000 bytes returns
            // true; equal sizes return false.
            if (currentCacheSizeBytes > maxPdfCacheSizeBytes) {
                return true
            }
        }
        return false
    }

    override fun doWork(): Result {
        // The lock is held for the whole check-and-delete pass, so any other code synchronized on
        // the same object waits until trimming finishes. Kotlin's synchronized releases the
        // monitor even if an exception escapes.
        synchronized(PdfFileCacheAccessLock) {

            // check current cache size
            val currentCacheSizeBytes: Long =
                PDFUtils.getInstance().getPdfFileCacheSize(applicationContext)

            if (pdfFileCacheTooLarge(applicationContext, currentCacheSizeBytes)) {

                // collect downloaded/cached attachment info from the data providers
                // and delete them from the filesystem until cache size is good
                var downloadedAttachments: MutableList<Attachment>? = null
                var deletedAttachments: MutableList<Attachment> =
                    ArrayList()
                // A failure while listing attachments is logged, and any candidates gathered so
                // far are kept. A failure on a single attachment skips only that attachment.
                try {
                    downloadedAttachments =
                        attachmentsDataHelper.getDownloadedAttachmentsOrderedByDownloadedAt(
                            applicationContext
                        )
                    if (downloadedAttachments != null && downloadedAttachments.size > 0) {
                        for (downloadedAttachment in downloadedAttachments) {
                            try {
                                val fileDir: File =
                                    PDFUtils.getInstance().getAttachmentStorageDir(
                                        applicationContext
                                    )
                                val filename: String =
                                    PDFUtils.getInstance().generateFilenameForAttachment(
                                        downloadedAttachment.id
                                    )
                                val file = File(fileDir, filename)
                                if (file.exists()) {
                                    // Records the file size in kilobytes, truncated. For example,
                                    // a 2560-byte file gives 2560 / 1024 = 2.5, which is stored as
                                    // 2.
                                    downloadedAttachment.size =
                                        (file.length() / 1024.toFloat()).toInt()
                                    // Files are only collected here as candidates; deletion
                                    // happens in the loop below.
                                    deletedAttachments.add(downloadedAttachment)
                                }
                            } catch (iose: Exception) {
                                // ignore
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "An error was encountered while trimming the PDF file cache: " + e.message
                    )
                }

                if (deletedAttachments.size > 0) {
                    val fileDeletedAttachments: MutableList<Attachment> =
                        ArrayList()
                    for (attachment in deletedAttachments) {
                        try {
                            val fileDir: File =
                                PDFUtils.getInstance().getAttachmentStorageDir(applicationContext)
                            val filename: String =
                                PDFUtils.getInstance().generateFilenameForAttachment(attachment.id)
                            val file = File(fileDir, filename)
                            file.delete()
                            // After each deletion the cache is re-measured, so trimming stops as
                            // soon as the cache fits the limit and later candidates are left
                            // untouched.
                            fileDeletedAttachments.add(attachment)
                            // check current cache size and whether or not we should keep trimming
                            if (!pdfFileCacheTooLarge(
                                    applicationContext,
                                    PDFUtils.getInstance().getPdfFileCacheSize(applicationContext)
                                )
                            ) {
                                break
                            }
                        } catch (iose: Exception) {
                            // ignore
                        }
                    }
                    // delete info from db
                    if (fileDeletedAttachments.size > 0) {
                        // Only attachments that the deletion loop reached have their page records
                        // and download status cleared. Candidates left after the early break stay
                        // recorded as downloaded.
                        pdfAttachmentPagesDataHelper.clearPdfAttachmentPages(
                            fileDeletedAttachments,
                            applicationContext
                        )
                        attachmentsDataHelper.clearAttachmentDownloadStatusInfos(
                            fileDeletedAttachments,
                            applicationContext
                        )
                    }
                }
            }
        }
        return Result.success()
    }
}
