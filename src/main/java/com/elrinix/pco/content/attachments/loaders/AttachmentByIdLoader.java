/*
 * Loads one attachment by id on a background thread for the AsyncTaskLoaderBase machinery,
 * fetching the record through the injected data helper.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

public class AttachmentByIdLoader extends AsyncTaskLoaderBase<Attachment> {

    private AttachmentsDataHelper attachmentsDataHelper;

    private String attachmentId;

    public AttachmentByIdLoader(Context context, String id, AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        attachmentId = id;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    public Attachment loadInBackground() {
        return attachmentsDataHelper.getAttachment(attachmentId, getContext());
    }

    @Override
    protected void releaseResources(Attachment results) {

    }

    /**
     * Registers on the whole attachments URI with descendants included, so the observer is
     * notified of a change to any attachment, not only the one this loader holds.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver()
                .registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI,
                        true, observer);
    }
}
