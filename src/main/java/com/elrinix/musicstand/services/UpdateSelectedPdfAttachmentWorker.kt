/*
 * Background WorkManager job that stores a newly chosen PDF attachment for a plan item on the
 * device and passes the choice on through ServicesUtils. It then downloads the file if it is not
 * on the device yet, or if the current person has no annotation for it. Input comes from
 * createInputData, which uses the same three keys that doWork reads. While the download runs, the
 * plan's PDF downloading flag is set and its progress starts at 0; afterwards both are reset, so
 * code watching the plan can see when the download starts and ends. The data helpers live in the
 * companion and are shared by every instance.
 */
package com.elrinix.musicstand.services

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.models.plans.PlanItem

class UpdateSelectedPdfAttachmentWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    companion object {
        private val TAG = UpdateSelectedPdfAttachmentWorker::class.java.simpleName

        private val planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper()
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper()
        private val attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper()
        private val peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper()

        @JvmStatic
        fun createInputData(planId: Int, planItemId: Int, attachmentId: String) : Data {
            return Data.Builder()
                .putInt("plan_id", planId)
                .putInt("plan_item_id", planItemId)
                .putString("attachment_id", attachmentId).build()
        }

    }

    override fun doWork(): Result {
        val planId = inputData.getInt("plan_id", -1)
        val planItemId = inputData.getInt("plan_item_id", -1)
        val attachmentId = inputData.getString("attachment_id")

        // A missing key gives -1 or null, and then nothing below runs.
        if (planId != -1 && planItemId != -1 && attachmentId != null) {
            // The local record is updated before any download, so it holds the new choice even
            // when no download follows.
            planItemsDataHelper.updateMusicStandAttachmentId(planId, planItemId, attachmentId,
                applicationContext)
            ServicesUtils.updatePlanItemSelectedAttachment(planId, planItemId, attachmentId,
                applicationContext)

            // The download runs when the file is not downloaded or when getAttachmentAnnotation
            // returns null for the current person; it is skipped only when both are present.
            if (!attachmentsDataHelper.getAttachmentDownloaded(
                    attachmentId, applicationContext) ||
                attachmentAnnotationsDataHelper.getAttachmentAnnotation(attachmentId, peopleDataHelper.getCurrentPersonId(
                        applicationContext), false, applicationContext) == null) {
                // downloadPDFFiles takes a list, so the single plan item is wrapped in one.
                val planItems = mutableListOf<PlanItem>()
                val planItem = planItemsDataHelper.getPlanItemWithDetail(planId, planItemId, false, false,
                    true, applicationContext)
                if (planItem != null) {
                    planItems.add(planItem)
                    plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, applicationContext)
                    plansDataHelper.updatePlanPdfDownloadingStatus(planId, true,
                        applicationContext)
                    AttachmentDownloadHelper.downloadPDFFiles(planId, planItems, false, applicationContext)
                    // A cancel request left in the shared ServiceResultHolder is cleared so it
                    // does not carry over to a later download.
                    if (ServiceResultHolder.getInstance().isCancelDownload) {
                        ServiceResultHolder.getInstance().isCancelDownload = false
                    }
                    plansDataHelper.updatePlanPdfDownloadingStatus(planId, false,
                        applicationContext)
                    plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, applicationContext)
                }
            }
        }
        // Success is returned on every path, including when the plan item is not found.
        return Result.success()
    }
}
