/*
 * Event object holding one PDF rendering information holder in a public final field, set once by
 * the constructor; toString embeds the holder's own string form.
 */
package com.elrinix.musicstand.pageview.annotations.events;

import com.elrinix.musicstand.pdf.PDFUtils;

public class AnnotationSourceUpdatedEvent {

	public final PDFUtils.PdfRenderingInformationHolder pdfRenderingInformationHolder;

	public AnnotationSourceUpdatedEvent(PDFUtils.PdfRenderingInformationHolder pdfRenderingInformationHolder) {
		this.pdfRenderingInformationHolder = pdfRenderingInformationHolder;
	}

	@Override
	public String toString() {
		return "AnnotationSourceUpdatedEvent{" +
				"pdfRenderingInformationHolder=" + pdfRenderingInformationHolder +
				'}';
	}
}
