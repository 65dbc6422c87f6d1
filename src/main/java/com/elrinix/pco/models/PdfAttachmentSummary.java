package com.elrinix.pco.models;

/**
 * One row of a PDF file list: an attachment with the title to show for it. A type of "header"
 * marks a header row.
 */
public interface PdfAttachmentSummary {

    Attachment getAttachment();

    String getPdfDisplayTitle();

    String getType();
}
