/*
 * Reports whether one attachment's PDF is downloading, as a Boolean read in the background from
 * AttachmentsDataHelper. The observer is registered on this attachment's downloading URI and its
 * main row, both without descendants, so updates to either notify the base loader.
 * releaseResources is empty because the Boolean holds nothing to free.
 */
package com.elrinix.musicstand.pageview.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;

public class AttachmentPdfDownloadingStatusLoader extends AsyncTaskLoaderBase<Boolean> {

    private String attachmentId;
    private AttachmentsDataHelper attachmentsDataHelper;

    public AttachmentPdfDownloadingStatusLoader(Context context, String attachmentId, AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.attachmentId = attachmentId;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
    }

    @Override
    protected void releaseResources(Boolean key) {
    }


    @Override
    public Boolean loadInBackground() {
        // The helper's value is returned unchanged, including any null it may produce.
        return attachmentsDataHelper.getAttachmentDownloadingStatus(attachmentId, getContext());
    }
}
