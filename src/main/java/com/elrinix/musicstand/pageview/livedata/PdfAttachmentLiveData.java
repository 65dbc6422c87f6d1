/*
 * Builds the page rendering data for a single attachment on the background contentExecutor and
 * publishes it through setResult. loadData reads the attachment and resets its parent id to 0. It
 * then asks PDFUtils for rendering holders and wraps them, together with the attachment, in a
 * container. The observer watches only this attachment's row and its PDF pages, both keyed by
 * attachment id.
 */
package com.elrinix.musicstand.pageview.livedata;

import android.content.Context;
import android.util.Log;

import com.elrinix.musicstand.pageview.models.PdfFilePageRenderingInformationContainer;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

import java.util.List;

public class PdfAttachmentLiveData extends BaseContentLiveData<PdfFilePageRenderingInformationContainer> {

    private static final String TAG = PdfAttachmentLiveData.class.getSimpleName();

    private String attachmentId;
    private AttachmentsDataHelper attachmentsDataHelper;

    public PdfAttachmentLiveData(Context context, String attachmentId, AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.attachmentId = attachmentId;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void loadData() {
        contentExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, context);
                // A missing attachment still reaches assembleAttachmentBitmap as null; only the
                // parent id reset is skipped.
                if (attachment != null) {
                    // The parent id is forced to 0 before the attachment is passed to PDFUtils and
                    // stored in the result.
                    attachment.setParentId(0);
                }

                // Stays null if assembly throws. Unlike the plan version, no page maps are filled
                // here, only the holders and the attachment.
                PdfFilePageRenderingInformationContainer result = null;
                try {
                    List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformations = PDFUtils.getInstance().assembleAttachmentBitmap(context, attachment);
                    result = new PdfFilePageRenderingInformationContainer();
                    result.setRenderingInformationHolders(pdfRenderingInformations);
                    result.setAttachment(attachment);

                } catch (Exception e) {
                    Log.e(TAG, "Error executing single attachment PDF assembly request", e);
                }
                // Published whether or not assembly succeeded, so a failure replaces any earlier
                // value with null.
                PdfAttachmentLiveData.this.setResult(result);
            }
        });
    }

    @Override
    protected void registerContentObserver() {
        // Both URIs end with the attachment id and exclude descendants, so only changes for this
        // one attachment notify the observer.
        context.getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build(), false, contentObserver);
        context.getContentResolver().registerContentObserver(PdfAttachmentPagesDataHelper.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build(), false, contentObserver);
    }

    @Override
    protected void unregisterContentObserver() {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }
}
