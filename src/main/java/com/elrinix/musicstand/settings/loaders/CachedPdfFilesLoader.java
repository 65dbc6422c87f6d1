/*
 * Lists downloaded PDF attachments that still have a file on disk, each with its size in
 * kilobytes. Attachments come from AttachmentsDataHelper in name order, and that order is kept.
 * Each file path is rebuilt from the PDFUtils storage directory and a filename generated from the
 * attachment id. The observer watches the downloaded-attachments URI.
 */
package com.elrinix.musicstand.settings.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CachedPdfFilesLoader extends AsyncTaskLoaderBase<List<Attachment>> {
    private AttachmentsDataHelper attachmentsDataHelper;

    public CachedPdfFilesLoader(Context context,
                                AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED, true, observer);
    }

    @Override
    protected void releaseResources(List<Attachment> data) {
        // nothing to do
    }

    @Override
    public List<Attachment> loadInBackground() {
        // Returned as is when nothing qualifies, so callers get an empty list rather than null.
        List<Attachment> attachments = new ArrayList<Attachment>();

        List<Attachment> cachedPdfAttachments = attachmentsDataHelper.getDownloadedAttachmentsOrderedByName(getContext());
        if (cachedPdfAttachments != null && cachedPdfAttachments.size() > 0) {
            for (Attachment attachment : cachedPdfAttachments) {
                File cacheFile;
                long size;
                float sizeKb;
                try {
                    // The path must match where the PDF was written, since existence and size are
                    // read from this file alone.
                    cacheFile = new File(
                            PDFUtils.getInstance().getAttachmentStorageDir(getContext()),
                            PDFUtils.getInstance().generateFilenameForAttachment(attachment.getId()));
                    // Attachments with no file present are left out, so the list reflects what is
                    // actually on disk.
                    if (cacheFile.exists()) {
                        size = cacheFile.length();
                        // Always kilobytes, truncated: 2,621,440 bytes gives 2560, and 1,500 bytes
                        // gives 1. There is no MB switch, unlike the audio list.
                        sizeKb = size / 1024F;
                        attachment.setSize((int)sizeKb);
                        attachments.add(attachment);
                    }
                } catch (Exception e) {
                    // attachments that cannot be read are skipped
                }
            }
        }
        return attachments;
    }
}
