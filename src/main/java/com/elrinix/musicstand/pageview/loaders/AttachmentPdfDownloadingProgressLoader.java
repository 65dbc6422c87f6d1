/*
 * Reports one attachment's PDF download progress as an Integer, read in the background from
 * AttachmentsDataHelper. The observer is registered on this attachment's download-progress URI and
 * its main row, both without descendants, so updates to either notify the base loader.
 * releaseResources is empty because the Integer holds nothing to free.
 */
package com.elrinix.musicstand.pageview.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;

public class AttachmentPdfDownloadingProgressLoader extends AsyncTaskLoaderBase<Integer> {

    private String attachmentId;
    private AttachmentsDataHelper attachmentsDataHelper;

    public AttachmentPdfDownloadingProgressLoader(Context context, String attachmentId, AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.attachmentId = attachmentId;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING_PROGRESS.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
    }

    @Override
    protected void releaseResources(Integer key) {
    }


    @Override
    public Integer loadInBackground() {
        // The helper's value is returned unchanged; its range and any null case are decided there.
        return attachmentsDataHelper.getAttachmentDownloadingProgress(attachmentId, getContext());
    }
}
