/*
 * Keeps downloaded PDF attachments on disk in step with their database records. onHandleWork picks
 * one of five jobs by the intent's action string: starting a download, wiping every cached file,
 * deleting chosen files, trimming the cache to a size limit from preferences, or re-downloading an
 * arrangement's already-downloaded charts. Single downloads go to a four-thread pool owned by the
 * instance, while the arrangement refresh uses its own pool and waits for it. The three jobs that
 * delete files hold one static lock, and each removes files before resetting page metadata and
 * download status.
 */
package com.elrinix.musicstand.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.utils.JobIdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttachmentCacheIntentService extends JobIntentService {

    private String TAG = AttachmentCacheIntentService.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of the service; clearAllAttachments,
     * deleteAttachmentFiles and trimPdfFileCache hold it, while downloadPdf and
     * refreshArrangementAttachments do not.
     */
    private static final Object pdfFileCacheAccessLock = new Object();

    private ExecutorService executorService;
    private AttachmentsDataHelper attachmentsDataHelper;
    private AttachmentApi attachmentApi;
    private PdfAttachmentPagesDataHelper pdfAttachmentPagesDataHelper;

    private SongsApi songsApi;
    private ResourcesDataHelper resourcesDataHelper;

    public AttachmentCacheIntentService() {
        super();

        // Fixed at four threads; downloadPdf submits to it and returns at once, so a download may
        // still be running after onHandleWork has finished.
        executorService = Executors.newFixedThreadPool(4);
        attachmentsDataHelper =  SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
        attachmentApi = ApiFactory.getInstance().createAttachmentApi();
        pdfAttachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance().createPdfAttachmentPagesDataHelper();

        songsApi = ApiFactory.getInstance().createSongsApi();
        resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Downloads already submitted still finish; the idle threads then end.
        executorService.shutdown();
    }

    /**
     * JobIntentService expects one job id per service class, so the id pair passed here stays
     * fixed for this service.
     */
    public static void enqueueWork(Context context, Intent work) {

        enqueueWork(context, AttachmentCacheIntentService.class, JobIdManager.getJobId(7, 1), work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // The constant comes first so a null action simply matches nothing; an unknown or missing
        // action is ignored without error.
        if ("DOWNLOAD_ATTACHMENT".equals(intent.getAction())) {
            downloadPdf(intent);
        } else if ("CLEAR_ALL_ATTACHMENTS".equals(intent.getAction())) {
            clearAllAttachments(intent);
        } else if ("DELETE_ATTACHMENT_FILES".equals(intent.getAction())) {
            deleteAttachmentFiles(intent);
        } else if ("TRIM_PDF_FILE_CACHE".equals(intent.getAction())) {
            trimPdfFileCache(intent);
        } else if ("REFRESH_ARRANGEMENT_ATTACHMENTS".equals(intent.getAction())) {
            refreshArrangementAttachments(intent);
        }
    }

    /**
     * Does nothing while the attachment is marked as downloading. A not-yet-downloaded attachment
     * is sent to the pool as stored locally; an already-downloaded one is first fetched from the
     * server and saved, so the Downloader gets current data. The force flag, false when the extra
     * is absent, is passed through unchanged.
     */
    private void downloadPdf(Intent intent) {

        String attachmentId = intent.getStringExtra("attachment_id");
        boolean forceDownload = intent.getBooleanExtra("attachment_force_download", false);
        if (!attachmentsDataHelper.getAttachmentDownloadingStatus(attachmentId, this)) {
            if (!attachmentsDataHelper.getAttachmentDownloaded(attachmentId, this)) {
                Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, this);
                if (attachment != null) {
                    // The completion service is never polled, so nothing here waits for or checks
                    // the download's result.
                    ExecutorCompletionService<Object> executorCompletionService = new ExecutorCompletionService<Object>(executorService);
                    executorCompletionService.submit(new Downloader(attachment, this, forceDownload), null);
                }
            } else {
                // Already downloaded: refresh the attachment from the server
                // and save it before downloading again
                Attachment attachment = getAttachment(attachmentId);
                if (attachment != null) {
                    attachmentsDataHelper.saveAttachment(attachment, null, this);
                    ExecutorCompletionService<Object> executorCompletionService = new ExecutorCompletionService<Object>(executorService);
                    executorCompletionService.submit(new Downloader(attachment, this, forceDownload), null);
                }
            }
        }

    }

    /**
     * Removes every file in the storage directory, not only known attachments, then the page
     * metadata, then the download status, all under the shared lock; listFiles returns null when
     * the path is not a readable directory, and then only the database is reset.
     */
    private void clearAllAttachments(Intent intent) {
        synchronized (pdfFileCacheAccessLock) {
            // Delete the files
            File storageDir = PDFUtils.getInstance().getAttachmentStorageDir(this);
            File[] existingFiles = storageDir.listFiles();
            if (existingFiles != null) {
                for (int i = 0; i < existingFiles.length; i++) {
                    existingFiles[i].delete();
                }
            }

            // Clear the page metadata
            pdfAttachmentPagesDataHelper.clearAllPdfAttachmentPages(this);

            // Reset the attachments database table
            attachmentsDataHelper.clearAllAttachmentDownloadStatusInfo(this);
        }
    }

    /**
     * Expects a parcelable list under the attachments extra; a null or empty list does nothing.
     * Each path is the storage directory plus the name PDFUtils generates from the attachment id,
     * the same rule trimPdfFileCache uses.
     */
    private void deleteAttachmentFiles(Intent intent) {
        synchronized (pdfFileCacheAccessLock) {
            List<Attachment> attachments = intent.getParcelableArrayListExtra("attachments");
            if (attachments != null && attachments.size() > 0) {
                // Delete the attachments themselves
                for (Attachment attachment : attachments) {
                    // Caught per file so one failure does not stop the remaining deletions or the
                    // database reset below.
                    try {
                        File attachmentFile = new File(PDFUtils.getInstance().getAttachmentStorageDir(this),
                                PDFUtils.getInstance().generateFilenameForAttachment(attachment.getId()));
                        attachmentFile.delete();
                    } catch (Exception ex) {
                        // don't worry about it
                    }
                }

                // Delete the page metadata
                pdfAttachmentPagesDataHelper.clearPdfAttachmentPages(attachments, this);

                // Reset the download info
                attachmentsDataHelper.clearAttachmentDownloadStatusInfos(attachments, this);
            }
        }
    }

    /**
     * Reads the local record only for its API link and returns the server's copy; returns null
     * when the record has no link.
     */
    private Attachment getAttachment(String attachmentId) {
        Attachment pdfAttachment = null;

        Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, this);
        String attachmentApiLink = attachment.getApiLink();
        if (attachmentApiLink != null) {
            pdfAttachment = attachmentApi.getAttachment(this, attachmentApiLink);
        }
        return pdfAttachment;
    }

    /**
     * The limit is a string preference; an empty or absent value means no limit, so the result is
     * false. With a limit of 500, a size of 600 gives true and a size of 500 gives false, since
     * the comparison is strict.
     */
    private boolean pdfFileCacheTooLarge(Context context, long fileCacheSize) {
        boolean pdfFileCacheTooLarge = false;

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String fileCacheSizeLimitString =
                preferences.getString(this.getString(R.string.pdf_file_cache_size_limit_key), "");
        if (!fileCacheSizeLimitString.equals("")) {
            long fileCacheSizeLimit = Long.valueOf(fileCacheSizeLimitString);
            pdfFileCacheTooLarge =  fileCacheSize > fileCacheSizeLimit;
        }

        return pdfFileCacheTooLarge;
    }

    /**
     * Runs only when both song_id and arrangement_id were supplied, since -1 is the default for a
     * missing extra. It gathers the arrangement's own attachments and those of each key, keeps the
     * ones the local database marks as downloaded charts, and re-downloads them with force on a
     * separate pool, waiting for each.
     */
    private void refreshArrangementAttachments(Intent intent) {
        int songId = intent.getIntExtra("song_id", -1);
        int arrangementId = intent.getIntExtra("arrangement_id", -1);
        if (songId != -1 && arrangementId != -1) {

            List<Attachment> downloadedAttachments = new ArrayList<>();

            // Insert our resource status entry
            Uri uri =  resourcesDataHelper.insertResourceStatus(
                    "arrangement", arrangementId, true, false, this);

            // The status entry inserted above marks the arrangement as refreshing; the finally
            // block deletes it even when the fetch throws.
            try {
                Arrangement arrangement = songsApi.getArrangement(this, songId, arrangementId, true, true);

                // Reached only when getArrangement returns without throwing; the refreshing flag
                // is cleared before the local lookups begin.
                resourcesDataHelper.updateRefreshingFromServerResourceStatus(uri, false, this);

                List<Attachment> attachmentsToDownload = new ArrayList<>();

                if (arrangement != null && arrangement.getAttachments() != null) {
                    attachmentsToDownload.addAll(arrangement.getAttachments());
                }

                if (arrangement != null && arrangement.getKeys() != null) {
                    for (Key key : arrangement.getKeys()) {
                        if (key.getAttachments() != null) {
                            attachmentsToDownload.addAll(key.getAttachments());
                        }
                    }
                }

                if (attachmentsToDownload.size() > 0) {
                    for (Attachment attachment : attachmentsToDownload) {
                        Attachment dbAttachment = attachmentsDataHelper.getAttachment(attachment.getId(), this);
                        // The database copy, not the server copy, decides what is refreshed:
                        // attachments never downloaded or not charts are skipped.
                        if (dbAttachment != null && dbAttachment.isDownloaded() && dbAttachment.isAttachmentChart()) {
                            downloadedAttachments.add(dbAttachment);
                        }
                    }
                }
            } finally {
                resourcesDataHelper.deleteFromResoureStatus(uri, this);
            }


            if (downloadedAttachments.size() > 0) {

                // A new pool per call, so this refresh shares no threads with downloadPdf and can
                // be shut down on its own.
                ExecutorService refreshAttachmentsExecutor = Executors.newFixedThreadPool(4);
                ExecutorCompletionService<Object> refreshAttachmentsCompletionService = new ExecutorCompletionService<Object>(refreshAttachmentsExecutor);

                // Every chosen attachment is marked as downloading before any task is submitted.
                attachmentsDataHelper.updateAttachmentsDownloadingStatus(downloadedAttachments, true, null, this);
                for (Attachment attachment : downloadedAttachments) {
                    refreshAttachmentsCompletionService.submit(new Downloader(attachment, this, true), null);
                }
                // poll for completion

                try {
                    // take blocks until one more task finishes, so n takes wait for all n tasks;
                    // an interrupt still uses up one turn, and the cancel flag in
                    // ServiceResultHolder ends the wait early.
                    for (int t = 0, n = downloadedAttachments.size(); t < n; t++) {
                        try {
                            refreshAttachmentsCompletionService.take();
                            if (ServiceResultHolder.getInstance().isCancelDownload()) {
                                break;
                            }
                        } catch (InterruptedException ex) {
                            // count it as finished and keep waiting for the rest
                        }
                    }
                } finally {
                    // shutdown lets queued and running downloads finish but accepts no new ones;
                    // the downloading flag is then cleared for every chosen attachment, whether
                    // the wait ended normally or early.
                    if (!refreshAttachmentsExecutor.isShutdown()) {
                        refreshAttachmentsExecutor.shutdown();
                    }
                    attachmentsDataHelper.updateAttachmentsDownloadingStatus(downloadedAttachments, false, null, this);
                }
            }
        }
    }

    /**
     * Under the shared lock, compares the total cache size with the preference limit and, if over,
     * deletes files in the order the data helper returns downloaded attachments, re-measuring
     * after each deletion and stopping once the cache fits.
     */
    private void trimPdfFileCache(Intent intent) {
        synchronized (pdfFileCacheAccessLock) {
            long pdfFileDirSize = PDFUtils.getInstance().getPdfFileCacheSize(this);
            if (pdfFileCacheTooLarge(this, pdfFileDirSize)) {
                List<Attachment> attachmentsWithSizes = new ArrayList<>();
                // Build a list of attachments
                // ordered by download date
                // that have files and sizes
                try {
                    List<Attachment> allDownloadedAttachments =
                            attachmentsDataHelper.getDownloadedAttachmentsOrderedByDownloadedAt(this);
                    if (allDownloadedAttachments != null && allDownloadedAttachments.size() > 0) {
                        for (Attachment attachment : allDownloadedAttachments) {
                            try {
                                File attachmentFile = new File(PDFUtils.getInstance().getAttachmentStorageDir(this),
                                        PDFUtils.getInstance().generateFilenameForAttachment(attachment.getId()));
                                // Attachments whose file is already gone are left out, so they are
                                // neither deleted nor reset below.
                                if (attachmentFile.exists()) {
                                    long originalFileSizeInBytes = attachmentFile.length();
                                    // Size in whole kilobytes, truncated: 1,536,000 bytes / 1024
                                    // gives 1500, and 1,500 bytes gives 1.46, stored as 1.
                                    double originalFileSizeInKb = originalFileSizeInBytes / 1024.0f;
                                    int sizeInKilobytes = (int) originalFileSizeInKb;
                                    attachment.setSize(sizeInKilobytes);
                                    attachmentsWithSizes.add(attachment);
                                }
                            } catch (Exception ex) {
                                // Don't worry about it
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while listing still lets the trimming below use any attachments
                    // collected before it.
                    Log.e(TAG, "An error was encountered while trimming the PDF file cache: " + e.getMessage());
                }

                if (attachmentsWithSizes.size() > 0) {
                    // Delete files in that order until we are within the file cache size limit
                    List<Attachment> attachmentsToDelete = new ArrayList<>();
                    for (Attachment attachment : attachmentsWithSizes) {

                        // Loop until we have deleted enough files to be under the max
                        try {
                            File oldPdf = new File(PDFUtils.getInstance().getAttachmentStorageDir(this),
                                    PDFUtils.getInstance().generateFilenameForAttachment(attachment.getId()));
                            oldPdf.delete();
                            attachmentsToDelete.add(attachment);
                            // The directory is re-measured after each delete rather than sizes
                            // being subtracted, so the loop stops as soon as the real total fits.
                            pdfFileDirSize = PDFUtils.getInstance().getPdfFileCacheSize(this);
                            if (!pdfFileCacheTooLarge(this, pdfFileDirSize)) {
                                break;
                            }
                        } catch (Exception ex) {
                            // Skip this one and try the next
                        }

                    }

                    // Only the attachments whose deletion was attempted in the loop have their
                    // page metadata and download status reset.
                    if (attachmentsToDelete.size() > 0) {
                        // Delete the page metadata
                        pdfAttachmentPagesDataHelper.clearPdfAttachmentPages(attachmentsToDelete, this);

                        // Reset the download info
                        attachmentsDataHelper.clearAttachmentDownloadStatusInfos(attachmentsToDelete, this);
                    }

                }
            }
        }
    }
}
