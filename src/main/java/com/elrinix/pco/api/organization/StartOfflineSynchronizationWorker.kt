/*
 * Runs as a WorkManager job that asks the shared attachment repository to process attachment
 * annotations waiting to be saved, then reports success.
 */
package com.elrinix.pco.api.organization

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.elrinix.pco.repositories.RepositoryFactory

class StartOfflineSynchronizationWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {
    override fun doWork(): Result {
        attachmentRepository.processAttachmentAnnotationsToSave(null, -1, applicationContext)
        return Result.success()
    }

    companion object {
        private val TAG = StartOfflineSynchronizationWorker::class.simpleName
        /**
         * Resolved once when the companion object initializes, so every run of this worker shares
         * the same repository.
         */
        private val attachmentRepository = RepositoryFactory.getInstance().attachmentRepository
    }
}
