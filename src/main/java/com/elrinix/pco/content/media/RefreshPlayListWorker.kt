/*
 * Refreshes attachment info for the plan behind an audio play list. doWork reads the play list id,
 * looks up the plan with that id and then the plan's service type. Only when both exist does it
 * call getPlanAttachmentInfo with true, the id, and the service's id and organization id. Missing
 * input or a null lookup ends the run quietly with success.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.repositories.RepositoryFactory

class RefreshPlayListWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        val playListId = inputData.getInt("audio_play_list_id", -1)
        // A missing key gives -1, so any negative id skips every lookup; for example id 12 passes
        // and -1 does not.
        if(playListId != -1 && playListId >= 0) {
            val plan = plansDataHelper.getPlan(playListId, applicationContext)
            if(plan != null) {
                val service = serviceTypesDataHelper
                        .getServiceType(plan.serviceTypeId, applicationContext)
                if(service != null) {
                    plansRepository.getPlanAttachmentInfo(true, playListId, service.id,
                            service.organizationId, applicationContext)
                }
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = RefreshPlayListWorker::class.simpleName
        private val plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper()
        private val serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper()
        private val plansRepository = RepositoryFactory.getInstance().plansRepository
    }
}
