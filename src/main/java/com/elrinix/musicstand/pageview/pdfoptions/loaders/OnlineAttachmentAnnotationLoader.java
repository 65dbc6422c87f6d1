/*
 * Loads one user's annotation on an attachment from the server annotation list, without fetching
 * drawings and without saving what the server returns. When the server has none by that user and
 * the user is the current person, it uses the locally stored annotation for this attachment,
 * creating and saving an empty one if none is stored. The result is null when the attachment is
 * not stored locally, the list request returns null, or another user has no annotation.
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

import java.util.List;

public class OnlineAttachmentAnnotationLoader extends AsyncTaskLoaderBase<AttachmentAnnotation> {

    private AttachmentsDataHelper attachmentsDataHelper;
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
    private PeopleDataHelper peopleDataHelper;

    private String attachmentId;
    private int annotationUserId;

    private AttachmentApi attachmentApi;

    public OnlineAttachmentAnnotationLoader(Context context, String attachmentId, int annotationUserId, AttachmentsDataHelper attachmentsDataHelper, AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper, PeopleDataHelper peopleDataHelper, AttachmentApi attachmentApi) {
        super(context);
        this.attachmentId = attachmentId;
        this.annotationUserId = annotationUserId;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.attachmentAnnotationsDataHelper = attachmentAnnotationsDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.attachmentApi = attachmentApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // do nothing
    }

    @Override
    protected void releaseResources(AttachmentAnnotation result) {
        // do nothing
    }

    @Override
    public AttachmentAnnotation loadInBackground() {
        // Null is what the caller gets in each of the failure cases listed for this loader.
        AttachmentAnnotation result = null;
        Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, getContext());
        if (attachment != null) {
            List<AttachmentAnnotation> allAnnotations = attachmentApi.getAttachmentAnnotations(getContext(), attachment.getApiLink());
            if (allAnnotations != null) {
                boolean found = false;
                for (AttachmentAnnotation annotation : allAnnotations) {
                    // First match wins and is returned straight from the API response.
                    if (annotation.getUserId() == annotationUserId) {
                        result = annotation;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The current person id is read again on each call below rather than held in a
                    // local variable.
                    if (annotationUserId == peopleDataHelper.getCurrentPersonId(getContext())) {
                        // The local lookup is keyed by this attachment's own id, not by any linked
                        // annotation attachment.
                        result = attachmentAnnotationsDataHelper.getAttachmentAnnotation(attachmentId, peopleDataHelper.getCurrentPersonId(getContext()), false, getContext());
                        if (result == null) {
                            // The newly created empty annotation is saved before it is returned.
                            result = AttachmentAnnotation.createEmptyAnnotation(attachmentId, peopleDataHelper.getCurrentPersonId(getContext()), peopleDataHelper.getCurrentPersonName(getContext()));
                            attachmentAnnotationsDataHelper.saveAttachmentAnnotation(result, true, false, getContext());
                        }
                    }
                }
            }
        }
        return result;
    }
}
