/*
 * Reports the total PDF cache size computed by PDFUtils. It registers its observer on the
 * downloaded-attachments URI, the same URI that CachedPdfFilesLoader watches.
 */
package com.elrinix.musicstand.settings.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;

public class PdfFileCacheSizeLoader extends AsyncTaskLoaderBase<Long> {
    public PdfFileCacheSizeLoader(Context context) {
        super(context);
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED, true, observer);
    }

    @Override
    protected void releaseResources(Long data) {

    }

    @Override
    public Long loadInBackground() {
        return PDFUtils.getInstance().getPdfFileCacheSize(getContext());
    }
}
