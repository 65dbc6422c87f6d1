/*
 * Downloads one user's annotation on an attachment, along with its drawings, and saves it to local
 * storage. It reads the local attachment to get its API link, lists that attachment's annotations
 * over the network, then for the first annotation by annotationUserId fetches the drawing project,
 * copies its canvases and saves the result. The Boolean is true when such an annotation was saved,
 * or when none exists but the requested user is the current person; otherwise it is false.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Project;

import java.util.List;

public class LoadAttachmentAnnotation extends AsyncTaskLoaderBase<Boolean> {

    private AttachmentsDataHelper attachmentsDataHelper;
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
    private PeopleDataHelper peopleDataHelper;

    private String annotationAttachmentId;
    private int annotationUserId;

    private AttachmentApi attachmentApi;

    public LoadAttachmentAnnotation(Context context, String annotationAttachmentId, int annotationUserId,
                                    AttachmentsDataHelper attachmentsDataHelper, AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper, PeopleDataHelper peopleDataHelper,
                                    AttachmentApi attachmentApi) {

        super(context);
        this.annotationAttachmentId = annotationAttachmentId;
        this.annotationUserId = annotationUserId;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.attachmentAnnotationsDataHelper = attachmentAnnotationsDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.attachmentApi = attachmentApi;
    }

    /**
     * No observer is registered, so local data changes do not notify this loader.
     */
    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // do nothing
    }

    @Override
    protected void releaseResources(Boolean result) {
        // do nothing
    }

    @Override
    public Boolean loadInBackground() {
        // Stays false when the attachment is not stored locally or the annotation list request
        // returns null.
        Boolean result = false;
        Attachment annotationAttachment = attachmentsDataHelper.getAttachment(annotationAttachmentId, getContext());
        if (annotationAttachment != null) {
            // Network request, run on the loader's background thread.
            List<AttachmentAnnotation> allAnnotations = attachmentApi.getAttachmentAnnotations(getContext(), annotationAttachment.getApiLink());
            if (allAnnotations != null) {
                for (AttachmentAnnotation annotation : allAnnotations) {
                    // Only the first annotation by this user is handled; break stops the scan
                    // there.
                    if (annotation.getUserId() == annotationUserId) {

                        Project project = attachmentApi.getAttachmentAnnotationDrawings(getContext(), annotationAttachment.getApiLink(), annotation.getId());
                        // If the drawings request fails or has no canvases, the annotation is
                        // saved without them.
                        if (project != null && project.getCanvases() != null) {
                            annotation.setCanvases(project.getCanvases());
                        }

                        attachmentAnnotationsDataHelper.saveAttachmentAnnotation(
                                annotation, true, false, getContext());
                        result = true;
                        break;
                    }
                }
                // Example: annotationUserId 5 with annotations only by users 3 and 8 returns true
                // if the current person is 5 and false if it is 9; nothing is saved either way.
                if (!result) {
                    if (annotationUserId == peopleDataHelper.getCurrentPersonId(getContext())) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
