/*
 * Declares the operations a PDF backend must offer: a bitmap array for an attachment at a target
 * size, one page rendered with zoom and offsets, saving page information, producing and deleting a
 * share file, and a cleanup hook.
 */
package com.elrinix.musicstand.pdf.converters;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;

import java.io.File;

public interface PDFConverter {

    Bitmap[] convertPdfToThumbnails(String attachmentId, int desiredWidth, int desiredHeight, Context context);

    Bitmap convertPdfPageToBitmap(String attachmentId, String filePath, int page, float zoomLevel, float offsetX, float offsetY, int desiredWidth, int desiredHeight, boolean savePageData, Context context, AttachmentPage attachmentPage);

    void savePdfPageInformation(String attachmentId, Context context);

    void deleteSharedPdf(Context context);

    void cleanup();

    File renderPdfToShare(String attachmentId, Context context);

}
