/*
 * Downloads plan PDF attachments into an app-specific external folder, turns their stored page
 * records into per-page rendering descriptors, and renders pages to bitmaps with annotations drawn
 * on top. assemblePdfBitmaps filters the plan items down to selected PDF attachments, then
 * addPdfAttachmentPages appends one PdfRenderingInformationHolder per page while the caller's maps
 * are filled with global page indexes. Each render, share, delete-share and page-info call first
 * goes through createPDFConverter, which creates one converter under a lock and keeps it for the
 * singleton's lifetime. The asynchronous path queues a PdfRenderingWorkerTask that blocks on the
 * pause lock while work is paused and then calls the synchronous renderer. downloadPdfAttachment
 * resolves the URL, decides from the local file's age whether to fetch again, and reports progress
 * and outcome through the caller's status interface.
 */
package com.elrinix.musicstand.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.musicstand.annotations.AnnotationUtils;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.pdf.converters.PDFConverter;
import com.elrinix.musicstand.pdf.converters.radaee.RadaeeConverter;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPage;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverride;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.services.AsyncTask;
import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentStatusInterface;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.utils.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

public class PDFUtils {
    /**
     * Log tag for every message this class writes.
     */
    private String TAG = PDFUtils.class.getSimpleName();

    /**
     * When true, finished worker tasks drop their bitmap in onPostExecute instead of handing it to
     * the listener.
     */
    private boolean mExitTasksEarly = false;
    /**
     * While true, worker tasks wait on mPauseWorkLock in doInBackground before rendering; a waiter
     * needs a notifyAll on that same lock to recheck the flag.
     */
    private boolean mPauseWork = false;
    /**
     * Monitor shared by the pause wait loop and onCancelled; both must synchronize on this exact
     * object for wait and notifyAll to work.
     */
    private final Object mPauseWorkLock = new Object();

    /**
     * Created lazily by createPDFConverter and then shared by every render, share, delete-share
     * and page-info call; it stays null until the first such call, which is why cleanupConverter
     * checks for null.
     */
    private PDFConverter converter;

    /**
     * Dedicated lock for the lazy creation, so callers that reach createPDFConverter at the same
     * time create at most one converter.
     */
    private final Object converterInitializationLock = new Object();

    /**
     * The data helpers and API objects are taken from their factories once, when the singleton is
     * built, and are reused for the rest of the process.
     */
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private PdfAttachmentPagesDataHelper pdfAttachmentPagesDataHelper =
            MusicStandDataHelperFactory.getInstance().createPdfAttachmentPagesDataHelper();
    private AttachmentPagesDataHelper attachmentPagesDataHelper =
            MusicStandDataHelperFactory.getInstance().createAttachmentPagesDataHelper();

    private ApiClient apiClient = ApiFactory.getInstance().createApiClient();

    private AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    private final Object imageFileInformationLock = new Object();

    /**
     * Appends one holder per page of the attachment to the given list and returns how many were
     * appended; assemblePdfBitmaps uses that count to number pages globally. A non-empty
     * comma-separated page order decides which stored pages are used and in what order, for
     * example "3,1,2" gives pages 3, 1, 2. Without such an order, every stored page is used in the
     * order the helper returns them.
     */
    private int addPdfAttachmentPages(List<PdfRenderingInformationHolder> pdfRenderingInformationHolders,
                                  String storageDirectoryPath,
                                  Attachment attachment,
                                  String nextItemTitle,
                                  String keyName,
                                  Context context) {
        int countPages = 0;

        AttachmentAnnotation attachmentAnnotation = null;
        // The annotation is read once per attachment, keyed by the annotation attachment id when
        // one is set and otherwise by the attachment's own id. Its updatedAt goes into every
        // holder, so an edited annotation makes areRenderingContentsTheSame report a change.
        attachmentAnnotation = attachmentAnnotationsDataHelper.getAttachmentAnnotation(
                attachment.getAnnotationAttachmentId() != null? attachment.getAnnotationAttachmentId() : attachment.getId(),
                attachment.getAnnotationUserId(),
                false,
                context);

        try {
            // The filename is built before any page is added, so an encoding failure returns 0
            // with the list unchanged. Each holder receives the full path, directory plus
            // separator plus this name.
            String filename = getInstance().generateFilenameForAttachment(attachment.getId());

            if (attachment.getCommaSeparatedPageOrder() != null &&
                    !attachment.getCommaSeparatedPageOrder().equals("")) {
                // With returnDelims false, StringTokenizer skips empty tokens, so "1,,2" yields 1
                // and 2. Tokens are not trimmed, and Integer.parseInt throws NumberFormatException
                // for " 2" or any non-integer token; that exception propagates to the caller.
                StringTokenizer st = new StringTokenizer(attachment.getCommaSeparatedPageOrder(), ",", false);
                // An order made only of commas, such as ",", is non-empty but yields no tokens. It
                // adds no pages and does not fall back to the full page list in the else branch.
                if (st.countTokens() != 0) {
                    while (st.hasMoreTokens()) {
                        String pageNum = st.nextToken();

                        PdfAttachmentPage pdfAttachmentPage = null;
                        pdfAttachmentPage =
                                pdfAttachmentPagesDataHelper.getPdfAttachmentPage(
                                        attachment.getId(), Integer.parseInt(pageNum), context);
                        // A page number with no stored record is skipped and not counted, so the
                        // return value can be smaller than the number of tokens.
                        if (pdfAttachmentPage != null) {
                            // The holder's page is the stored record's page number. The factory
                            // sets zoom 1 and offsets 0, and setupCustomZoom later applies any
                            // saved zoom for the display's aspect ratio.
                            PdfRenderingInformationHolder pdfRenderingInformationHolder =
                                    PdfRenderingInformationHolder.createPdRenderingInformation(
                                            storageDirectoryPath + File.separator + filename,
                                            pdfAttachmentPage.getPage(),
                                            attachment.getId(),
                                            attachment.getAnnotationAttachmentId(),
                                            attachment.getAnnotationUserId(),
                                            attachment.getZooms(),
                                            pdfAttachmentPage.isLandscape(),
                                            attachment.getParentId(),
                                            nextItemTitle,
                                            attachmentAnnotation != null?
                                                    attachmentAnnotation.getUpdatedAt() : null,
                                            attachment.getDownloadedAt(),
                                            keyName);
                            pdfRenderingInformationHolders.add(pdfRenderingInformationHolder);
                            countPages++;
                        }
                    }
                }
            } else {
                // No explicit order was given, so every stored page record for the attachment is
                // used, in the order the helper returns them.
                List<PdfAttachmentPage> pdfAttachmentPages =
                        pdfAttachmentPagesDataHelper.getPdfAttachmentPages(attachment.getId(), context);
                if (pdfAttachmentPages.size() != 0) {
                    for (PdfAttachmentPage pdfAttachmentPage : pdfAttachmentPages) {
                        PdfRenderingInformationHolder pdfRenderingInformationHolder =
                                PdfRenderingInformationHolder.createPdRenderingInformation(
                                        storageDirectoryPath + File.separator + filename,
                                        pdfAttachmentPage.getPage(),
                                        attachment.getId(),
                                        attachment.getAnnotationAttachmentId(),
                                        attachment.getAnnotationUserId(),
                                        attachment.getZooms(),
                                        pdfAttachmentPage.isLandscape(),
                                        attachment.getParentId(),
                                        nextItemTitle,
                                        attachmentAnnotation != null?
                                                attachmentAnnotation.getUpdatedAt() : null,
                                        attachment.getDownloadedAt(),
                                        keyName);
                        pdfRenderingInformationHolders.add(pdfRenderingInformationHolder);
                        countPages++;
                    }
                }
            }
        } catch (UnsupportedEncodingException uee) {
            // Reached only from generateFilenameForAttachment, before any page has been added, so
            // 0 is returned.
            Log.w(TAG, "Unable to encode attachmentId " + attachment.getId() + "...skipping attachment!");
        }

        return countPages;
    }


    /**
     * Static accessors that take the instance explicitly; the inner worker task reads the flags
     * and the lock through them, always passing PDFUtils.this.
     */
    static boolean isExitTasksEarly(PDFUtils pdfUtils) {
        return pdfUtils.mExitTasksEarly;
    }

    static boolean isPauseWork(PDFUtils pdfUtils) {
        return pdfUtils.mPauseWork;
    }

    static Object getPauseWorkLock(PDFUtils pdfUtils) {
        return pdfUtils.mPauseWorkLock;
    }


    /**
     * A one-shot rendering job. It captures every render argument at construction, expects the
     * Context as params[0] (convertPdfPageToBitmapAsynch passes it as the only param), renders
     * through the synchronous convertPdfPageToBitmap, and hands a non-null result to the listener.
     * As an inner class it holds a reference to the PDFUtils singleton.
     */
    private class PdfRenderingWorkerTask extends AsyncTask<Object, Void, Bitmap> {

        private String pdfFile;
        private int pdfPage;
        private int attachmentPage;
        private float zoom;
        private float offsetX;
        private float offsetY;
        private int width;
        private int height;
        private boolean thumbnail;
        private boolean showAnnotations;
        private boolean showTextAnnotations;
        private boolean showNonTextAnnotations;
        private String attachmentId;
        private String annotationAttachmentId;
        private int annotationUserId;
        private AttachmentAnnotation attachmentAnnotation;

        /**
         * May be null; in that case the rendered bitmap is simply dropped in onPostExecute.
         */
        private PdfRenderingCompleteListener renderingCompleteListener;

        private AttachmentPage attachmentPageInfo;

        public PdfRenderingWorkerTask(String pdfFile, int pdfPage, int attachmentPage,
                                      float zoom, float offsetX, float offsetY,
                                      String attachmentId,
                                      String annotationAttachmentId,
                                      int annotationUserId,
                                      int width, int height,
                                      AttachmentAnnotation attachmentAnnotation,
                                      boolean showAnnotations,
                                      boolean showNonTextAnnotations,
                                      boolean showTextAnnotations,
                                      boolean thumbnail,
                                      AttachmentPage attachmentPageInfo,
                                      PdfRenderingCompleteListener renderingCompleteListener) {
            this.pdfFile = pdfFile;
            this.pdfPage = pdfPage;
            this.attachmentPage = attachmentPage;
            this.zoom = zoom;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.attachmentId = attachmentId;
            this.annotationAttachmentId = annotationAttachmentId;
            this.annotationUserId = annotationUserId;
            this.width = width;
            this.height = height;
            this.attachmentAnnotation = attachmentAnnotation;
            this.showAnnotations = showAnnotations;
            this.showNonTextAnnotations = showNonTextAnnotations;
            this.showTextAnnotations = showTextAnnotations;
            this.thumbnail = thumbnail;
            this.attachmentPageInfo = attachmentPageInfo;

            this.renderingCompleteListener = renderingCompleteListener;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The flag is checked while holding the lock, so a notifyAll on the same lock cannot
            // be lost between the check and the wait. The loop ends once pausing is turned off or
            // the task is cancelled. An InterruptedException is swallowed, which sends control
            // back to the condition check.
            synchronized (getPauseWorkLock(PDFUtils.this)) {
                while (isPauseWork(PDFUtils.this) && !isCancelled()) {
                    try {
                        getPauseWorkLock(PDFUtils.this).wait();
                    } catch (InterruptedException e) {}
                }
            }

            // executeOnExecutor is called with the Context as its only argument, so params[0] is
            // always that Context.
            Context context = (Context) params[0];

            return convertPdfPageToBitmap(
                    pdfFile,
                    pdfPage,
                    attachmentPage,
                    zoom,
                    offsetX,
                    offsetY,
                    attachmentId,
                    annotationAttachmentId,
                    annotationUserId,
                    width,
                    height,
                    attachmentAnnotation,
                    showAnnotations,
                    showNonTextAnnotations,
                    showTextAnnotations,
                    thumbnail,
                    context,
                    attachmentPageInfo
            );
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is discarded if the task was cancelled or the exit-early flag is set, so
            // the listener is not called for stale work.
            if (isCancelled() || isExitTasksEarly(PDFUtils.this)) {
                bitmap = null;
            }

            if (bitmap != null) {
                    if (renderingCompleteListener != null) {
                        renderingCompleteListener.onPdfRenderingComplete(bitmap);
                    }
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Wakes every thread waiting on the pause lock so it rechecks its loop condition;
            // notifyAll is legal here only because the lock is held.
            super.onCancelled(bitmap);
            synchronized (getPauseWorkLock(PDFUtils.this)) {
                getPauseWorkLock(PDFUtils.this).notifyAll();
            }
        }
    }

    /**
     * Shared body of the presentation and zoom renderers. The caller supplies the AttachmentPage
     * that is passed to the converter and to the annotation calls. When showAnnotations is set,
     * the annotation is loaded again here rather than passed in, and both non-text and text
     * annotations are always drawn; there are no separate flags as in convertPdfPageToBitmap.
     */
    private Bitmap convertPdfPageToBitmapWithProvidedAttachmentPage(
            String pdfFile,
            int pdfPage,
            int attachmentPage,
            float zoom,
            float offsetX,
            float offsetY,
            String attachmentId,
            String annotationAttachmentId,
            int annotationUserId,
            int width,
            int height,
            boolean showAnnotations,
            boolean thumbnail,
            AttachmentPage attachmentPageInfo,
            Context context) {
        // Makes sure the converter exists before the field is read on the next line.
        createPDFConverter(context);

        Bitmap bitmap = converter.convertPdfPageToBitmap(attachmentId,
                pdfFile,
                pdfPage,
                zoom,
                offsetX,
                offsetY,
                width, height, thumbnail,
                context,
                attachmentPageInfo);
        if (showAnnotations) {
            AttachmentAnnotation attachmentAnnotation =
                    attachmentAnnotationsDataHelper.getAttachmentAnnotation(
                            annotationAttachmentId != null? annotationAttachmentId : attachmentId,
                            annotationUserId,
                            true,
                            context);
            // Non-text annotations are drawn first and text annotations after, so text ends up on
            // top of shapes in the same bitmap.
            AnnotationUtils.getInstance().renderNonTextAnnotations(
                    attachmentAnnotation,
                    bitmap,
                    null,
                    attachmentPage,
                    attachmentPageInfo);
            AnnotationUtils.getInstance().renderTextAnnotations(
                    attachmentAnnotation,
                    bitmap,
                    attachmentPage,
                    context,
                    attachmentPageInfo);
        }

        return bitmap;
    }

    /**
     * Lazily creates the single RadaeeConverter. The null check runs under
     * converterInitializationLock, so only the first caller builds it and later callers keep the
     * same instance.
     */
    private void createPDFConverter(Context context) {
        synchronized (converterInitializationLock) {
            if (converter == null) {
                converter = new RadaeeConverter(context);
            }
        }
    }

    /**
     * Fetches the attachment's converted URL into a temporary file and then moves it over the
     * final file. When no network is available nothing is fetched, and the result depends only on
     * whether a file already exists. The status interface is first set to progress 0, downloading,
     * and neither downloaded nor failed; the caller clears the downloading flag. Errors while
     * streaming are logged and rethrown after the streams are closed.
     */
    private boolean doPdfGet(Context context,
                             Attachment attachment,
                             AttachmentStatusInterface attachmentStatusInterface)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        File ret = null;
        File tmpRet = null;

        boolean downloadSuccess = true;

        // The final and temporary files sit in the same directory and differ only by the "_tmp"
        // suffix, so renameTo moves within one directory.
        ret = new File(getAttachmentStorageDir(context),
                generateFilenameForAttachment(attachment.getId()));
        tmpRet = new File(getAttachmentStorageDir(context),
                generateTempFilenameForAttachment(attachment.getId()));

        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            attachmentStatusInterface.setDownloadProgress(context, attachment.getId(), 0);
            attachmentStatusInterface.setDownloadingStatus(context, attachment.getId(), true);
            attachmentStatusInterface.setDownloadedAndDownloadFailed(context, attachment.getId(), false,false);

            try {
                // Removes a temporary file left by an earlier failed attempt before writing a new
                // one.
                tmpRet.delete();
                in = new BufferedInputStream(apiClient.doGetStreamForAttachment(context,
                        attachment.getConvertedUrl()), 8192);
                // The file is copied in 8192-byte chunks through buffered streams; read returns -1
                // at end of stream, which ends the loop.
                out = new BufferedOutputStream(new FileOutputStream(tmpRet), 8192);
                byte[] buffer = new byte[8192];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The existing final file is deleted only after the whole response has been read,
                // so an error during streaming leaves any earlier copy in place within this
                // method.
                ret.delete();
                tmpRet.renameTo(ret);
            } catch (Exception e) {
                Log.e(TAG, "Error downloading PDF file for attachment " + attachment.getId());
                // Rethrown after logging so downloadPdfAttachment treats the download as failed;
                // the finally block still removes the temporary file and closes both streams.
                throw e;
            } finally {
                // Runs in every case. After a successful rename the temporary path no longer
                // exists, so the delete does nothing.
                tmpRet.delete();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe) {
                        Log.e(TAG, "Error closing output stream: " + ioe);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                        Log.e(TAG, "Error closing input stream: " + ioe);
                    }
                }
            }
        }
        // Check to make sure the file was actually created
        if (!ret.exists()) {
            Log.e(TAG, "File for attachment "+attachment.getId()+" does not exist!");
            // This also covers the offline case where no file had been downloaded before.
            downloadSuccess = false;
            attachmentStatusInterface.setDownloadProgress(context, attachment.getId(), 0);
        } else { // file exists
            // Also reached offline when an earlier file is still present, so a kept local copy is
            // reported as 100 percent and counts as success.
            attachmentStatusInterface.setDownloadProgress(context, attachment.getId(), 100);
        }

        return downloadSuccess;
    }

    /**
     * Same encoding as generateFilenameForAttachment with a "_tmp" suffix, so each attachment has
     * its own temporary file.
     */
    private String generateTempFilenameForAttachment(String attachmentId)
            throws UnsupportedEncodingException {
        return "ms_" + URLEncoder.encode(attachmentId, "UTF-8") + "_tmp.pdf";
    }

    /**
     * @param itemTitles
     *  Title of NEXT item
     * @param itemKeys
     *  Key name for SELECTED attachment for this item
     */
    private List<Attachment> getAttachments(List<PlanItem> planItems, List<String> itemTitles, List<String> itemKeys) {
        int i = 0;

        List<Attachment> ret = new ArrayList<Attachment>();
        for (PlanItem planItem : planItems) {
            if (planItem.getSelectedAttachment() != null) {
                Attachment attachment = planItem.getSelectedAttachment();

                if (attachment.isPdf() && !TextUtils.isEmpty(planItem.getMusicStandAttachmentId()) &&
                        TextUtils.equals(planItem.getMusicStandAttachmentId(), planItem.getSelectedAttachment().getId())) {
                    // The last plan item has no next item, so no title is added, and itemTitles
                    // can hold one fewer entry than the returned list. The title is the item's
                    // title plus its key in brackets when it has one, for example "Opener" with
                    // key "G" gives "Opener [G]".
                    if (i < planItems.size() - 1) {
                        itemTitles.add(planItems.get(i + 1).getTitle() +
                                (!TextUtils.isEmpty(planItems.get(i + 1).getKeyName()) ? " [" + planItems.get(i + 1).getKeyName() + "]" : ""));
                    }
                    // Item key
                    itemKeys.add(planItem.getKeyName());
                    ret.add(attachment);
                }
            }
            i++;
        }

        return ret;
    }


    /**
     * Holder-class singleton: the JVM initialises PDFUtilsHolder, and with it the single instance,
     * on the first call, and class initialisation is thread-safe.
     */
    public static final PDFUtils getInstance() {
        return PDFUtils.PDFUtilsHolder.getUniqueInstance();
    }


    private static class PDFUtilsHolder {
        private static PDFUtils uniqueInstance = new PDFUtils();

        static PDFUtils getUniqueInstance() {
            return uniqueInstance;
        }
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private PDFUtils() {
    }



    /**
     * Returns true, meaning the local file counts as stale, when either value is missing or when
     * the file's modification time is earlier than the server's updatedAt, which is parsed with
     * the US locale.
     */
    private boolean isModifiedDateBeforeUpdateDate(Date modifiedDate, String updatedAt) {
        if (modifiedDate == null || updatedAt == null) {
            return true;
        }
        return modifiedDate.before(
                ApiDateUtils.parseApiPCODate(
                        updatedAt,
                        Locale.US,
                        true));
    }

    /**
     * Builds the holders for one attachment outside any plan, passing null for the next-item title
     * and key, where the plan path passes "". It shares the instance monitor with
     * assemblePdfBitmaps, so the two never run at the same time on this singleton.
     */
    public synchronized List<PdfRenderingInformationHolder> assembleAttachmentBitmap (
            Context context,
            Attachment attachment) {

        List<PdfRenderingInformationHolder> pdfRenderingInformationHolders = new ArrayList<PdfRenderingInformationHolder>();
        String storageDirectoryPath = getAttachmentStorageDir(context).getAbsolutePath();

        addPdfAttachmentPages(
                pdfRenderingInformationHolders,
                storageDirectoryPath,
                attachment,
                null,
                null,
                context);

        return pdfRenderingInformationHolders;
    }

    /**
     * Builds holders for every selected PDF in plan order and fills the caller's maps with 1-based
     * global page indexes. For example, parent 10 with 3 pages and then parent 20 with 2 pages
     * give parentFirstPageIndex {10:1, 20:4}, pageParent {1:10, 2:10, 3:10, 4:20, 5:20} and
     * pageNumbers {1:1, 2:2, 3:3, 4:1, 5:2}. The maps are added to without being cleared, so
     * callers should pass empty ones.
     */
    public synchronized List<PdfRenderingInformationHolder> assemblePdfBitmaps (
            List<PlanItem> planItems,
            Context context,
            Map<Integer, Integer> parentFirstPageIndex,
            Map<Integer, Integer> pageParent,
            Map<Integer, Integer> pageNumbers) {
        List<PdfRenderingInformationHolder> pdfRenderingInformationHolders = new ArrayList<PdfRenderingInformationHolder>();

        List<String> itemTitles = new ArrayList<String>();
        List<String> itemKeyNames = new ArrayList<String>();

        List<Attachment> attachments = getAttachments(planItems, itemTitles, itemKeyNames);
        if (attachments.size() != 0) {
            String storageDirectoryPath = PDFUtils.getInstance().getAttachmentStorageDir(context).getAbsolutePath();

            int i = 0;
            int j = 0;
            int pageCountLast = 0;
            for (Attachment attachment : attachments) {

                // Titles and keys are added in the same order as the kept attachments, so i and j
                // stay aligned. Only the last kept attachment can lack a title, when it comes from
                // the last plan item, and it then gets "".
                String nextItemTitle = "";
                if (i <= itemTitles.size() - 1) {
                    nextItemTitle = itemTitles.get(i++);
                }

                String keyName = "";
                if (j < itemKeyNames.size()) {
                    keyName = itemKeyNames.get(j);
                }
                int pageCount = addPdfAttachmentPages(
                        pdfRenderingInformationHolders,
                        storageDirectoryPath,
                        attachment,
                        nextItemTitle,
                        keyName,
                        context);

                // Recorded even when the attachment contributes no pages; the index then points at
                // the first page of the next attachment. A repeated parent id is overwritten by
                // the later attachment's start.
                parentFirstPageIndex.put(attachment.getParentId(), pageCountLast + 1);

                for (int k = 0; k < pageCount; k++) {
                    pageParent.put(k + pageCountLast + 1, attachment.getParentId());
                    pageNumbers.put(k + pageCountLast + 1, k + 1);
                }

                // Moves the running offset past this attachment's pages so the next attachment's
                // global numbering continues from here.
                pageCountLast += pageCount;
                j++;
            }
        }

        return pdfRenderingInformationHolders;
    }

    /**
     * Does not create a converter, so it does nothing before the first render. The field is left
     * set afterwards, so later calls reuse this same converter instance.
     */
    public void cleanupConverter() {
        if (converter != null) {
            converter.cleanup();
        }
    }

    /**
     * Scales a normalized coordinate by a pixel dimension, for example 0.25 across an 800-pixel
     * width gives 200.
     */
    public float convertOffset(float planeCoord, int planeMeasurePixels) {
        return planeCoord * planeMeasurePixels;
    }

    /**
     * Synchronous render on the calling thread, also used by the worker task. Unlike the
     * presentation and zoom variants, the caller passes the annotation in and chooses text and
     * non-text drawing separately; AnnotationUtils.renderAnnotations receives both ids and the
     * user id.
     */
    public Bitmap convertPdfPageToBitmap(String pdfFile,
                                         int pdfPage,
                                         int attachmentPage,
                                         float zoom,
                                         float offsetX,
                                         float offsetY,
                                         String attachmentId,
                                         String annotationAttachmentId,
                                         int annotationUserId,
                                         int width,
                                         int height,
                                         AttachmentAnnotation attachmentAnnotation,
                                         boolean showAnnotations,
                                         boolean showNonTextAnnotations,
                                         boolean showTextAnnotations,
                                         boolean thumbnail,
                                         Context context,
                                         AttachmentPage attachmentPageInfo) {
        createPDFConverter(context);

        Bitmap bitmap = converter.convertPdfPageToBitmap(
                attachmentId,
                pdfFile,
                pdfPage,
                zoom,
                offsetX,
                offsetY,
                width, height, thumbnail,
                context,
                attachmentPageInfo);
        if (showAnnotations) {
            AnnotationUtils.getInstance().renderAnnotations(
                    attachmentAnnotation,
                    attachmentId,
                    annotationAttachmentId,
                    annotationUserId,
                    attachmentPage,
                    bitmap,
                    null,
                    showNonTextAnnotations,
                    showTextAnnotations,
                    context,
                    attachmentPageInfo);
        }

        return bitmap;
    }

    /**
     * Returns at once. A new task is created on every call and queued on
     * AsyncTask.SERIAL_EXECUTOR, and the result reaches the listener only if it is non-null and
     * the task was neither cancelled nor stopped by the exit-early flag.
     */
    public void convertPdfPageToBitmapAsynch(String pdfFile,
                                              int pdfPage,
                                              int attachmentPage,
                                              float zoom,
                                              float offsetX,
                                              float offsetY,
                                              String attachmentId,
                                              String annotationAttachmentId,
                                              int annotationUserId,
                                              int width,
                                              int height,
                                              AttachmentAnnotation attachmentAnnotation,
                                              boolean showAnnotations,
                                              boolean showNonTextAnnotations,
                                              boolean showTextAnnotations,
                                              boolean thumbnail,
                                              Context context,
                                              AttachmentPage attachmentPageInfo,
                                              PDFUtils.PdfRenderingCompleteListener renderingCompleteListener) {
        PdfRenderingWorkerTask pdfRenderingWorkerTask = new PdfRenderingWorkerTask(
                pdfFile,
                pdfPage,
                attachmentPage,
                zoom,
                offsetX,
                offsetY,
                attachmentId,
                annotationAttachmentId,
                annotationUserId,
                width,
                height,
                attachmentAnnotation,
                showAnnotations,
                showNonTextAnnotations,
                showTextAnnotations,
                thumbnail,
                attachmentPageInfo,
                renderingCompleteListener
        );
        pdfRenderingWorkerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
    }

    /**
     * Renders with a fresh, default AttachmentPage.
     */
    public Bitmap convertPdfPageToBitmapForPresentation(String pdfFile,
                                         int pdfPage,
                                         int attachmentPage,
                                         float zoom,
                                         float offsetX,
                                         float offsetY,
                                         String attachmentId,
                                         String annotationAttachmentId,
                                         int annotationUserId,
                                         int width,
                                         int height,
                                         boolean showAnnotations,
                                         boolean thumbnail,
                                         Context context) {
        return convertPdfPageToBitmapWithProvidedAttachmentPage(pdfFile,
                pdfPage,
                attachmentPage,
                zoom,
                offsetX,
                offsetY,
                attachmentId,
                annotationAttachmentId,
                annotationUserId,
                width,
                height,
                showAnnotations,
                thumbnail,
                new AttachmentPage(),
                context);
    }

    public Bitmap convertPdfPageToBitmapForZooming(String pdfFile,
                                                   int pdfPage,
                                                   int attachmentPage,
                                                   float zoom,
                                                   float offsetX,
                                                   float offsetY,
                                                   String attachmentId,
                                                   String annotationAttachmentId,
                                                   int annotationUserId,
                                                   int width,
                                                   int height,
                                                   boolean showAnnotations,
                                                   boolean thumbnail,
                                                   Context context) {
        // Same as the presentation render except that the AttachmentPage is flagged as coming from
        // a zoom, so the converter and annotation code receive that flag.
        AttachmentPage attachmentPageInfo = new AttachmentPage();
        attachmentPageInfo.setFromZoom(true);
        return convertPdfPageToBitmapWithProvidedAttachmentPage(pdfFile,
                pdfPage,
                attachmentPage,
                zoom,
                offsetX,
                offsetY,
                attachmentId,
                annotationAttachmentId,
                annotationUserId,
                width,
                height,
                showAnnotations,
                thumbnail,
                attachmentPageInfo,
                context);
    }

    /**
     * The converter renders every page as a thumbnail. The annotation is loaded once and applied
     * to each bitmap, with page numbers counted from 1 in array order. Both annotation kinds are
     * always drawn, with no page info, and a null array is returned unchanged.
     */
    public Bitmap[] convertPdfToThumbnails(String attachmentId,
                                           String annotationAttachmentId,
                                           int annotationUserId,
                                           int width,
                                           int height,
                                           Context context) {

        createPDFConverter(context);
        Bitmap[] bitmaps = converter.convertPdfToThumbnails(attachmentId, width, height, context);

        AttachmentAnnotation attachmentAnnotation =
                attachmentAnnotationsDataHelper.getAttachmentAnnotation(
                        annotationAttachmentId != null? annotationAttachmentId : attachmentId,
                        annotationUserId,
                        true,
                        context);

        if (bitmaps != null) {
            int pageNum = 1;
            for (Bitmap bitmap : bitmaps) {
                AnnotationUtils.getInstance().renderNonTextAnnotations(
                        attachmentAnnotation,
                        bitmap,
                        null,
                        pageNum,
                        null
                );
                AnnotationUtils.getInstance().renderTextAnnotations(
                        attachmentAnnotation,
                        bitmap,
                        pageNum,
                        context,
                        null
                );
                pageNum++;
            }
        }

        return bitmaps;
    }

    /**
     * Delegates to the converter, creating it first if needed.
     */
    public void deleteSharedPdf(Context context) {
        createPDFConverter(context);
        converter.deleteSharedPdf(context);
    }

    /**
     * Makes sure the attachment's PDF is on disk and reports the outcome through the status
     * interface. For a transposable attachment with a stored key override, it first asks the API
     * for the transposed URL. A missing converted URL is then looked up. A missing file is
     * downloaded; a stale file, or any file when isPCOAttachment is true, is deleted and
     * downloaded again; a current file is reused.
     */
    public boolean downloadPdfAttachment(Attachment attachment,
                                    boolean isPCOAttachment,
                                    AttachmentStatusInterface attachmentStatusInterface,
                                    TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper,
                                    Context context) {

        if (attachment.isTransposable()) {
            TransposableAttachmentKeyOverride transposableAttachmentKeyOverride =
                    transposableAttachmentKeyOverridesDataHelper
                            .getTransposableAttachmentKeyOverride(attachment.getId(), context);
            if (transposableAttachmentKeyOverride != null) {
                String url = null;
                try {
                    // Any failure here is logged and ignored, and the attachment keeps whatever
                    // converted URL it already had.
                    AttachmentActivity attachmentActivity = attachmentApi.getTransposedUrl(context, attachment, transposableAttachmentKeyOverride.getOverrideValue());
                    if (attachmentActivity != null) {
                        url = attachmentActivity.getAttachmentUrl();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error getting transposed attachment URL:" + e.getMessage());
                }
                if (!TextUtils.isEmpty(url)) {
                    // Changes the caller's Attachment object in place, so it carries the
                    // transposed URL after this call.
                    attachment.setConvertedUrl(url);
                }
            }
        }

        boolean downloadSuccess = false;
        try {
            // A URL set by the transposition step above is kept; a lookup happens only when none
            // is set.
            if (attachment.getConvertedUrl() == null) {
                attachment.setConvertedUrl(ApiUtils.getInstance().getAttachmentUrl(attachment, attachmentApi, context));
            }

            try {
                File attachmentFile = new File(getAttachmentStorageDir(context),
                        generateFilenameForAttachment(attachment.getId()));
                if (!attachmentFile.exists()) {
                    downloadSuccess = doPdfGet(context, attachment, attachmentStatusInterface);
                } else if (isModifiedDateBeforeUpdateDate(new Date(attachmentFile.lastModified()), attachment.getUpdatedAt()) ||
                        isPCOAttachment) {
                    // The old copy is removed before fetching. If the device is offline, doPdfGet
                    // then finds no file and returns false instead of reusing the outdated copy.
                    attachmentFile.delete();
                    downloadSuccess = doPdfGet(context, attachment, attachmentStatusInterface);
                } else {
                    downloadSuccess = true;
                }
                if (downloadSuccess) {
                    // Stores the file's modification time in milliseconds, as a string, as the
                    // downloaded-at value that later ends up in each holder.
                    attachmentStatusInterface.setDownloadedAt(context, attachment.getId(), String.valueOf(attachmentFile.lastModified()));
                }
            } catch (Exception e) {
                // Download errors are logged here and leave downloadSuccess false, so the status
                // updates below still run.
                Log.e(TAG, "Error executing PDF download...skipping file: " + e.getMessage(), e);
            }
            attachmentStatusInterface.setDownloadingStatus(context, attachment.getId(), false);
            // Downloaded and failed are always set as opposites of each other.
            attachmentStatusInterface.setDownloadedAndDownloadFailed(context, attachment.getId(), downloadSuccess,!downloadSuccess);
        } catch (Exception e) {
            // Reached only if the URL lookup or the status updates throw; the status flags are
            // then left as they were and false is returned.
            Log.e(TAG, "Unable to get converted URL for attachment " + attachment.getId());
        }

        return downloadSuccess;
    }

    /**
     * URL-encoding turns the id into a single safe file name, for example "a/b" becomes
     * "ms_a%2Fb.pdf". UTF-8 is supported on every Java platform, so the declared exception does
     * not occur in practice.
     */
    public String generateFilenameForAttachment(String attachmentId)
                throws UnsupportedEncodingException {
        return "ms_" + URLEncoder.encode(attachmentId, "UTF-8") + ".pdf";
    }

    public synchronized File getAttachmentStorageDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not available.
        return context.getExternalFilesDir("pdf_attachments");
    }

    /**
     * Sums the lengths of the entries directly inside the storage folder, with no recursion into
     * subfolders, and returns 0 when the folder is missing or empty.
     */
    public long getPdfFileCacheSize(Context context) {
        long pdfFileCacheSize = 0L;

        File cacheFolder = getAttachmentStorageDir(context);
        if (cacheFolder.exists() && cacheFolder.isDirectory()) {
            File[] files = cacheFolder.listFiles();
            if (files != null && files.length > 0) {
                for(int itemNum = 0; itemNum <files.length; itemNum++) {
                    pdfFileCacheSize += files[itemNum].length();
                }
            }
        }

        return pdfFileCacheSize;
    }

    /**
     * Delegates to the converter, creating it first if needed, and returns whatever file it
     * produces.
     */
    public File renderPdfToShare(String attachmentId,
                                 Context context) {
        File pdfToShare = null;
        createPDFConverter(context);
        pdfToShare = converter.renderPdfToShare(attachmentId, context);
        return pdfToShare;
    }

    /**
     * Delegates to the converter, creating it first if needed.
     */
    public void savePdfPageInformation(String attachmentId, Context context) {
        createPDFConverter(context);
        converter.savePdfPageInformation(attachmentId, context);
    }

    /**
     * Called from onPostExecute, and only with a non-null bitmap.
     */
    public interface PdfRenderingCompleteListener {
        public void onPdfRenderingComplete(
                Bitmap pdfBitmap);
    }

    // Leveraging ImageWorker implementation to make this happen
    public static class PdfRenderingInformationHolder
            implements Parcelable,
            ImageWorker.SizeAware,
            ImageWorker.CustomZoomAware,
            ImageWorker.ClonableImageWorkerData<PdfRenderingInformationHolder>
    {
        /**
         * Full path of the downloaded PDF: the storage directory, a separator and the generated
         * file name.
         */
        private String filename;
        /**
         * Page number taken from the stored page record.
         */
        private int attachmentPage;
        /**
         * Zoom and offsets currently applied; the factory sets 1 and 0, and setupCustomZoom
         * replaces them with a saved zoom that matches the display's aspect ratio.
         */
        private float zoom;
        private float offsetX;
        private float offsetY;
        private String attachmentId;
        private String annotationAttachmentId;
        private int annotationUserId;
        /**
         * Render size, written by ImageWorker through the SizeAware setWidth and setHeight; 0
         * until then.
         */
        private int renderWidth;
        private int renderHeight;
        /**
         * Saved zooms, one per rounded aspect ratio. setZooms stores the given list reference, so
         * the list can be shared with the Attachment and with copies.
         */
        private List<Zoom> zooms = new ArrayList<Zoom>();

        private boolean pageIsLandscape;

        /**
         * Filled from the attachment's parent id; assemblePdfBitmaps uses the same id as the key
         * in its page maps.
         */
        private int planItemId;

        private String nextItemTitle;

        /**
         * These two timestamps are compared by areRenderingContentsTheSame, so a newer annotation
         * or download makes a holder count as changed.
         */
        private String annotationUpdatedAt;
        private String attachmentDownloadedAt;

        private String itemKey;

        /**
         * Factory used by addPdfAttachmentPages. Zoom starts at 1 and offsets at 0, and the render
         * size stays 0 until it is set.
         */
        public static PdfRenderingInformationHolder createPdRenderingInformation(
                String filename,
                int attachmentPage,
                String attachmentId,
                String annotationAttachmentId,
                int annotationUserId,
                List<Zoom> zooms,
                boolean pageIsLandscape,
                int planItemId,
                String nextItemTitle,
                String annotationUpdatedAt,
                String attachmentDownloadedAt,
                String itemKey
        ) {
            PdfRenderingInformationHolder instance = new PdfRenderingInformationHolder();
            instance.setFilename(filename);
            instance.setAttachmentPage(attachmentPage);
            instance.setZoom(1.0f);
            instance.setOffsetX(0.0f);
            instance.setOffsetY(0.0f);
            instance.setAttachmentId(attachmentId);
            instance.setAnnotationAttachmentId(annotationAttachmentId);
            instance.setAnnotationUserId(annotationUserId);
            instance.setZooms(zooms);
            instance.setPageIsLandscape(pageIsLandscape);
            instance.setPlanItemId(planItemId);
            instance.setNextItemTitle(nextItemTitle);
            instance.setAnnotationUpdatedAt(annotationUpdatedAt);
            instance.setAttachmentDownloadedAt(attachmentDownloadedAt);
            instance.setItemKey(itemKey);
            return instance;
        }

        /**
         * Adds or updates the zoom for an aspect ratio, matched by rounded ratio: the first stored
         * zoom with the same rounded ratio takes the new offsets and zoom, otherwise the zoom is
         * appended. A null list is replaced by a new one. The list is changed in place, so any
         * holder or Attachment sharing it sees the change.
         */
        public void addCustomZoom(Zoom zoom) {
            String normalizedZoom = DisplayUtils.getInstance().roundAspectRatio(zoom.getAspectRatio());

            if (getZooms() != null && getZooms().size() > 0) {
                boolean zoomFound = false;
                for (Zoom existingZoom : getZooms()) {
                    if (DisplayUtils.getInstance().roundAspectRatio(existingZoom.getAspectRatio()).equals(normalizedZoom)) {
                        existingZoom.setOffsetX(zoom.getOffsetX());
                        existingZoom.setOffsetY(zoom.getOffsetY());
                        existingZoom.setZoom(zoom.getZoom());
                        zoomFound = true;
                        break;
                    }
                }
                if (! zoomFound) {
                    getZooms().add(zoom);
                }
            } else {
                if (getZooms() == null) {
                    setZooms(new ArrayList<Zoom>());
                }
                getZooms().add(zoom);
            }
        }

        /**
         * Compares every field except the render size and the saved zooms, so a holder resized by
         * ImageWorker still matches. Zoom and offsets use ==, unlike equals, which uses
         * Float.compare and also compares size and zooms.
         */
        public boolean areRenderingContentsTheSame(PdfRenderingInformationHolder captainsImpl) {
            return
                    TextUtils.equals(filename, captainsImpl.getFilename()) &&
                    attachmentPage == captainsImpl.getAttachmentPage() &&
                    zoom == captainsImpl.getZoom() &&
                    offsetX == captainsImpl.getOffsetX() &&
                    offsetY == captainsImpl.getOffsetY() &&
                    TextUtils.equals(attachmentId, captainsImpl.getAttachmentId()) &&
                    TextUtils.equals(annotationAttachmentId, captainsImpl.getAnnotationAttachmentId()) &&
                    annotationUserId == captainsImpl.getAnnotationUserId() &&
                    pageIsLandscape == captainsImpl.isPageIsLandscape() &&
                    planItemId == captainsImpl.getPlanItemId() &&
                    TextUtils.equals(nextItemTitle,captainsImpl.getNextItemTitle()) &&
                    TextUtils.equals(annotationUpdatedAt,captainsImpl.getAnnotationUpdatedAt()) &&
                    TextUtils.equals(attachmentDownloadedAt,captainsImpl.getAttachmentDownloadedAt()) &&
                    TextUtils.equals(itemKey, captainsImpl.getItemKey());
        }

        public String getAnnotationAttachmentId() {
            return annotationAttachmentId;
        }

        public String getAnnotationUpdatedAt() {
            return annotationUpdatedAt;
        }

        public void setAnnotationUpdatedAt(String annotationUpdatedAt) {
            this.annotationUpdatedAt = annotationUpdatedAt;
        }

        public int getAnnotationUserId() { return annotationUserId; }

        public String getAttachmentDownloadedAt() {
            return attachmentDownloadedAt;
        }

        public void setAttachmentDownloadedAt(String attachmentDownloadedAt) {
            this.attachmentDownloadedAt = attachmentDownloadedAt;
        }

        public String getAttachmentId() {
            return attachmentId;
        }

        public int getAttachmentPage() {
            return attachmentPage;
        }

        public String getFilename() { return filename; }

        public String getItemKey() {
            return itemKey;
        }

        /**
         * The id used to look up annotations: the annotation attachment id when set, otherwise the
         * attachment id.
         */
        public String getLogicalAnnotationAttachmentId() {
            return annotationAttachmentId != null? annotationAttachmentId : attachmentId;
        }

        /**
         * -1 means no user was given, for example -1 with a default of 7 returns 7.
         */
        public int getLogicalAnnotationUserId(int defaultAnnotationUserId) {
            return annotationUserId == -1? defaultAnnotationUserId : annotationUserId;
        }

        public String getNextItemTitle() {
            return nextItemTitle;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public int getPlanItemId() {
            return planItemId;
        }

        public int getRenderHeight() {
            return renderHeight;
        }

        public int getRenderWidth() {
            return renderWidth;
        }

        public float getZoom() {
            return zoom;
        }

        public List<Zoom> getZooms() {
            return zooms;
        }

        public boolean isPageIsLandscape() {
            return pageIsLandscape;
        }

        public void setAnnotationAttachmentId(String annotationAttachmentId) {
            this.annotationAttachmentId = annotationAttachmentId;
        }

        public void setAnnotationUserId(int annotationUserId) { this.annotationUserId = annotationUserId; }

        public void setAttachmentId(String attachmentId) {
            this.attachmentId = attachmentId;
        }

        public void setAttachmentPage(int attachmentPage) {
            this.attachmentPage = attachmentPage;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        /**
         * Implements ImageWorker.SizeAware by writing the render height; setWidth does the same
         * for width.
         */
        @Override
        public void setHeight(int height) {
            setRenderHeight(height);
        }

        public void setItemKey(String itemKey) {
            this.itemKey = itemKey;
        }

        public void setNextItemTitle(String nextItemTitle) {
            this.nextItemTitle = nextItemTitle;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public void setPageIsLandscape(boolean pageIsLandscape) {
            this.pageIsLandscape = pageIsLandscape;
        }

        public void setPlanItemId(int planItemId) {
            this.planItemId = planItemId;
        }

        public void setRenderHeight(int renderHeight) {
            this.renderHeight = renderHeight;
        }

        public void setRenderWidth(int renderWidth) {
            this.renderWidth = renderWidth;
        }

        @Override
        public void setWidth(int width) {
            setRenderWidth(width);
        }

        public void setZoom(float zoom) {
            this.zoom = zoom;
        }

        public void setZooms(List<Zoom> zooms) {
            this.zooms = zooms;
        }

        /**
         * With both display dimensions non-zero, resets zoom to 1 and offsets to 0, then applies
         * the first saved zoom whose rounded aspect ratio equals the display's normalized ratio. A
         * zero dimension leaves the current values as they are. The stored ratio goes through
         * roundAspectRatio and the display ratio through calculateNormalizedAspectRatio, so a
         * match needs both to produce the same string form.
         */
        @Override
        public void setupCustomZoom(int displayWidth, int displayHeight) {
            if (displayWidth != 0 && displayHeight != 0) {
                setOffsetX(0.0f);
                setOffsetY(0.0f);
                setZoom(1.0f);

                String normalizedAspectRatio =
                        DisplayUtils.getInstance().calculateNormalizedAspectRatio((float) displayWidth, (float) displayHeight);
                if (zooms != null && zooms.size() > 0) {
                    for (Zoom existingZoom : zooms) {
                        if (DisplayUtils.getInstance().roundAspectRatio(existingZoom.getAspectRatio()).equals(normalizedAspectRatio)) {
                            setOffsetX(existingZoom.getOffsetX());
                            setOffsetY(existingZoom.getOffsetY());
                            setZoom(existingZoom.getZoom());
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Colon-separated summary with zoom and offsets fixed to six decimals, rounded half-up,
         * for example zoom 1.5 prints "1.500000". A NaN or infinite float makes the BigDecimal
         * constructor throw NumberFormatException. Saved zooms, orientation, plan item id, next
         * title and key are not included.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(filename);
            buf.append(":");
            buf.append(attachmentPage);
            buf.append(":");
            buf.append(new BigDecimal(zoom).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString());
            buf.append(":");
            buf.append(new BigDecimal(offsetX).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString());
            buf.append(":");
            buf.append(new BigDecimal(offsetY).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString());
            buf.append(":");
            buf.append(attachmentId);
            buf.append(":");
            buf.append(annotationAttachmentId);
            buf.append(":");
            buf.append(annotationUserId);
            buf.append(":");
            buf.append(renderWidth);
            buf.append(":");
            buf.append(renderHeight);
            buf.append(":");
            buf.append(annotationUpdatedAt);
            buf.append(":");
            buf.append(attachmentDownloadedAt);
            return buf.toString();
        }

        //
        // Parcelable implementation
        //

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filename);
            dest.writeInt(attachmentPage);
            dest.writeFloat(zoom);
            dest.writeFloat(offsetX);
            dest.writeFloat(offsetY);
            dest.writeString(attachmentId);
            dest.writeString(annotationAttachmentId);
            dest.writeInt(annotationUserId);
            dest.writeInt(renderWidth);
            dest.writeInt(renderHeight);
            dest.writeTypedList(zooms);
            dest.writeByte((byte) (pageIsLandscape ? 1 : 0));
            dest.writeInt(planItemId);
            dest.writeString(nextItemTitle);
            dest.writeString(annotationUpdatedAt);
            dest.writeString(attachmentDownloadedAt);
            dest.writeString(itemKey);
        }

        /**
         * Required Parcelable factory; it rebuilds holders through the private Parcel constructor.
         */
        public static final Creator<PdfRenderingInformationHolder> CREATOR = new Creator<PdfRenderingInformationHolder>() {
            @Override
            public PdfRenderingInformationHolder createFromParcel(Parcel in) {
                return new PdfRenderingInformationHolder(in);
            }

            @Override
            public PdfRenderingInformationHolder[] newArray(int size) {
                return new PdfRenderingInformationHolder[size];
            }
        };

        private PdfRenderingInformationHolder(Parcel in) {
            // Runs the no-argument constructor so the field initialiser leaves zooms as a non-null
            // list, which readTypedList needs in order to fill it.
            this();
            filename = in.readString();
            attachmentPage = in.readInt();
            zoom = in.readFloat();
            offsetX = in.readFloat();
            offsetY = in.readFloat();
            attachmentId = in.readString();
            annotationAttachmentId = in.readString();
            annotationUserId = in.readInt();
            renderWidth = in.readInt();
            renderHeight = in.readInt();
            in.readTypedList(zooms, Zoom.CREATOR);
            pageIsLandscape = in.readByte() == 1;
            planItemId = in.readInt();
            nextItemTitle = in.readString();
            annotationUpdatedAt = in.readString();
            attachmentDownloadedAt = in.readString();
            itemKey = in.readString();
        }

        public PdfRenderingInformationHolder() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PdfRenderingInformationHolder that = (PdfRenderingInformationHolder) o;
            // Compares every field, including render size and saved zooms, with Float.compare for
            // the floats. hashCode hashes the same fields, so equal holders hash alike.
            return attachmentPage == that.attachmentPage &&
                    Float.compare(that.zoom, zoom) == 0 &&
                    Float.compare(that.offsetX, offsetX) == 0 &&
                    Float.compare(that.offsetY, offsetY) == 0 &&
                    annotationUserId == that.annotationUserId &&
                    renderWidth == that.renderWidth &&
                    renderHeight == that.renderHeight &&
                    pageIsLandscape == that.pageIsLandscape &&
                    planItemId == that.planItemId &&
                    Objects.equals(filename, that.filename) &&
                    Objects.equals(attachmentId, that.attachmentId) &&
                    Objects.equals(annotationAttachmentId, that.annotationAttachmentId) &&
                    Objects.equals(zooms, that.zooms) &&
                    Objects.equals(nextItemTitle, that.nextItemTitle) &&
                    Objects.equals(annotationUpdatedAt, that.annotationUpdatedAt) &&
                    Objects.equals(attachmentDownloadedAt, that.attachmentDownloadedAt) &&
                    Objects.equals(itemKey, that.itemKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(filename, attachmentPage, zoom, offsetX, offsetY, attachmentId, annotationAttachmentId, annotationUserId, renderWidth, renderHeight, zooms, pageIsLandscape, planItemId, nextItemTitle, annotationUpdatedAt, attachmentDownloadedAt, itemKey);
        }

        /**
         * Shallow copy: the zooms list reference is shared rather than copied, so addCustomZoom on
         * either holder changes both. A null target is returned as null without doing anything.
         */
        public PdfRenderingInformationHolder copyToTarget(PdfRenderingInformationHolder target) {
            if (target != null) {
                target.setFilename(getFilename());
                target.setAttachmentPage(getAttachmentPage());
                target.setZoom(getZoom());
                target.setOffsetX(getOffsetX());
                target.setOffsetY(getOffsetY());
                target.setAttachmentId(getAttachmentId());
                target.setAnnotationAttachmentId(annotationAttachmentId);
                target.setAnnotationUserId(getAnnotationUserId());
                target.setRenderWidth(getRenderWidth());
                target.setRenderHeight(getRenderHeight());
                target.setZooms(getZooms());
                target.setPageIsLandscape(isPageIsLandscape());
                target.setPlanItemId(getPlanItemId());
                target.setNextItemTitle(getNextItemTitle());
                target.setAnnotationUpdatedAt(getAnnotationUpdatedAt());
                target.setAttachmentDownloadedAt(getAttachmentDownloadedAt());
                target.setItemKey(getItemKey());
            }
            return target;
        }

        @Override
        public PdfRenderingInformationHolder createClone() {
            PdfRenderingInformationHolder clone = new PdfRenderingInformationHolder();
            copyToTarget(clone);
            return clone;
        }
    }

}
