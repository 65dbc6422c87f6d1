/*
 * Downloads the PDF attachments selected for one plan and brackets the work with plan-level status
 * and progress updates. doWork loads the plan's items with detail and passes them to downloadPDFs.
 * That method clears the cancel flag, sets progress to 0 and the status to downloading, and runs
 * AttachmentDownloadHelper.downloadPDFFiles without forcing. Afterwards it resets both the status
 * and the progress.
 */
package com.elrinix.musicstand.services

import android.content.Context

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.musicstand.pdf.PDFUtils
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.models.plans.PlanItem

class DownloadSelectedAttachmentsWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private fun downloadPDFs(planItemsList: List<PlanItem>?, planId: Int) {
        PDFUtils.getInstance().cleanupConverter()
        // Clearing the shared cancel flag first stops a cancel left over from an earlier run from
        // ending this run after its first file.
        ServiceResultHolder.getInstance().setCancelDownload(false)
        plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, applicationContext)
        plansDataHelper.updatePlanPdfDownloadingStatus(planId, true, applicationContext)
        AttachmentDownloadHelper.downloadPDFFiles(planId, planItemsList, false, applicationContext)
        // A cancel raised during this run is cleared so it does not carry over into the next
        // download.
        if (ServiceResultHolder.getInstance().isCancelDownload()) {
            ServiceResultHolder.getInstance().setCancelDownload(false)
        }
        plansDataHelper.updatePlanPdfDownloadingStatus(planId, false, applicationContext)
        // Progress returns to 0 once the status is cleared, whether the run finished or was
        // cancelled.
        plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, applicationContext)
    }

    override fun doWork(): Result {
        val planId = inputData.getInt("plan_id", -1)
        // A missing plan id leaves the default of -1, and the job succeeds without doing anything.
        if (planId != -1) {
                val planItems =
                    planItemsDataHelper.getPlanItemsWithDetail(
                        planId,
                        false,
                        false,
                        true,
                        applicationContext
                    )
            downloadPDFs(planItems, planId)
        }
        return Result.success()
    }

    companion object {
        private val TAG = DownloadSelectedAttachmentsWorker::class.java.simpleName
        private val planItemsDataHelper =
            PlanDataHelperFactory.getInstance().createPlanItemsDataHelper()
        private val plansDataHelper =
            PlanDataHelperFactory.getInstance().createPlansDataHelper()

        @JvmStatic
        fun createInputData(planId: Int): Data {
            return Data.Builder()
                .putInt("plan_id", planId).build()
        }
    }
}
