/*
 * Lists every annotation on an attachment from the server, makes sure the current person appears
 * in the list, then sorts it. After the request it scans for an entry by the current person; if
 * none is there, it inserts that person's locally stored annotation or, failing that, a new empty
 * one, which unlike the single-annotation loader is not saved. The result is null when the
 * attachment is not stored locally.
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

public class OnlineAttachmentAnnotationsLoader extends AsyncTaskLoaderBase<List<AttachmentAnnotation>> {

   private AttachmentsDataHelper attachmentsDataHelper;
   private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
   private PeopleDataHelper peopleDataHelper;

    private String attachmentId;

    private AttachmentApi attachmentApi;

    public OnlineAttachmentAnnotationsLoader(Context context, String attachmentId, AttachmentsDataHelper attachmentsDataHelper, AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper, PeopleDataHelper peopleDataHelper, AttachmentApi attachmentApi) {
        super(context);
        this.attachmentId = attachmentId;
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
    protected void releaseResources(List<AttachmentAnnotation> data) {
        // do nothing
    }

    @Override
    public List<AttachmentAnnotation> loadInBackground() {
        List<AttachmentAnnotation> result = null;
        Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, getContext());
        if (attachment != null) {
            // The returned list is changed in place below, so the API must return a list that
            // supports add.
            result = attachmentApi.getAttachmentAnnotations(getContext(), attachment.getApiLink());
            if (result != null) {
                boolean found = false;
                for (AttachmentAnnotation annotation : result) {
                    // The current person id is looked up again on every iteration of this loop.
                    if (annotation.getUserId() == peopleDataHelper.getCurrentPersonId(getContext())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Local lookup keyed by this attachment's own id and the current person.
                    AttachmentAnnotation meNote = attachmentAnnotationsDataHelper.getAttachmentAnnotation(attachmentId, peopleDataHelper.getCurrentPersonId(getContext()), false, getContext());
                    if (meNote != null) {
                        // Inserted at the front, but the sort that follows decides the final
                        // position.
                        result.add(0, meNote);
                    } else {
                        result.add(0, AttachmentAnnotation.createEmptyAnnotation(attachmentId, peopleDataHelper.getCurrentPersonId(getContext()), peopleDataHelper.getCurrentPersonName(getContext())) );
                    }
                }
            }
            // The current person id is passed along with the list, so the sort can treat that
            // person's entry apart from the rest.
            AttachmentAnnotation.sortByUserName(result, peopleDataHelper.getCurrentPersonId(getContext()));
        }
        return result;
    }
}
