/*
 * Background job that calls PDFUtils.deleteSharedPdf with the application context and always
 * reports success.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.musicstand.pdf.PDFUtils

class DeleteSharedPdfWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        PDFUtils.getInstance().deleteSharedPdf(applicationContext)
        return Result.success()
    }

    companion object {
        private val TAG = DeleteSharedPdfWorker::class.java.simpleName
    }
}
