/*
 * Event wrapping a list of PDFUtils rendering holders. The constructor stores the reference it is
 * given rather than a copy, so later changes to that list show through the field. toString
 * includes the list's own string form.
 */
package com.elrinix.musicstand.pageview.events;

import com.elrinix.musicstand.pdf.PDFUtils;

import java.util.List;

public class PdfRenderingInformationAvailableEvent {

    public final List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformationHolders;

    public PdfRenderingInformationAvailableEvent(List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformationHolders) {
        this.pdfRenderingInformationHolders = pdfRenderingInformationHolders;
    }

    @Override
    public String toString() {
        return "PdfRenderingInformationAvailableEvent{" +
                "pdfRenderingInformationHolders=" + pdfRenderingInformationHolders +
                '}';
    }
}
