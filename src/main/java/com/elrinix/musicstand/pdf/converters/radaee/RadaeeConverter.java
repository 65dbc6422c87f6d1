/*
 * Renders PDF attachments to bitmaps with the Radaee library and records page data for them.
 * Opened documents are kept in a ten-entry LRU cache keyed by file path and filled through
 * getPdfDocument. Each document is synchronized on both while renderPage draws from it and while
 * close shuts it, so closing an evicted document waits for any render already using it.
 * Thumbnails, single zoomed pages and share output all go through renderPage, which fits the page
 * into the requested box, applies zoom and offsets, and may persist the resulting geometry.
 * renderPdfToShare rasterizes pages, overlays annotations and writes a new PDF under a lock shared
 * by all instances.
 */
package com.elrinix.musicstand.pdf.converters.radaee;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.util.Log;

import androidx.collection.LruCache;

import com.elrinix.musicstand.annotations.AnnotationUtils;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.pdf.converters.PDFConverter;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPage;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadaeeConverter implements PDFConverter {

    private static final String TAG = RadaeeConverter.class.getSimpleName();

    /**
     * Only used to build the bitmap filenames recorded by savePdfPageInformation; nothing in this
     * class writes image files.
     */
    private String bitmapFileExtension = ".jpg";

    private PdfDocumentLruCache pdfDocs;

    /**
     * Created from factory singletons in the constructor; the first records per-page file info,
     * the second records rendered page geometry.
     */
    private PdfAttachmentPagesDataHelper pdfAttachmentPagesDataHelper;
    private AttachmentPagesDataHelper attachmentPagesDataHelper;

    /**
     * Used only by renderPdfToShare, to read the page order and the ids needed for the annotation
     * lookup.
     */
    private AttachmentsDataHelper attachmentsDataHelper;

    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;

    /**
     * sizeOf is not overridden, so the limit counts entries rather than bytes and at most ten
     * documents stay cached. Every removal, whether eviction, replacement by put or evictAll from
     * cleanup, hands the old document to close.
     */
    private class PdfDocumentLruCache extends LruCache<String, Document> {

        public PdfDocumentLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Document oldValue, Document newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            close(oldValue, null);
        }
    }

    /**
     * Runs the document's a() under that document's monitor, so it waits for a renderPage holding
     * the same document; either argument may be null and is then skipped.
     */
    private void close(Document pdfDocument, Bitmap bitmap) {
        if (pdfDocument != null) {
            // Synchronize on the document while using it
            synchronized (pdfDocument) {
                pdfDocument.a();
            }
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public RadaeeConverter(Context context) {
        pdfDocs = new PdfDocumentLruCache(10);
        pdfAttachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance().createPdfAttachmentPagesDataHelper();
        attachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance().createAttachmentPagesDataHelper();

        attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
        attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
        // Initialize Radaee
        Global.a(context);
    }

    /**
     * Renders every page with zero-based indexes at zoom 1, with no offset and savePageData true,
     * so each bitmap is the page fitted inside desiredWidth by desiredHeight and nothing is
     * written to the database. Returns null when the document cannot be opened, pageCount is zero,
     * or an exception occurs before the array exists. An exception inside the loop leaves the
     * later slots null, and a page renderPage cannot produce is also null.
     */
    @Override
    public Bitmap[] convertPdfToThumbnails(String attachmentId, int desiredWidth, int desiredHeight, Context context) {
        Bitmap[] bitmaps = null;
        Document pdfDocument = null;
        try {
            // Same directory and filename scheme as savePdfPageInformation, so both reach the same
            // file; here the document stays cached after the call instead of being closed.
            String path = PDFUtils.getInstance().getAttachmentStorageDir(context).getAbsolutePath() + File.separator + PDFUtils.getInstance().generateFilenameForAttachment(attachmentId);
            pdfDocument = getPdfDocument(path);
            if (pdfDocument != null) {
                int pageCount = pdfDocument.c();
                if (pageCount != 0) {
                    bitmaps = new Bitmap[pageCount];
                    for (int i = 0; i < pageCount; i++) {
                        bitmaps[i] = renderPage(attachmentId, pdfDocument, i, 1, 0, 0, desiredWidth, desiredHeight, true, context, null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing PDF conversion...skipping " + attachmentId);
        }
        return bitmaps;
    }

    /**
     * pageNumber is one-based and is shifted to renderPage's zero-based index, so page 1 renders
     * index 0. A null filePath, a document that cannot be opened or any exception all yield null,
     * and exceptions are only logged. The document comes from the cache and stays open.
     */
    @Override
    public Bitmap convertPdfPageToBitmap(String attachmentId, String filePath, int pageNumber,
                                         float zoomLevel, float offsetX, float offsetY, int desiredWidth,
                                         int desiredHeight, boolean savePageData, Context context, AttachmentPage attachmentPage) {
        Bitmap bitmap = null;
        try {
            if (filePath != null) {
                Document pdfDocument = getPdfDocument(filePath);
                if (pdfDocument != null) {
                    bitmap = renderPage(attachmentId, pdfDocument, pageNumber - 1, zoomLevel, offsetX, offsetY, desiredWidth, desiredHeight, savePageData, context, attachmentPage);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing PDF conversion...skipping "+filePath+" page "+ pageNumber);
        }
        return bitmap;
    }

    /**
     * Opens the file through open rather than the cache and closes it in the finally block, so
     * this pass leaves the cache untouched. For each page it records a one-based page number, a
     * filename such as abc_1.jpg for attachment abc at index 0, and isLandscape, then saves the
     * whole list in one call. An exception before that call means no page is saved.
     */
    @Override
    public void savePdfPageInformation(String attachmentId, Context context) {
        Document pdfDocument = null;
        try {
            File pdfFile = new File(PDFUtils.getInstance().getAttachmentStorageDir(context), PDFUtils.getInstance().generateFilenameForAttachment(attachmentId));
            pdfDocument = open(pdfFile.getAbsolutePath());
            if (pdfDocument != null) {
                int pageCount = pdfDocument.c();
                if (pageCount != 0) {
                    // get page information, save to DB
                    List<PdfAttachmentPage> pdfAttachmentPages = new ArrayList<>();
                    for (int i = 0; i < pageCount; i++) {
                        // True only when e(i) is strictly greater than d(i); equal values give
                        // false.
                        boolean isLandscape = pdfDocument.e(i) > pdfDocument.d(i) ? true : false;
                        PdfAttachmentPage attachmentPage = new PdfAttachmentPage();
                        attachmentPage.setAttachmentId(attachmentId);
                        attachmentPage.setPage(i + 1);
                        attachmentPage.setBitmapFilename(attachmentId + "_" + (i + 1) + bitmapFileExtension);
                        attachmentPage.setLandscape(isLandscape);
                        pdfAttachmentPages.add(attachmentPage);
                    }
                    pdfAttachmentPagesDataHelper.savePdfAttachmentPages(pdfAttachmentPages, attachmentId, context);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error saving PDF page information...skipping " + attachmentId);
        } finally {
            close(pdfDocument, null);
        }
    }

    /**
     * Removes the file that renderPdfToShare writes; the result of delete is ignored, so a missing
     * file is not treated as an error.
     */
    @Override
    public void deleteSharedPdf(Context context) {
        File sharePdfFile = new File(getSharedPdfStorageDir(context), "ms_shared.pdf");
        sharePdfFile.delete();
    }

    /**
     * Sends every cached document through entryRemoved and so to close; later calls reopen
     * documents on demand through getPdfDocument.
     */
    @Override
    public void cleanup() {
        pdfDocs.evictAll();
    }

    /**
     * Static, so share rendering is serialized across all converter instances, which all write the
     * same ms_shared.pdf.
     */
    private static final Object renderPdfToShareLock = new Object();

    /**
     * Builds a PDF of rasterized, annotated pages in the attachment's page order; PdfDocument
     * needs API 19. Returns null when the source cannot be opened, a page cannot be rendered or
     * writing fails, otherwise the share file.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public File renderPdfToShare(String attachmentId, Context context) {
        String path = "";
        Document pdfDocument;
        File sharePdfFile = null;
        synchronized (renderPdfToShareLock) {
            try {
                path = PDFUtils.getInstance().getAttachmentStorageDir(context) + "/" + PDFUtils.getInstance().generateFilenameForAttachment(attachmentId);
            } catch (Exception e) {
                Log.e(TAG, "renderPdfToShare(): bad file path");
            }
            pdfDocument = getPdfDocument(path);
            if (pdfDocument != null) {
                PdfDocument document = new PdfDocument();
                sharePdfFile = new File(getSharedPdfStorageDir(context), "ms_shared.pdf");
                // Deleting first means a run that fails before writing leaves no earlier share
                // file behind.
                sharePdfFile.delete();
                Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, context);
                List<String> pagesToCombine = new ArrayList<>();

                // Page order example: "3,1,2" gives pages 3, 1 and 2 in that order, and "1,,2"
                // gives 1, 1 and 2 because empty tokens fall back to page 1 below. With no order,
                // pages run from 1 up to c().
                if (attachment.getCommaSeparatedPageOrder() != null &&
                        !attachment.getCommaSeparatedPageOrder().equals("")) {
                    pagesToCombine = new ArrayList<>(Arrays.asList(attachment.getCommaSeparatedPageOrder().split(",")));
                } else {
                    for (int i = 1; i <= pdfDocument.c(); i++) {
                        pagesToCombine.add(String.valueOf(i));
                    }
                }
                Rect pageRect = new Rect(0, 0, 0, 0);
                Paint paint = new Paint();
                // Looked up by the annotation attachment id when present, else by the attachment's
                // own id, together with the annotation user id. The same object is applied to
                // every page.
                AttachmentAnnotation attachmentAnnotation = attachmentAnnotationsDataHelper
                        .getAttachmentAnnotation((attachment.getAnnotationAttachmentId() != null ?
                                        attachment.getAnnotationAttachmentId() : attachment.getId()),
                                attachment.getAnnotationUserId(), true, context);
                try {
                    for (String pageToAdd : pagesToCombine) {
                        // A non-numeric token makes Integer.valueOf throw, and the outer catch
                        // turns that into a null result.
                        int page = pageToAdd.equals("") ? 1 : Integer.valueOf(pageToAdd);
                        int pdfPageIndex = page - 1;
                        // We scale up to a decent image resolution
                        int width = Math.round(pdfDocument.e(pdfPageIndex) * 2f);
                        int height = Math.round(pdfDocument.d(pdfPageIndex) * 2f);
                        // If e and d give 612 and 792 for this index, width and height become 1224
                        // and 1584, and the output page uses that same size.
                        pageRect.set(0, 0, width, height);
                        // savePageData is true on this path, so the bitmap is fitted into width by
                        // height, no page geometry is saved, and annotations are then drawn onto
                        // it.
                        Bitmap pageBitmap = getPdfBitmap(path, page, attachmentId, width, height, attachmentAnnotation, context);
                        if (pageBitmap == null) {
                            // Returning here still runs the finally below, so the PdfDocument is
                            // closed and null is returned instead of the file.
                            return null;
                        }
                        // The page's own number is used, so reordered or repeated pages keep their
                        // source numbers.
                        PdfDocument.PageInfo.Builder pageInfoBuilder = new PdfDocument.PageInfo.Builder(width, height, page);
                        pageInfoBuilder.setContentRect(pageRect);
                        PdfDocument.Page pdfPage = document.startPage(pageInfoBuilder.create());
                        // Source and destination are both pageRect, so no scaling is requested.
                        pdfPage.getCanvas().drawBitmap(pageBitmap, pageRect, pageRect, paint);
                        // PdfDocument requires each page to be finished before the next startPage
                        // call.
                        document.finishPage(pdfPage);
                    }
                    // Write failures are logged and null is returned; the document is still closed
                    // below.
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(sharePdfFile);
                        document.writeTo(outputStream);
                    } catch (Exception e) {
                        Log.e(TAG, "renderPdfToShare(): unable to write to file");
                        sharePdfFile = null;
                    } finally {
                        // A failure while closing the stream is swallowed and does not clear
                        // sharePdfFile.
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "renderPdfToShare(): unable to render pages");
                    // Exceptions from page lookup, rendering or annotation drawing land here, and
                    // the method then returns null.
                    sharePdfFile = null;
                } finally {
                    document.close();
                }
            }
        }
        return sharePdfFile;
    }

    /**
     * Renders one page, numbered from 1, fitted into width by height without saving geometry.
     * Non-text annotations are drawn first and text annotations after them, both onto the same
     * bitmap. Returns null only when rendering produced no bitmap.
     */
    private Bitmap getPdfBitmap(String path, int page, String attachmentId, int width, int height,
                         AttachmentAnnotation attachmentAnnotation, Context context) {
        // The path matches the one renderPdfToShare used, so the cached document is reused instead
        // of being opened again.
        Bitmap bitmap = convertPdfPageToBitmap(attachmentId, path, page, 1, 0, 0, width, height, true, context, null);
        if (bitmap == null) {
            return null;
        }
        AnnotationUtils.getInstance().renderNonTextAnnotations(attachmentAnnotation, bitmap, null, page, null);
        AnnotationUtils.getInstance().renderTextAnnotations(attachmentAnnotation, bitmap, page, context, null);
        return bitmap;
    }

    /**
     * Holds the cache's lock across lookup and open, so two callers cannot both open the same
     * path. Each get also marks the entry as most recently used. A file that fails to open is not
     * cached, so every later call tries again.
     */
    private Document getPdfDocument(String path) {
        Document pdfDocument = null;
        // Reuse an already opened document for the same path
        synchronized (pdfDocs) {
            if (pdfDocs.get(path) == null) {
                pdfDocument = open(path);
                if (pdfDocument != null) {
                    pdfDocs.put(path, pdfDocument);
                }
            } else {
                pdfDocument = pdfDocs.get(path);
            }
        }
        return pdfDocument;
    }

    /**
     * Synchronized on the converter instance; returns the app's external cache directory, where
     * the share file lives.
     */
    private synchronized File getSharedPdfStorageDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * index is zero-based. Under the document's lock it checks f() and fetches b(index), and
     * returns null if either fails. Page geometry is saved only when savePageData is false.
     */
    private Bitmap renderPage(String attachmentId, Document pdfDocument, int index,
                              float zoomLevel, float offsetX, float offsetY, int desiredWidth,
                              int desiredHeight, boolean savePageData, Context context, AttachmentPage attachmentPage) {
        Bitmap bitmap = null;
        if (pdfDocument != null) {
            // Synchronize on the document while using it
            synchronized (pdfDocument) {
                if (pdfDocument.f()) {
                    Page page = pdfDocument.b(index);
                    if (page != null) {
                        int pageWidth = Math.round(pdfDocument.e(index));
                        int pageHeight = Math.round(pdfDocument.d(index));
                        float widthRatio = desiredWidth / (float) pageWidth;
                        float heightRatio = desiredHeight / (float) pageHeight;
                        // Taking the smaller ratio makes the page fit the box. Example: pageWidth
                        // 612 and pageHeight 792 with a 1000 by 1000 request give ratios 1.634 and
                        // 1.263, so ratio is 1.263 and the page fills the height.
                        float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
                        float convertedOffsetX = 0;
                        float convertedOffsetY = 0;
                        // Zoom path: sizes are the fitted size times zoomLevel, and ratio includes
                        // zoomLevel from here on. On an axis larger than the request, the bitmap
                        // keeps the requested size and the offset is converted against the zoomed
                        // size; otherwise the bitmap shrinks to the zoomed size and that offset
                        // stays zero. Example above at zoom 2: 1545 by 2000 both exceed 1000,
                        // giving a 1000 by 1000 window. At zoom 1, width becomes 773 and height
                        // stays 1000, because 1000 is not greater than 1000.
                        if (!savePageData) {
                            int zoomedWidth = Math.round(pageWidth * ratio * zoomLevel);
                            int zoomedHeight = Math.round(pageHeight * ratio * zoomLevel);
                            ratio *= zoomLevel;
                            if (zoomedWidth > desiredWidth) {
                                convertedOffsetX = PDFUtils.getInstance().convertOffset(offsetX, zoomedWidth);
                            } else {
                                desiredWidth = zoomedWidth;
                            }
                            if (zoomedHeight > desiredHeight) {
                                convertedOffsetY = PDFUtils.getInstance().convertOffset(offsetY, zoomedHeight);
                            } else {
                                desiredHeight = zoomedHeight;
                            }
                            // With no caller page object, geometry is saved with a false flag on
                            // every render. With one, its fields are filled in for the caller and
                            // saved with a true flag only when isFromZoom is set. Stored page
                            // numbers are one-based.
                            if (attachmentPage == null) {
                                attachmentPagesDataHelper.saveAttachmentPage(attachmentId, index + 1, desiredWidth, desiredHeight,
                                        zoomedWidth, zoomedHeight, convertedOffsetX, convertedOffsetY, false, context);
                            } else {
                                attachmentPage.setAttachmentId(attachmentId);
                                attachmentPage.setPage(index + 1);
                                attachmentPage.setWidth(desiredWidth);
                                attachmentPage.setHeight(desiredHeight);
                                attachmentPage.setZoomedWidth(zoomedWidth);
                                attachmentPage.setZoomedHeight(zoomedHeight);
                                attachmentPage.setOffsetX(convertedOffsetX);
                                attachmentPage.setOffsetY(convertedOffsetY);
                                if (attachmentPage.isFromZoom()) {
                                    attachmentPagesDataHelper.saveAttachmentPage(attachmentId, index + 1, desiredWidth, desiredHeight,
                                            zoomedWidth, zoomedHeight, convertedOffsetX, convertedOffsetY, true, context);
                                }
                            }
                        } else {
                            // Save or thumbnail path: the bitmap is exactly the fitted page size,
                            // 773 by 1000 in the example, and zoomLevel and offsets are ignored.
                            desiredWidth = Math.round(pageWidth * ratio);
                            desiredHeight = Math.round(pageHeight * ratio);
                        }
                            bitmap = getBitmap(desiredWidth, desiredHeight);
                            // A new bitmap starts fully transparent, so the white fill gives the
                            // page an opaque background before page.b runs.
                            bitmap.eraseColor(Color.WHITE);
                            // We scale y by -1 and translate because PDF coordinates are flipped
                            com.radaee.pdf.Matrix matrix = new com.radaee.pdf.Matrix(ratio, -ratio, -convertedOffsetX, pdfDocument.d(index) * ratio - convertedOffsetY);
                            // The finally runs a() on both matrix and page even when b throws,
                            // while the document lock is still held.
                            try {
                                page.b(bitmap, matrix);
                            } finally {
                                matrix.a();
                                page.a();
                            }

                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Creates a fresh document on each call. Return code 0 hands it back; -1 is logged as password
     * protected; any other code returns null without a log entry, after a() runs on the document.
     * Cached documents are later passed to close by the cache, and savePdfPageInformation closes
     * its own.
     */
    private Document open(String path) {
        Document pdfDocument = new Document();
        int retcode = pdfDocument.g(path, null);
        if (retcode == 0) {
            return pdfDocument;
        } else if (retcode == -1) {
            Log.w(TAG, "PDF file is password encrypted!");
        }
        pdfDocument.a();
        return null;
    }

    /**
     * ARGB_8888 uses four bytes per pixel, so a 1000 by 1000 page needs about 4 MB.
     */
    private Bitmap getBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
