/*
 * Renders thumbnail bitmaps for one PDF attachment at a requested width and height by delegating
 * to PDFUtils, passing along an annotation attachment id and an annotation user id. No content
 * observer is registered and releaseResources does nothing with the returned bitmaps.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class PdfThumbnailsLoader extends AsyncTaskLoaderBase<Bitmap[]> {

    private String attachmentId;

    private String annotationAttachmentId;

    private int annotationUserId;

    private int width;

    private int height;

    public PdfThumbnailsLoader(Context context, String attachmentId, String annotationAttachmentId, int annotationUserId, int width, int height) {
        super(context);
        this.attachmentId = attachmentId;
        this.annotationAttachmentId = annotationAttachmentId;
        this.annotationUserId = annotationUserId;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
    }

    @Override
    protected void releaseResources(Bitmap[] data) {
    }

    /**
     * The rendering runs in loadInBackground, so page conversion stays off the UI thread.
     */
    @Override
    public Bitmap[] loadInBackground() {
        return PDFUtils.getInstance().convertPdfToThumbnails(attachmentId,
                annotationAttachmentId,
                annotationUserId,
                width,
                height,
                getContext());
    }
}
