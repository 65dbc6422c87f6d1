/*
 * Fetches a plan's items and attachment details from the plans API in the background and stores
 * them locally, while a resource-status row for the plan records progress. createInputData packs
 * the five inputs under the keys that doWork reads back. doWork saves the plan items and then
 * stores their distinct keys that already exist locally. It then starts the selected-attachment
 * downloads, fetches and saves the plan with its attachment info, and records it as a saved plan
 * for the current person. The status row is deleted in a finally block whether or not any step
 * throws.
 */
package com.elrinix.musicstand.services

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.songs.SongsDataHelperFactory
import com.elrinix.pco.models.plans.Plan
import com.elrinix.pco.models.songs.Key

class GetPlanDetailWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * The data helpers and API clients live in the companion, so one set is built when the class
     * is first used and is shared by every worker instance.
     */
    companion object {

        private val TAG = GetPlanDetailWorker::class.simpleName
        private val resourcesDataHelper = SharedDataHelperFactory.getInstance()
            .createResourcesDataHelper()
        private val serviceTypesDataHelper = OrganizationDataHelperFactory
            .getInstance()
            .createServiceTypesDataHelper()
        private val plansDataHelper = PlanDataHelperFactory.getInstance()
            .createPlansDataHelper()
        private val planItemsDataHelper = PlanDataHelperFactory.getInstance()
            .createPlanItemsDataHelper()
        private val keysDataHelper = SongsDataHelperFactory.getInstance()
            .createKeysDataHelper()
        private val peopleDataHelper = PeopleDataHelperFactory
            .getInstance()
            .createPeopleDataHelper()
        private val savedPlansDataHelper = PlanDataHelperFactory.getInstance()
            .createSavedPlansDataHelper()
        private val attachmentApi = ApiFactory.getInstance().createAttachmentApi()
        private val plansApi = ApiFactory.getInstance().createPlansApi()
        private val organizationApi = ApiFactory.getInstance().createOrganizationApi()

        /**
         * Builds the input Data for this worker. These keys must match the strings doWork reads,
         * or doWork falls back to its defaults and returns without doing any work.
         */
        @JvmStatic
        fun createInputData(
            online: Boolean, refresh: Boolean,
            organizationId: Int, serviceTypeId: Int,
            planId: Int
        ): Data {
            return Data.Builder()
                .putBoolean("online", online)
                .putBoolean("refresh", refresh)
                .putInt("organization_id", organizationId)
                .putInt("service_type_id", serviceTypeId)
                .putInt("plan_id", planId)
                .build()
        }
    }

    override fun doWork(): Result {
        val refresh = inputData.getBoolean("refresh", false)
        val online = inputData.getBoolean("online", true)
        val organizationId = inputData.getInt(
            "organization_id",
            -1
        )
        val serviceTypeId = inputData.getInt(
            "service_type_id",
            -1
        )
        val planId = inputData.getInt(
            "plan_id",
            -1
        )
        // Since && binds tighter than ||, the last clause is (!online && !refresh). Any missing or
        // non-positive id succeeds at once with nothing fetched, and so does a request that is
        // both offline and not refreshing. For example, online=false with refresh=true still
        // proceeds.
        if (organizationId <= 0 || serviceTypeId <= 0 || planId <= 0 || !online && !refresh) {
            return Result.success()
        }
        // The status row is created before the try so that the finally below can always delete it.
        // Any exception from the API or the helpers still propagates out of doWork after that
        // cleanup.
        val resourceStatusUri: Uri = resourcesDataHelper.insertResourceStatus(
            "plan", planId,
            true, false, applicationContext
        )
        var plan: Plan? = null
        try {
            val planItems = plansApi.getPlanItemsWithSelectedAttachments(
                applicationContext, serviceTypeId, planId
            )
            // Saving-content status is set to true just before the savePlanItems call and back to
            // false after it, so it brackets the local write.
            resourcesDataHelper.updateSavingContentResourceStatus(
                resourceStatusUri,
                true, applicationContext
            )
            planItemsDataHelper.savePlanItems(
                planItems, planId,
                serviceTypeId, organizationId, null, serviceTypesDataHelper,
                plansDataHelper, false, false,
                true, true, applicationContext
            )
            resourcesDataHelper.updateSavingContentResourceStatus(
                resourceStatusUri,
                false, applicationContext
            )
            if (planItems != null && !planItems.isEmpty()) {
                // collect the distinct plan item keys
                var planKeysMap = HashMap<Int, Key>()
                // Keys are deduplicated by id, keeping the first key object seen. For example,
                // items with keys 5, 5 and 7 leave map entries for 5 and 7. Items without a key
                // are skipped.
                for (planItem in planItems) {
                    if (planItem.key != null && !planKeysMap.containsKey(planItem.key!!.id)) {
                        planKeysMap[planItem.key!!.id] = planItem.key!!
                    }
                }
                if (!planKeysMap.isEmpty()) {
                    val planKeysWithAttachmentsToSave =
                        ArrayList<Key>()
                    val planKeysToSave = planKeysMap.values
                    // Only keys for which keysDataHelper already reports a nonzero count are
                    // passed on to savePlanItemKeys. If none qualify, savePlanItemKeys is called
                    // with an empty list.
                    for (planKeyToSave in planKeysToSave) {
                        val existingCount: Int = keysDataHelper.getKeyCount(
                            planKeyToSave.id, applicationContext
                        )
                        if (existingCount != 0) {
                            planKeysWithAttachmentsToSave.add(planKeyToSave)
                        }
                    }
                    keysDataHelper.savePlanItemKeys(
                        planKeysWithAttachmentsToSave, null, applicationContext
                    )
                }
            }
            // Downloads of the selected attachments are started after the items and keys are saved
            // and before the plan's attachment info is fetched.
            initiateSelectedAttachmentsDownload(applicationContext, planId)
            // The plan fetch reuses the planItems already fetched above together with the current
            // person's id, and its result may be null.
            plan = plansApi.getPlanWithAttachmentInfo(
                applicationContext, planItems, serviceTypeId, planId,
                peopleDataHelper.getCurrentPersonId(applicationContext),
                organizationApi, attachmentApi
            )
            resourcesDataHelper.updateRefreshingFromServerResourceStatus(
                resourceStatusUri,
                false, applicationContext
            )
            resourcesDataHelper.updateSavingContentResourceStatus(
                resourceStatusUri, true, applicationContext
            )
            // savePlanAttachmentInfo is called even when plan is null; only the saved-plan record
            // requires a non-null plan.
            plansDataHelper.savePlanAttachmentInfo(plan, organizationId, applicationContext)
            if (plan != null) {
                savedPlansDataHelper.saveSavedPlan(
                    plan.id, peopleDataHelper.getCurrentPersonId(applicationContext),
                    applicationContext
                )
            }
            resourcesDataHelper.updateSavingContentResourceStatus(
                resourceStatusUri, false, applicationContext
            )
        } finally {
            // Runs on success and on exception, so no status row for this plan outlives the
            // worker.
            resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, applicationContext)
        }
        return Result.success()
    }

    /**
     * Passes the plan id and context straight to ServicesUtils.downloadSelectedAttachments.
     */
    private fun initiateSelectedAttachmentsDownload(context: Context, planId: Int) {
        ServicesUtils.downloadSelectedAttachments(planId, context)
    }
}
