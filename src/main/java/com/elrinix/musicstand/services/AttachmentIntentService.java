/*
 * Updates or clears, in the background, which attachment and user each attachment's annotations
 * are taken from, by passing intent values to the attachments data helper; any other action string
 * is ignored.
 */
package com.elrinix.musicstand.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.utils.JobIdManager;

public class AttachmentIntentService extends JobIntentService {

    private AttachmentsDataHelper attachmentsDataHelper;

    public AttachmentIntentService() {
        super();

        attachmentsDataHelper =  SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    }

    public static void enqueueWork(Context context, Intent work) {

        enqueueWork(context, AttachmentIntentService.class, JobIdManager.getJobId(6, 1), work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if ("ACTION_UPDATE_ATTACHMENT_ANNOTATION_SOURCE_IDS".equals(intent.getAction())) {
            updateAttachmentAnnotationSourceIds(intent);
        } else if ("ACTION_CLEAR_ALL_ATTACHMENT_ANNOTATION_SOURCE_IDS".equals(intent.getAction())) {
            clearAllAttachmentAnnotationSourceIds(intent);
        }
    }

    /**
     * Writes only when the attachment id, source attachment id and source user id are all present;
     * -1 is the default for a missing user id, so an id of -1 is skipped as well.
     */
    private void updateAttachmentAnnotationSourceIds(Intent intent) {

        String attachmentId = intent.getStringExtra("attachment_id");
        String sourceAttachmentId = intent.getStringExtra("attachment_annotation_attachment_id");
        int sourceUserId = intent.getIntExtra("attachment_annotation_user_id", -1);
        if (attachmentId != null && sourceAttachmentId != null && sourceUserId != -1) {
            attachmentsDataHelper.updateAttachmentAnnotationSourceIds(attachmentId, sourceAttachmentId, sourceUserId, this);
        }
    }

    /**
     * Ignores the intent and resets the source ids of all attachments at once.
     */
    private void clearAllAttachmentAnnotationSourceIds(Intent intent) {
        attachmentsDataHelper.clearAllAttachmentAnnotationSourceIds(this);
    }
}
