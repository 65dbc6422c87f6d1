/*
 * Keeps attachment edits (annotations, page order, zoom and offsets) in local storage and pushes
 * them to the server, posting every public operation onto the "Attachment" processing group
 * executor. Annotation saves go through a persistent "to save" queue: the public
 * saveAttachmentAnnotations adds a row, then processAttachmentAnnotationsToSave drains the current
 * organization's queue under a static lock. Each drained row goes to the private
 * saveAttachmentAnnotations, which compares the local annotation with the server's list and then
 * creates, updates, deletes or skips it. Page order and zoom changes are written locally before
 * the matching API call. The data helpers and the API client come from singleton factories in the
 * constructor.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsToSaveDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttachmentRepositoryProcessor implements AttachmentRepository {

    /**
     * Static, so every instance of this class shares it, and two drains of the annotation queue
     * cannot interleave even if they start from different processor instances.
     */
    private static final Object attachmentAnnotationsToSaveLock = new Object();

    private ResourcesDataHelper resourcesDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
    private AttachmentAnnotationsToSaveDataHelper attachmentAnnotationsToSaveDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    private AttachmentApi attachmentApi;

    private final ExecutorProvider executorProvider;

    /**
     * Only the executor provider is injected; every data helper and the API client is taken from a
     * factory singleton.
     */
    public AttachmentRepositoryProcessor(
            ExecutorProvider executorProvider
    ) {
        resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
        attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
        attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
        attachmentAnnotationsToSaveDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsToSaveDataHelper();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
        attachmentApi = ApiFactory.getInstance().createAttachmentApi();
        this.executorProvider = executorProvider;
    }

    /*
    *
    * ATTACHMENT
    *
    * */

    @Override
    public void processAttachmentAnnotationsToSave(final String attachmentId, final int userId, final Context context) {
        executorProvider.getProcessingGroupExecutor("Attachment").execute(new Runnable() {
            @Override
            public void run() {
                // Only one pass over the "to save" queue runs at a time
                synchronized (attachmentAnnotationsToSaveLock) {
                    // always process any in the queue
                    List<AttachmentAnnotation> attachmentAnnotations = attachmentAnnotationsToSaveDataHelper.getAttachmentAnnotationsToSave(organizationDataHelper.getCurrentOrganizationId(context), context);
                    // A null or empty queue means there is nothing to push, and the task ends
                    // without touching the network.
                    if (attachmentAnnotations != null && attachmentAnnotations.size() > 0) {
                        for (AttachmentAnnotation attachmentAnnotation : attachmentAnnotations) {
                            // Network availability is checked again before each row, so if the
                            // connection drops partway the remaining rows stay queued for a later
                            // drain.
                            if (ApiUtils.getInstance().isNetworkAvailable(context)) {
                                // the annotation that was just requested to save is saved regardless of server timestamps
                                boolean isTargetAnnotation = TextUtils.equals(attachmentAnnotation.getAttachmentId(), attachmentId)
                                        && attachmentAnnotation.getUserId() == userId;
                                // Only the row matching both the requested attachmentId and userId
                                // is forced. For example, a call for ("a1", 5) with queued rows
                                // ("a1", 5) and ("a2", 5) forces the first, while the second still
                                // goes through the server timestamp check.
                                saveAttachmentAnnotations(attachmentAnnotation.getAttachmentId(), attachmentAnnotation.getUserId(), isTargetAnnotation, context);
                            } else {
                                // if the network is not available exit the for loop
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void saveAttachmentAnnotations(final String attachmentId, final int userId, final Context context) {
        executorProvider.getProcessingGroupExecutor("Attachment").execute(new Runnable() {
            @Override
            public void run() {
                // A null id or a userId of -1 is treated as "no annotation to save", and nothing
                // is queued.
                if (attachmentId == null || userId == -1) {
                    return;
                }

                // The row is queued before the network check, so an edit made offline is kept and
                // sent by a later drain.
                attachmentAnnotationsToSaveDataHelper.addAttachmentAnnotationToSave(organizationDataHelper.getCurrentOrganizationId(context), attachmentId, userId, context);

                // The drain is posted as a separate task rather than run inline, and it processes
                // the whole queue, not just this row.
                if (ApiUtils.getInstance().isNetworkAvailable(context)) {
                    processAttachmentAnnotationsToSave(attachmentId, userId, context);
                }
            }
        });
    }

    @Override
    public void updateAttachmentPageOrder(final String attachmentId, final String pageOrder, final Context context) {
        executorProvider.getProcessingGroupExecutor("Attachment").execute(new Runnable() {
            @Override
            public void run() {
                if (attachmentId == null || pageOrder == null) {
                    return;
                }

                // If the attachment is not stored locally, neither the local row nor the server is
                // updated.
                Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, context);

                if (attachment != null) {
                    // save locally first
                    attachmentsDataHelper.updateAttachmentPageOrder(attachmentId, pageOrder, context);

                    // save to service
                    attachment.setCommaSeparatedPageOrder(pageOrder);
                    // The new order is set on the model first because the API call receives the
                    // attachment object rather than the pageOrder string.
                    int statusCode = attachmentApi.reorderAttachmentPages(context, attachment);
                    // The status result is not acted on, so the local order stays in place
                    // whatever the server returns.
                    ApiUtils.getInstance().apiCallSuccessful(statusCode);
                }
            }
        });

    }

    @Override
    public void updateAttachmentZoomAndOffsets(final String attachmentId, final String offsetX, final String offsetY, final String zoom, final String aspectRatio, final Context context) {
        executorProvider.getProcessingGroupExecutor("Attachment").execute(new Runnable() {
            @Override
            public void run() {
                // The string arguments are parsed with Float.valueOf, so a non-numeric value
                // throws inside the background task before anything is saved.
                Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, context);
                if (attachment != null) {
                    attachment.setOffsetX(Float.valueOf(offsetX));
                    attachment.setOffsetY(Float.valueOf(offsetY));
                    attachment.setZoom(Float.valueOf(zoom));

                    Zoom updatedAttachmentZoom = null;
                    // sync  zooms
                    List<Zoom> zooms = attachment.getZooms();
                    if (zooms != null && zooms.size() > 0) {
                        // look for the zoom entry matching this aspect ratio
                        boolean found = false;
                        for (Zoom z : zooms) {
                            // Stored ratios are rounded before the string comparison, so the
                            // caller's aspectRatio must already be in the rounded form for an
                            // existing entry to be matched.
                            if (DisplayUtils.getInstance().roundAspectRatio(z.getAspectRatio()).equals(aspectRatio)) {
                                found = true;
                                updatedAttachmentZoom = z;
                                z.setOffsetX(Float.valueOf(offsetX));
                                z.setOffsetY(Float.valueOf(offsetY));
                                z.setZoom(Float.valueOf(zoom));
                                break;
                            }
                        }
                        // With no matching entry, a new Zoom without an id is appended; the id
                        // check below then turns it into an add request.
                        if (!found) {
                            updatedAttachmentZoom = addZoom(zooms, Float.valueOf(aspectRatio), Float.valueOf(offsetX), Float.valueOf(offsetY), Float.valueOf(zoom));
                        }
                    } else {
                        // This branch covers a null or empty list. An empty list gets the new
                        // entry appended; a null list is replaced only inside addZoom.
                        updatedAttachmentZoom = addZoom(zooms, Float.valueOf(aspectRatio), Float.valueOf(offsetX), Float.valueOf(offsetY), Float.valueOf(zoom));
                    }

                    // save attachment zooms locally
                    attachmentsDataHelper.saveAttachmentZooms(zooms, attachmentId, context);

                    // ...then to server
                    // If we have an id call update, otherwise create new
                    ApiResponseWrapper<Zoom> zoomApiResponse = null;
                    // Entries created by addZoom have no id yet, so they are posted as new.
                    // Matched entries that already carry a server id are sent as updates instead.
                    if (TextUtils.isEmpty(updatedAttachmentZoom.getId())) {
                        zoomApiResponse = attachmentApi.addAttachmentZoom(context, attachment.getApiLink(), updatedAttachmentZoom);
                    } else {
                        zoomApiResponse = attachmentApi.updateAttachmentZoom(context, attachment.getApiLink(), updatedAttachmentZoom);
                    }
                    // if server success, update zoom data with returned info
                    if (ApiUtils.getInstance().apiCallSuccessful(zoomApiResponse)) {
                        Zoom newServerZoom = zoomApiResponse.responseData;
                        // The updated zoom is the same object held in zooms, so setting the id
                        // here changes the list saved on the next line. That makes the next call
                        // for this ratio an update rather than another add.
                        updatedAttachmentZoom.setId(newServerZoom.getId());
                        // and write only the attachment zooms update
                        attachmentsDataHelper.saveAttachmentZooms(zooms, attachmentId, context);
                    }
                }
            }
        });
    }



    /*
    *
    * Attachment Helpers
    *
    * */

    private Zoom addZoom(List<Zoom> zooms, float aspectRatio, float offsetX, float offsetY, float zoom) {
        // Builds a zoom entry from the given values, appends it to the list and returns it so the
        // caller can send it to the server. When zooms is null, the new list exists only inside
        // this method, and the caller's reference is unchanged.
        Zoom zoomModel = new Zoom();
        zoomModel.setAspectRatio(aspectRatio);
        zoomModel.setOffsetX(offsetX);
        zoomModel.setOffsetY(offsetY);
        zoomModel.setZoom(zoom);
        if (zooms == null) {
            zooms = new ArrayList<>();
        }
        zooms.add(zoomModel);
        return zoomModel;
    }

    /*
    *
    * Attachment Annotation Helpers
    *
    * */

    /**
     * Gets attachment annotations from the service and adds, updates or deletes the local annotation there
     */
    private void saveAttachmentAnnotations(String attachmentId, int userId, boolean isTargetAnnotation, Context context) {
        // If there is no local annotation, nothing is sent and the queue row is not removed.
        AttachmentAnnotation localAttachmentAnnotation = attachmentAnnotationsDataHelper.getAttachmentAnnotation(attachmentId, userId, true, context);

        if (localAttachmentAnnotation != null) {
            Attachment attachment = attachmentsDataHelper.getAttachment(localAttachmentAnnotation.getAttachmentId(), context);

            // A "refreshing" status row is inserted for the duration of the sync; the finally
            // block deletes it whether the calls succeed, fail or throw.
            Uri statusUri = resourcesDataHelper
                    .insertResourceStatus("attachment_annotations", 0, true, false, context);

            try {
                List<AttachmentAnnotation> webAnnotations = attachmentApi.getAttachmentAnnotations(context, attachment.getApiLink());
                // A null server list stops processing here, and the queue row remains for a later
                // attempt.
                if (webAnnotations != null) {
                    // see if we can find a match, if so set retrieved UUID in local model
                    AttachmentAnnotation webAttachmentAnnotation = null;
                    // The first server annotation with the same attachmentId and userId is taken
                    // as the match. Its id is copied into the local model so that update and
                    // delete calls address that server record.
                    for (AttachmentAnnotation annotation : webAnnotations) {
                        if (TextUtils.equals(annotation.getAttachmentId(), localAttachmentAnnotation.getAttachmentId())
                                && annotation.getUserId() == localAttachmentAnnotation.getUserId()) {
                            // match, update local model UUID so if we potentially need to update (vs. create new), we know the UUID
                            localAttachmentAnnotation.setId(annotation.getId());
                            webAttachmentAnnotation = annotation;
                            break;
                        }
                    }

                    // a newer server copy wins over the queued local one, unless this is the annotation
                    // the user just asked to save
                    if (!shouldSkipSaveProcessing(isTargetAnnotation, localAttachmentAnnotation, webAttachmentAnnotation)) {
                        // now, either add as new, update or delete the annotation in question
                        boolean timeToClearAnnotationsToSave = true;
                        // With no server copy, a create is sent only when the local annotation has
                        // content. An empty local annotation sends nothing, but its row is still
                        // removed because the flag stays true.
                        if (webAttachmentAnnotation == null) {
                            if (localAttachmentAnnotation.hasAnnotations()) {
                                ApiResponseWrapper<AttachmentAnnotation> apiResponse = attachmentApi.addAttachmentAnnotation(context, attachment.getApiLink(), localAttachmentAnnotation);
                                if (ApiUtils.getInstance().apiCallSuccessful(apiResponse)) {
                                    AttachmentAnnotation createdAnnotation = apiResponse.responseData;
                                    attachmentAnnotationsDataHelper.saveAttachmentAnnotation(createdAnnotation, false, false, context);
                                } else {
                                    timeToClearAnnotationsToSave = false;
                                }
                            }
                        // if we make it here, there is an existing server annotation
                        } else if (localAttachmentAnnotation.hasAnnotations()) {
                            ApiResponseWrapper<AttachmentAnnotation> apiResponse = attachmentApi.updateAttachmentAnnotation(context, attachment.getApiLink(), localAttachmentAnnotation);
                            if (ApiUtils.getInstance().apiCallSuccessful(apiResponse)) {
                                AttachmentAnnotation updatedAnnotation = apiResponse.responseData;
                                attachmentAnnotationsDataHelper.saveAttachmentAnnotation(updatedAnnotation, false, false, context);
                            } else {
                                timeToClearAnnotationsToSave = false;
                            }
                        } else {
                            // delete local annotation(s) and any server annotation(s)
                            int statusCode = attachmentApi.deleteAttachmentAnnotation(context, attachment.getApiLink(), localAttachmentAnnotation);
                            // The local annotation is cleared only after the server delete
                            // succeeds, so a failed delete leaves both the local data and the
                            // queue row for a retry.
                            if (ApiUtils.getInstance().apiCallSuccessful(statusCode)) {
                                // server delete succeeded, clear the local annotation(s)
                                attachmentAnnotationsDataHelper.clearAttachmentAnnotations(localAttachmentAnnotation.getAttachmentId(),
                                        localAttachmentAnnotation.getUserId(),
                                        attachmentAnnotationsToSaveDataHelper, true, context);
                            } else {
                                timeToClearAnnotationsToSave = false;
                            }
                        }
                        // on success, clear up this annotation to save row
                        resourcesDataHelper.updateRefreshingFromServerResourceStatus(statusUri, false, context);
                        if (timeToClearAnnotationsToSave) {
                            attachmentAnnotationsToSaveDataHelper.removeAttachmentAnnotationToSave(attachmentId, userId, context);
                        }
                    } else {
                        // A newer server copy wins: the row is dropped without uploading the local
                        // annotation.
                        attachmentAnnotationsToSaveDataHelper.removeAttachmentAnnotationToSave(attachmentId, userId, context);
                    }
                }
            } finally {
                resourcesDataHelper.deleteFromResoureStatus(statusUri, context);
            }
        }
    }

    /**
     * Never skips the requested annotation or one with no server copy. Otherwise the parsed
     * updatedAt values decide. Local at 10:00 and server at 10:05 means skip; server at 09:55, or
     * exactly 10:00 (not after), means proceed. An unparseable local date means skip, and an
     * unparseable server date means proceed.
     */
    private boolean shouldSkipSaveProcessing(boolean isTargetAnnotation, AttachmentAnnotation localAttachmentAnnotation, AttachmentAnnotation webAttachmentAnnotation) {
        if (isTargetAnnotation || webAttachmentAnnotation == null) {
            return false;
        }
        // skip when the server copy is newer than the local one
        Date lastLocalUpdate = ApiDateUtils.parseApiPCODate(localAttachmentAnnotation.getUpdatedAt(), Locale.US, true);
        if (lastLocalUpdate == null) {
            return true;
        }
        Date webAnnotationUpdated = ApiDateUtils.parseApiPCODate(webAttachmentAnnotation.getUpdatedAt(), Locale.US, true);
        if (webAnnotationUpdated == null) {
            return false;
        }
        return webAnnotationUpdated.after(lastLocalUpdate);
    }
}
