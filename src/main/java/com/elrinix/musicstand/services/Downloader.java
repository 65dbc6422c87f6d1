package com.elrinix.musicstand.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsToSaveDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one PDF attachment, then syncs annotations for it. On success it stores the current
 * person's annotation and any annotation sourced from another attachment, then saves page
 * information. On failure it drops the stored page row for the attachment.
 */
public class Downloader implements Runnable {
    // Ids of attachments currently being downloaded, shared across all Downloaders
    // so the same attachment is never downloaded by two of them at once
    private static List<String> pendingAttachmentDownloads = new ArrayList<>();
    /**
     * Monitor guarding pendingAttachmentDownloads. Threads waiting for the same attachment id are
     * woken through notifyAll on this object.
     */
    private static final Object pauseDownloadLock = new Object();
    private String TAG = Downloader.class.getSimpleName();
    private Context context;
    private Attachment attachment;
    private boolean forceDownload;
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private AttachmentAnnotationsToSaveDataHelper attachmentAnnotationsToSaveDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsToSaveDataHelper();
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private PdfAttachmentPagesDataHelper pdfAttachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance().createPdfAttachmentPagesDataHelper();
    private AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper = MusicStandDataHelperFactory.getInstance().createTransposableAttachmentKeyOverridesDataHelper();
    private ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    public Downloader(Attachment attachment, Context context, boolean forceDownload) {
        this.attachment = attachment;
        this.context = context;
        this.forceDownload = forceDownload;
    }

    @Override
    public void run() {
        // Make sure we're not already downloading this file
        // if we are wait until this download is over
        synchronized (pauseDownloadLock) {
            // A while rather than an if, because notifyAll wakes every waiter. Another thread may
            // claim the same id again before this one gets the lock back. An interrupt is
            // swallowed and the thread goes back to waiting.
            while (pendingAttachmentDownloads.contains(attachment.getId())) {
                try {
                    pauseDownloadLock.wait();
                } catch (InterruptedException ex) {
                }
            }
            // The check and the add happen under one lock, so only one Downloader at a time holds
            // a given id. The list therefore never holds the same id twice.
            pendingAttachmentDownloads.add(attachment.getId());
        }

        // Runs outside the lock, so downloads of different attachments can proceed in parallel.
        boolean downloadSuccess = PDFUtils.getInstance().downloadPdfAttachment(attachment, forceDownload, attachmentsDataHelper, transposableAttachmentKeyOverridesDataHelper, context);

        // We're done downloading, delete from queue and notify downloaders
        synchronized (pauseDownloadLock) {
            // Removes the single entry for this id, then wakes all waiters so any Downloader
            // queued for the same attachment can recheck.
            pendingAttachmentDownloads.remove(attachment.getId());
            pauseDownloadLock.notifyAll();
        }

        if (downloadSuccess) {
            // Only enqueues a trim on the attachment cache work chain; the trim does not run on
            // this thread.
            ServicesUtils.trimPdfFileCache(context);
            // Mark the annotations of this attachment as being loaded
            Uri resourceUri = resourcesDataHelper.insertResourceStatus("attachment_annotations", attachment.getId(), true, false, context);
            try {
                // Find any metadata updates that affect getting the annotations
                Attachment attachmentMetaUpdates = attachmentsDataHelper.getAttachment(attachment.getId(), context);
                // Need the annotation source information, that is stored in the normal attachment database row
                if (attachmentMetaUpdates != null) {
                    // The annotation source ids come from the stored attachment row. The passed
                    // attachment is updated with them before the source check below.
                    attachment.setAnnotationAttachmentId(attachmentMetaUpdates.getAnnotationAttachmentId());
                    attachment.setAnnotationUserId(attachmentMetaUpdates.getAnnotationUserId());
                }

                AttachmentAnnotation ready = null;
                boolean keepExistingAnnotation = false;
                try {

                    List<AttachmentAnnotation> annotations = attachmentApi.getAttachmentAnnotations(context, attachment.getApiLink());
                    // A null list means the server's annotations could not be read, so a local
                    // annotation is kept rather than cleared.
                    if (annotations == null) {
                        keepExistingAnnotation = true;
                    } else {
                        for (AttachmentAnnotation annotation : annotations) {
                            if (annotation.getUserId() == peopleDataHelper.getCurrentPersonId(context)) {
                                // Only the first annotation of the current person is considered;
                                // its drawings are only fetched once it is ready
                                if ("ready".equals(annotation.getStatus())) {
                                    Project drawings = attachmentApi.getAttachmentAnnotationDrawings(context, attachment.getApiLink(), annotation.getId());
                                    if (drawings != null && drawings.getCanvases() != null) {
                                        annotation.setCanvases(drawings.getCanvases());
                                        ready = annotation;
                                        break;
                                    }
                                }
                                // Not ready (or without drawings) yet, leave the local annotation alone
                                keepExistingAnnotation = true;
                                break;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // On any failure fetching annotations or drawings, the flag ends up true. An
                    // existing local annotation for this person is then kept below.
                    keepExistingAnnotation = true;
                    Log.e(TAG, "Unable to get annotations for attachment " + attachment.getId() + ", error:" + t.getMessage());
                }

                // No ready annotation fetched from the server, fall back to the local one
                if (ready == null) {
                    // Try to find an existing annotation for this person
                    AttachmentAnnotation curated = attachmentAnnotationsDataHelper.getAttachmentAnnotation(attachment.getId(), peopleDataHelper.getCurrentPersonId(context), false, context);
                    // Fallback when nothing ready was fetched. With no local annotation, an empty
                    // one is inserted. A local annotation is cleared unless the server call asked
                    // to keep it; otherwise it is left untouched.
                    if (curated == null) {
                        // No local AttachmentAnnotation for this person and the pdf, insert an empty one
                        AttachmentAnnotation empty = AttachmentAnnotation.createEmptyAnnotation(attachment.getId(), peopleDataHelper.getCurrentPersonId(context), peopleDataHelper.getCurrentPersonName(context));
                        attachmentAnnotationsDataHelper.saveAttachmentAnnotation(empty, true, false, context);
                    } else if (!keepExistingAnnotation) {
                        // A local annotation for the given person exists but the server has none for them, clear it
                        attachmentAnnotationsDataHelper.clearAttachmentAnnotations(curated.getAttachmentId(), curated.getUserId(), attachmentAnnotationsToSaveDataHelper, false, context);
                    }
                } else { // We have a ready annotation fetched, save it
                    attachmentAnnotationsDataHelper.saveAttachmentAnnotation(ready, true, false, context);
                }
                // AttachmentId sourcing the annotation stored for the downloaded
                // attachment might be an existing attachment, not the downloaded one
                if (attachment.getAnnotationAttachmentId() != null && !TextUtils.equals(attachment.getAnnotationAttachmentId(), attachment.getId()) && attachment.getAnnotationUserId() > 0) {
                    Attachment attachmentForAnnotation = attachmentsDataHelper.getAttachment(attachment.getAnnotationAttachmentId(), context);
                    if (attachmentForAnnotation != null) {
                        // Unlike the fetch above, failures here are not caught. They leave run()
                        // after the finally clears the resource status.
                        List<AttachmentAnnotation> annotations = attachmentApi.getAttachmentAnnotations(context, attachmentForAnnotation.getApiLink());
                        boolean hasAnnotationForLogin = false;
                        if (annotations != null) {
                            for (AttachmentAnnotation annotation : annotations) {
                                if (annotation.getUserId() == attachment.getAnnotationUserId()) {
                                    Project drawings = attachmentApi.getAttachmentAnnotationDrawings(context, attachmentForAnnotation.getApiLink(), annotation.getId());
                                    if (drawings != null) {
                                        if (drawings.getCanvases() != null) {
                                            annotation.setCanvases(drawings.getCanvases());
                                        }
                                        // Saved whenever drawings came back, even without
                                        // canvases.
                                        attachmentAnnotationsDataHelper.saveAttachmentAnnotation(annotation, true, false, context);
                                    }
                                    hasAnnotationForLogin = true;
                                    break;
                                }
                            }
                            // Clears only when the list was fetched and had no entry for that
                            // user. A null list leaves the stored annotation alone.
                            if (!hasAnnotationForLogin) {
                                // Clear any existing annotation for this login and attachment if no annotation available to load
                                attachmentAnnotationsDataHelper.clearAttachmentAnnotations(attachment.getAnnotationAttachmentId(), attachment.getAnnotationUserId(), attachmentAnnotationsToSaveDataHelper, false, context);
                            }
                        }
                    }
                }

                // Runs after annotations are stored and before the resource status row is deleted.
                PDFUtils.getInstance().savePdfPageInformation(attachment.getId(), context);
            } finally {
                resourcesDataHelper.deleteFromResoureStatus(resourceUri, context);
            }
        } else {
            // A failed download leaves no page information for this attachment.
            pdfAttachmentPagesDataHelper.deletePdfAttachmentPage(attachment.getId(), context);
        }
    }
}
