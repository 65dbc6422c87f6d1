/*
 * Background loader that builds an AnnotationInfo summary for one attachment: the display title of
 * the file that holds its annotations, whether that file is the attachment itself, and a label for
 * whose annotations apply. loadInBackground reads the attachment, follows its
 * annotation-attachment link when one is set, then looks up the stored annotation by the
 * attachment's logical annotation attachment and user. The base class's observer is registered on
 * both the attachments and the annotations content URIs.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.elrinix.musicstand.pageview.pdfoptions.models.AnnotationInfo;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

public class AnnotationInfoLoader extends AsyncTaskLoaderBase<AnnotationInfo> {

    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;

    private int currentUserId;
    private String attachmentId;

    public AnnotationInfoLoader(Context context, int currentUserId, String attachmentId, AttachmentsDataHelper attachmentsDataHelper, AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper) {
        super(context);
        this.currentUserId = currentUserId;
        this.attachmentId = attachmentId;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.attachmentAnnotationsDataHelper = attachmentAnnotationsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // notifyForDescendants is true, so a change to any row under either table URI reaches the
        // observer.
        getContext().getContentResolver()
                .registerContentObserver(
                        PCOContentProvider.Attachments.CONTENT_URI,
                        true,
                        contentObserver);
        getContext().getContentResolver()
                .registerContentObserver(
                        PCOContentProvider.AttachmentAnnotations.CONTENT_URI,
                        true,
                        contentObserver);
    }

    @Override
    protected void releaseResources(AnnotationInfo data) {}

    @Override
    public AnnotationInfo loadInBackground() {
        // When the attachment is not found, this empty AnnotationInfo is returned as is, so the
        // result is never null.
        AnnotationInfo result = new AnnotationInfo();

        Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, getContext());
        if (attachment != null) {

            Attachment annotationAttachment;
            // A null link means the attachment annotates itself; otherwise a second lookup
            // follows, and if it finds nothing the filename stays unset.
            if (attachment.getAnnotationAttachmentId() == null) {
                annotationAttachment = attachment;
            } else {
                annotationAttachment = attachmentsDataHelper.getAttachment(attachment.getAnnotationAttachmentId(), getContext());
            }
            if (annotationAttachment != null) {
                result.annotationFilename = annotationAttachment.getPdfDisplayTitle();
                // TextUtils.equals also handles null ids; the flag is set both in the self case
                // and when the link points back to the same id.
                if (TextUtils.equals(attachmentId, annotationAttachment.getId())) {
                    result.annotationAttachmentSameAsAttachment = true;
                }
            }
            // Uses the logical attachment and user ids, which may differ from annotationAttachment
            // above.
            AttachmentAnnotation annotationModel = attachmentAnnotationsDataHelper.getAttachmentAnnotation(
                    attachment.getLogicalAnnotationAttachmentId(), attachment.getAnnotationUserId(), false, getContext());
            // The label defaults to "Me" and changes only when a stored annotation belongs to
            // someone else.
            String userLabel = "Me";
            if (annotationModel != null) {
                // Example: with currentUserId 7 and a stored annotation by user 12, the label
                // becomes user 12's name; by user 7 it stays "Me".
                if (annotationModel.getUserId() != currentUserId) {
                    userLabel = annotationModel.getUserName();
                }
                result.annotationUserName = userLabel;
            } else {
                // With no stored annotation, the name is set only when the logical annotation
                // user, computed with currentUserId, is the current user; otherwise
                // annotationUserName keeps AnnotationInfo's default.
                if (attachment.getLogicalAnnotationUserId(currentUserId) == currentUserId) {
                    userLabel = "Me";
                    result.annotationUserName = userLabel;
                }
            }
        }

        return result;
    }
}
