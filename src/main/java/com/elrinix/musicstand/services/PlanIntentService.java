/*
 * Handles plan work on a background queue, chosen by the intent's action: it fetches a plan's
 * items and attachment info from the server into local storage, changes a plan item's selected PDF
 * attachment, deletes or clears saved plans, and downloads selected PDF attachments. getPlanDetail
 * saves server data first and then enqueues a DOWNLOAD_SELECTED_ATTACHMENTS intent back to this
 * same service. That later work item reads the items from the local store and passes them through
 * downloadPDFs into downloadPDFFiles. Downloads run as Downloader tasks on a four-thread pool, and
 * progress and downloading flags are written through plansDataHelper and attachmentsDataHelper. A
 * shared cancel flag read from ServiceResultHolder stops the wait for progress early.
 */
package com.elrinix.musicstand.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SavedPlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.utils.JobIdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlanIntentService extends JobIntentService {

    private ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private SavedPlansDataHelper savedPlansDataHelper = PlanDataHelperFactory.getInstance().createSavedPlansDataHelper();
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();

    private PlansApi plansApi = ApiFactory.getInstance().createPlansApi();
    private OrganizationApi organizationApi = ApiFactory.getInstance().createOrganizationApi();
    private AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    /**
     * Every intent for this service is queued under the one job id that JobIdManager returns for
     * these arguments, including the download intent this service enqueues for itself.
     */
    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, PlanIntentService.class, JobIdManager.getJobId(4, 1), intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each branch compares a constant with the action, so a null or unknown action matches
        // nothing and the intent is dropped without any work.
        if ("GET_PLAN_DETAIL".equals(intent.getAction())) {
            getPlanDetail(intent);
        } else if ("UPDATE_SELECTED_PDF_ATTACHMENT".equals(intent.getAction())) {
            updateSelectedPdfAttachment(intent);
        } else if ("DELETE_SAVED_PLANS".equals(intent.getAction())) {
            deleteSavedPlans(intent);
        } else if ("CLEAR_SAVED_PLANS".equals(intent.getAction())) {
            clearSavedPlans(intent);
        } else if ("DOWNLOAD_SELECTED_ATTACHMENTS".equals(intent.getAction())) {
            downloadSelectedAttachments(intent);
        }
    }

    private void clearSavedPlans(Intent intent) {
        // -1 is the default for a missing extra, so nothing is cleared unless the caller supplied
        // a person id.
        int currentPersonId = intent.getIntExtra("person_id", -1);
        if (currentPersonId != -1) {
            savedPlansDataHelper.clearSavedPlans(currentPersonId, this);
        }
    }

    private void deleteSavedPlans(Intent intent) {
        ArrayList<Integer> planIds = intent.getIntegerArrayListExtra("plan_ids");
        int currentPersonId = intent.getIntExtra("person_id", -1);
        // All three conditions must hold, or nothing is deleted; each id is deleted in its own
        // call, so a duplicate id simply repeats the delete.
        if (planIds != null && planIds.size() > 0 && currentPersonId != -1) {
            for (Integer planId : planIds) {
                savedPlansDataHelper.deleteSavedPlan(planId, currentPersonId, this);
            }
        }
    }

    /**
     * Builds the list of PDFs to fetch, marks them as downloading and submits one Downloader per
     * attachment to a pool of four threads. It then waits for the tasks in completion order,
     * publishing a whole percentage after each. checkForAnnotations is passed unchanged to every
     * Downloader.
     */
    private void downloadPDFFiles(int planId, List<PlanItem> planItems, boolean checkForAnnotations) {
        // flatten Plan into list of pdf files
        List<Attachment> attachments = new ArrayList<Attachment>();

        List<Attachment> accumulatedAttachments = new ArrayList<Attachment>();

        // add attachments for plan items pdf's to attachments
        if (planItems != null) {
            for (PlanItem planItem : planItems) {
                // An item with no music-stand attachment id is skipped even when its selected
                // attachment is a PDF.
                if (!TextUtils.isEmpty(planItem.getMusicStandAttachmentId())) {
                    if (planItem.getSelectedAttachment() != null && planItem.getSelectedAttachment().isPdf()) {
                        accumulatedAttachments.add(planItem.getSelectedAttachment());
                    }
                }
            }
        }
        attachments.addAll(accumulatedAttachments);

        // if there are no pdf atts for plan exit
        if (attachments.size() == 0) {
            // Returning here leaves the plan's downloading flags alone; both callers set and reset
            // those flags around this call themselves.
            return;
        }

        ExecutorService executorService = Executors.newFixedThreadPool(4);
        CompletionService<Void> completionService = new
                ExecutorCompletionService<Void>(executorService);

        // mark attachments as downloading
        attachmentsDataHelper.updateAttachmentsDownloadingStatus(attachments, true, null, this);

        // download attachments in pool of 4 threads
        for (final Attachment attachment : attachments) {
            Downloader downloader = new Downloader(attachment, this, checkForAnnotations);
            // The task is a Runnable with a null result, so the futures carry nothing and serve
            // only to signal completion.
            completionService.submit(downloader, null);
        }

        // set up publish progress reporting as threads download
        int n = attachments.size();
        int completed = 0;
        int progressPercentage;
        try {
            while (completed < n) {
                try {
                    // take blocks until the next download finishes, in whatever order they finish.
                    // With n = 3, progress goes 33 (33.33 truncated), then 66 (66.67 truncated),
                    // then 100.
                    completionService.take();
                    completed++;
                    float progressPercentageFloat = ((float) completed / (float) n) * 100.0f;
                    progressPercentage = (int) progressPercentageFloat;
                    publishProgress(planId, progressPercentage);
                    // The cancel flag is checked only after a download completes, and breaking
                    // here only stops the waiting. The shutdown in finally does not cancel tasks
                    // that were already submitted.
                    if (ServiceResultHolder.getInstance().isCancelDownload()) {
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait is counted as a completion, so the loop still ends after
                    // n passes, but no progress is published for it.
                    completed++;
                }
            }
        } finally {
            // This runs even if the loop throws, so the pool threads wind down and the
            // attachments' downloading flags are always cleared.
            if (!executorService.isShutdown()) {
                executorService.shutdown();
            }
            // reset attachments downloading status
            attachmentsDataHelper.updateAttachmentsDownloadingStatus(attachments, false, null, this);
        }
    }

    /**
     * Clears the cancel flag before starting, so a leftover cancel cannot cut this download short.
     * It then brackets downloadPDFFiles with the plan's downloading flag and progress, setting
     * progress to 0 and downloading to true first and resetting both afterward.
     */
    private void downloadPDFs(List<PlanItem> planItems, int planId) {
        PDFUtils.getInstance().cleanupConverter();

        ServiceResultHolder.getInstance().setCancelDownload(false);
        plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, this);
        plansDataHelper.updatePlanPdfDownloadingStatus(planId, true, this);

        downloadPDFFiles(planId, planItems, false);

        // If a cancel arrived during the download, the flag is consumed here so it does not affect
        // the next download.
        if (ServiceResultHolder.getInstance().isCancelDownload()) {
            ServiceResultHolder.getInstance().setCancelDownload(false);
        }
        // reset downloading status of plan
        plansDataHelper.updatePlanPdfDownloadingStatus(planId, false, this);
        plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, this);
    }

    private void downloadSelectedAttachments(Intent intent) {
        int planId = intent.getIntExtra("plan_id", -1);
        if (planId != -1) {
            // get plan items with selected attachments
            List<PlanItem> planItems = planItemsDataHelper.getPlanItemsWithDetail(planId, false, false, true, this);
            // download all pdfs in plan selected plan items
            downloadPDFs(planItems, planId);
        }
    }

    /**
     * Runs only when the organization, service type and plan ids are all positive and the device
     * is online or a refresh is forced. Missing id extras default to -1 and fail the check, while
     * a missing online extra defaults to true. A resource-status row marks progress through the
     * refresh and save phases.
     */
    private void getPlanDetail(Intent intent) {
        boolean forceRefresh = intent.getBooleanExtra("refresh", false);
        boolean isOnline = intent.getBooleanExtra("online", true);
        int organizationId = intent.getIntExtra("organization_id", -1);
        int serviceTypeId = intent.getIntExtra("service_type_id", -1);
        int planId = intent.getIntExtra("plan_id", -1);

        if ((organizationId > 0 && serviceTypeId > 0 && planId > 0)
                && (isOnline || forceRefresh)) {
            // create refreshing status
            Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, this);
            try {
                // get the plan items
                List<PlanItem> planItems = plansApi.getPlanItemsWithSelectedAttachments(this, serviceTypeId, planId);

                // waiting for saving updated plan items
                resourcesDataHelper.updateSavingContentResourceStatus(resourceStatusUri, true, this);

                // update database with plan items and attachment info
                planItemsDataHelper.savePlanItems(planItems, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, false, false, true, true, this);

                // done saving plan items
                resourcesDataHelper.updateSavingContentResourceStatus(resourceStatusUri, false, this);

                // save all keys transposed and original (if needed)
                if (planItems != null && planItems.size() > 0) {
                    // Deduplicates keys by id, and the first plan item carrying a given id decides
                    // which Key object is kept.
                    Map<Integer, Key> distinctKeysByKeyId = new HashMap<Integer, Key>();
                    for (PlanItem planItem : planItems) {
                        if (planItem.getKey() != null) {
                            if (!distinctKeysByKeyId.containsKey(planItem.getKey().getId())) {
                                distinctKeysByKeyId.put(planItem.getKey().getId(), planItem.getKey());
                            }
                        }
                    }
                    // at least 1 key with all possible data
                    if (distinctKeysByKeyId.size() > 0) {
                        List<Key> keysToSave = new ArrayList<Key>();
                        for (Key key : distinctKeysByKeyId.values()) {
                            // only update key if it exists locally
                            if (keysDataHelper.getKeyCount(key.getId(), this) != 0) {
                                keysToSave.add(key);
                            }
                        }
                        keysDataHelper.savePlanItemKeys(keysToSave, null, this);
                    }
                }

                // at this point all data from online is saved to local
                // queue up to download all the mustandattachments for download
                initiateSelectedAttachmentsDownload(this, planId);

                // Reuses the items fetched above together with the current person id, instead of
                // requesting the items a second time.
                Plan plan = plansApi.getPlanWithAttachmentInfo(this, planItems, serviceTypeId, planId, peopleDataHelper.getCurrentPersonId(this), organizationApi, attachmentApi);

                // waiting for plan save
                resourcesDataHelper.updateRefreshingFromServerResourceStatus(resourceStatusUri, false, this);
                resourcesDataHelper.updateSavingContentResourceStatus(resourceStatusUri, true, this);

                // save plan attachment info
                plansDataHelper.savePlanAttachmentInfo(plan, organizationId, this);

                // add plan to saved plans
                if (plan != null) {
                    savedPlansDataHelper.saveSavedPlan(plan.getId(), peopleDataHelper.getCurrentPersonId(this), this);
                }

                // waiting finished
                resourcesDataHelper.updateSavingContentResourceStatus(resourceStatusUri, false, this);
            } finally {
                resourcesDataHelper.deleteFromResoureStatus(resourceStatusUri, this);
            }
        }
    }

    private void initiateSelectedAttachmentsDownload(Context context, int planId) {
        Intent serviceIntent = new Intent(context, PlanIntentService.class);
        serviceIntent.setAction("DOWNLOAD_SELECTED_ATTACHMENTS");
        serviceIntent.putExtra("plan_id", planId);
        enqueueWork(context, serviceIntent);
    }

    /**
     * Runs on the service's own thread after each completed download, never on the pool threads.
     */
    private void publishProgress(int planId, int progressPercentage) {
        plansDataHelper.updatePlanPdfDownloadingProgress(planId, progressPercentage, this);
    }

    /**
     * Stores the newly selected attachment id locally and passes the same values to ServicesUtils.
     * A PDF download is started only when the attachment is not yet on the device or the current
     * person has no annotation for it.
     */
    private void updateSelectedPdfAttachment(Intent intent) {
        int planId = intent.getIntExtra("plan_id", -1);
        int planItemId = intent.getIntExtra("plan_item_id", -1);
        String attachmentId = intent.getStringExtra("attachment_id");

        if (planId != -1 && planItemId != -1 && attachmentId != null) {
            planItemsDataHelper.updateMusicStandAttachmentId(planId, planItemId, attachmentId, this);

            ServicesUtils.updatePlanItemSelectedAttachment(planId, planItemId, attachmentId, this);

            // If attachment pdf is not saved locally or has no annotations
            // download immediately
            if (!attachmentsDataHelper.getAttachmentDownloaded(attachmentId, this)
                    || attachmentAnnotationsDataHelper.getAttachmentAnnotation(attachmentId, peopleDataHelper.getCurrentPersonId(this), false, this) == null) {
                // get the one plan item
                List<PlanItem> planItems = new ArrayList<>();
                PlanItem planItem = planItemsDataHelper.getPlanItemWithDetail(planId, planItemId, false, false, true, this);
                if (planItem != null) {
                    planItems.add(planItem);
                    plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, this);
                    plansDataHelper.updatePlanPdfDownloadingStatus(planId, true, this);

                    // Uses the same status bracket as downloadPDFs, but without the converter
                    // cleanup and the cancel-flag reset that downloadPDFs does before downloading.
                    downloadPDFFiles(planId, planItems, false);

                    if (ServiceResultHolder.getInstance().isCancelDownload()) {
                        ServiceResultHolder.getInstance().setCancelDownload(false);
                    }
                    // reset downloading status of plan
                    plansDataHelper.updatePlanPdfDownloadingStatus(planId, false, this);
                    plansDataHelper.updatePlanPdfDownloadingProgress(planId, 0, this);
                }
            }
        }
    }
}
