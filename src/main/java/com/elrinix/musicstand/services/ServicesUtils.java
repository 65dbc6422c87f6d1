/*
 * Static helpers that hand background jobs to WorkManager. Each builds a OneTimeWorkRequest for a
 * worker class, with input data from that worker's createInputData when the job has parameters,
 * and enqueues it as unique work under a shared chain name. Jobs with the same name run one after
 * another rather than in parallel. Attachment cache jobs share one chain, annotation source id
 * jobs another, plan jobs a third, and plan item and shared pdf jobs each have their own. APPEND
 * keeps a chain's failure or cancellation flowing to the new job, while APPEND_OR_REPLACE, used
 * for plan work, starts a fresh chain in that case.
 */
package com.elrinix.musicstand.services;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;

public class ServicesUtils {

    /**
     * Shares the annotation chain with updateAttachmentAnnotationSourceIds, so a clear and an
     * update never run at the same time and keep their enqueue order.
     */
    public static void clearAllAttachmentAnnotationSourceIds(Context context) {
        OneTimeWorkRequest clearAllAttachmentAnnotationSourceIdsWorkRequest = new OneTimeWorkRequest.Builder(ClearAllAttachmentAnnotationSourceIdsWorker.class)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_ANNOTATION_WORK"
                        , ExistingWorkPolicy.APPEND
                        , clearAllAttachmentAnnotationSourceIdsWorkRequest);
    }

    /**
     * Goes on the attachment cache chain, so it runs only after downloads, deletions and trims
     * already queued there have finished.
     */
    public static void clearAllAttachments(Context context) {
        OneTimeWorkRequest clearAttachmentCacheWorkRequest = new OneTimeWorkRequest.Builder(ClearAllAttachmentsWorker.class)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK"
                        , ExistingWorkPolicy.APPEND
                        , clearAttachmentCacheWorkRequest);
    }

    /**
     * Plan work uses APPEND_OR_REPLACE. If an earlier plan job failed or was cancelled, this clear
     * starts a new chain instead of inheriting that outcome.
     */
    public static void clearSavedPlans(int userId, Context context) {
        OneTimeWorkRequest clearSavedPlansWorkRequest = new OneTimeWorkRequest.Builder(ClearSavedPlansWorker.class)
                .setInputData(ClearSavedPlansWorker.createInputData(userId))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.PLAN_WORK"
                        , ExistingWorkPolicy.APPEND_OR_REPLACE
                        , clearSavedPlansWorkRequest);
    }

    /**
     * The attachments are packed into the worker's input data by createInputData; the deletion
     * waits for any queued cache work first.
     */
    public static void deleteAttachmentFiles(ArrayList<Attachment> attachments, Context context) {
        OneTimeWorkRequest deleteAttachmentFilesWorkRequest = new OneTimeWorkRequest.Builder(DeleteAttachmentFilesWorker.class)
                .setInputData(DeleteAttachmentFilesWorker.createInputData(attachments))
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK"
                        , ExistingWorkPolicy.APPEND
                        , deleteAttachmentFilesWorkRequest);
    }

    /**
     * Same plan chain as the plan detail and selection jobs, so deletions run in order with them.
     */
    public static void deleteSavedPlans(ArrayList<Integer> planIds, int organizationId, Context context) {
        OneTimeWorkRequest deleteSavedPlansWorkRequest = new OneTimeWorkRequest.Builder(DeleteSavedPlansWorker.class)
                .setInputData(DeleteSavedPlansWorker.createInputData(planIds, organizationId))
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.PLAN_WORK"
                        , ExistingWorkPolicy.APPEND_OR_REPLACE
                        , deleteSavedPlansWorkRequest);
    }

    /**
     * Shared pdf work has its own chain, so it never waits on attachment or plan jobs.
     */
    public static void deleteSharedPdf(Context context) {
        OneTimeWorkRequest sharedPdfWorkRequest = new OneTimeWorkRequest.Builder(DeleteSharedPdfWorker.class)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.SHARED_PDF_WORK"
                        , ExistingWorkPolicy.APPEND
                        , sharedPdfWorkRequest);
    }

    /**
     * Downloads queue behind all other attachment cache work. Under APPEND, a failed or cancelled
     * earlier job on this chain makes this download fail or cancel as well.
     */
    public static void downloadAttachment(
            String attachmentId
            , boolean forceDownload
            , Context context) {

        OneTimeWorkRequest downloadAttachmentWorkRequest = new OneTimeWorkRequest.Builder(DownloadAttachmentWorker.class)
                .setInputData(DownloadAttachmentWorker.createInputData(attachmentId, forceDownload))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK"
                        , ExistingWorkPolicy.APPEND
                        , downloadAttachmentWorkRequest);
    }

    /**
     * Queued on the plan chain rather than the attachment cache chain, so it follows plan detail
     * loads enqueued before it.
     */
    public static void downloadSelectedAttachments(int planId, Context context) {
        OneTimeWorkRequest downloadSelectedAttachmentsWorkRequest = new OneTimeWorkRequest.Builder(DownloadSelectedAttachmentsWorker.class)
                .setInputData(DownloadSelectedAttachmentsWorker.createInputData(planId))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.PLAN_WORK"
                        , ExistingWorkPolicy.APPEND_OR_REPLACE
                        , downloadSelectedAttachmentsWorkRequest);
    }

    /**
     * All five settings go into the worker's input data. Several calls for different plans still
     * run one at a time on the plan chain.
     */
    public static void getPlanDetail(boolean options, int organizationId
            , int planId, int serviceTypeId, boolean isLoadInBackground
            , Context context) {

        OneTimeWorkRequest getPlanDetailWorkRequest = new OneTimeWorkRequest.Builder(GetPlanDetailWorker.class)
                .setInputData(GetPlanDetailWorker.createInputData(options, isLoadInBackground, organizationId, planId, serviceTypeId))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.PLAN_WORK"
                        , ExistingWorkPolicy.APPEND_OR_REPLACE
                        , getPlanDetailWorkRequest);
    }

    /**
     * Queued on the attachment cache chain, so a refresh does not overlap a download or cache
     * trim.
     */
    public static void refreshArrangementAttachments(Context context, int arrangementId, int attachmentUpdateSeed) {
        OneTimeWorkRequest refreshArrangementAttachmentsWorkRequest = new OneTimeWorkRequest.Builder(RefreshArrangementAttachmentsWorker.class)
                .setInputData(RefreshArrangementAttachmentsWorker.createInputData(arrangementId, attachmentUpdateSeed))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK"
                        , ExistingWorkPolicy.APPEND
                        , refreshArrangementAttachmentsWorkRequest);
    }

    /**
     * Downloader calls this after each successful download. Because it uses the same chain as
     * downloads, each trim runs only after the work queued before it.
     */
    public static void trimPdfFileCache(Context context) {

        OneTimeWorkRequest trimPdfFileCacheWorkRequest = new OneTimeWorkRequest.Builder(TrimPdfFileCacheWorker.class)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK"
                        , ExistingWorkPolicy.APPEND
                        , trimPdfFileCacheWorkRequest);
    }

    /**
     * Ordered with clearAllAttachmentAnnotationSourceIds on the annotation chain, so a clear
     * enqueued earlier cannot wipe ids this update sets later.
     */
    public static void updateAttachmentAnnotationSourceIds(String siblingId, String commitId, int organizationId, Context context) {
        OneTimeWorkRequest updateAttachmentAnnotationSourceIdsWorkRequest = new OneTimeWorkRequest.Builder(UpdateAttachmentAnnotationSourceIdsWorker.class)
                .setInputData(UpdateAttachmentAnnotationSourceIdsWorker.createInputData(siblingId, commitId, organizationId))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.ATTACHMENT_ANNOTATION_WORK"
                        , ExistingWorkPolicy.APPEND
                        , updateAttachmentAnnotationSourceIdsWorkRequest);
    }

    /**
     * The plan item chain is separate from plan work, so this update can run while plan jobs are
     * still queued.
     */
    public static void updatePlanItemSelectedAttachment(int organizationId
            , int planId, String selectedAttachmentId
            , Context context) {

        OneTimeWorkRequest updatePlanItemSelectedAttachmentWorkRequest = new OneTimeWorkRequest.Builder(UpdatePlanItemSelectedAttachmentWorker.class)
                .setInputData(UpdatePlanItemSelectedAttachmentWorker.createInputData(organizationId, planId, selectedAttachmentId))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.PLAN_ITEM_WORK"
                        , ExistingWorkPolicy.APPEND
                        , updatePlanItemSelectedAttachmentWorkRequest);
    }

    /**
     * Unlike updatePlanItemSelectedAttachment, this goes on the plan chain and so waits for
     * earlier plan jobs.
     */
    public static void updateSelectedPdfAttachment(int organizationId
            , int planId, String selectedAttachmentId, Context context) {
        OneTimeWorkRequest updateSelectedPdfAttachmentWorkRequest = new OneTimeWorkRequest.Builder(UpdateSelectedPdfAttachmentWorker.class)
                .setInputData(UpdateSelectedPdfAttachmentWorker.createInputData(organizationId, planId, selectedAttachmentId))
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.elrinix.musicstand.services.PLAN_WORK"
                        , ExistingWorkPolicy.APPEND_OR_REPLACE
                        , updateSelectedPdfAttachmentWorkRequest);
    }
}
