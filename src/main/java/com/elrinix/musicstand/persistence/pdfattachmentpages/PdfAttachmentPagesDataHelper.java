/*
 * Contract for storing per-page records of PDF attachments, with bulk and per-attachment clearing,
 * lookup by attachment and page, and batch saving.
 */
package com.elrinix.musicstand.persistence.pdfattachmentpages;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.Attachment;

import java.util.List;

public interface PdfAttachmentPagesDataHelper {

    /**
     * Base URI for change notifications; the SQLite implementation notifies it as is, or with an
     * attachment id or caller suffix appended.
     */
    Uri CONTENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY
            + "/com.elrinix.musicstand.persistence/pdf_attachment_pages");

    void clearAllPdfAttachmentPages(Context context);

    void clearPdfAttachmentPages(List<Attachment> attachments, Context context);

    void deletePdfAttachmentPage(String attachmentId, Context context);

    PdfAttachmentPage getPdfAttachmentPage(String attachmentId, int page, Context context);

    List<PdfAttachmentPage> getPdfAttachmentPages(String attachmentId, Context context);

    void savePdfAttachmentPages(List<PdfAttachmentPage> pdfAttachmentPages, String contentProviderSuffix, Context context);

}
