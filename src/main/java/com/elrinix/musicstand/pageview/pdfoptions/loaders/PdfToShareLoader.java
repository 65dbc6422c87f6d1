/*
 * Produces a File for sharing one PDF attachment by handing the attachment id and context to
 * PDFUtils.renderPdfToShare in the background. It watches no content and releases nothing.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

import java.io.File;

public class PdfToShareLoader extends AsyncTaskLoaderBase<File> {

    private String attachmentId;

    public PdfToShareLoader(Context context, String attachmentId) {
        super(context);
        this.attachmentId = attachmentId;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
    }

    @Override
    protected void releaseResources(File data) {
    }

    @Override
    public File loadInBackground() {
        return PDFUtils.getInstance().renderPdfToShare(attachmentId, getContext());
    }
}
