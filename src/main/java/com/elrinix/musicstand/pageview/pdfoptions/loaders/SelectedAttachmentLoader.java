/*
 * Loads a single attachment by its string id through AttachmentsDataHelper in the background. The
 * observer is registered on the attachments collection with descendants included, so any
 * attachment change notifies it.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

public class SelectedAttachmentLoader extends AsyncTaskLoaderBase<Attachment> {

    private String attachmentId;

    private AttachmentsDataHelper attachmentsDataHelper;

    public SelectedAttachmentLoader(Context context, String attachmentId, AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.attachmentId = attachmentId;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void releaseResources(Attachment data) {
        // not needed
    }

    @Override
    public Attachment loadInBackground() {
        // The id goes straight to the helper with no checks, and the helper's result, including
        // any null, is returned as-is.
        return attachmentsDataHelper.getAttachment(attachmentId, getContext());
    }
}
