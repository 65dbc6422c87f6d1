/*
 * Event object pairing a replace flag with one PDF rendering information holder, both public final
 * fields assigned once in the constructor.
 */
package com.elrinix.musicstand.pageview.annotations.events;

import com.elrinix.musicstand.pdf.PDFUtils;

public class PageAnnotationsConflictResolutionEvent {

	/**
	 * The flag is only carried here; this class does not act on it, so handlers decide what true
	 * or false means.
	 */
	public final boolean replace;
	public final PDFUtils.PdfRenderingInformationHolder pdfRenderingInformationHolder;

	public PageAnnotationsConflictResolutionEvent(boolean replace, PDFUtils.PdfRenderingInformationHolder pdfRenderingInformationHolder) {
		this.replace = replace;
		this.pdfRenderingInformationHolder = pdfRenderingInformationHolder;
	}

	@Override
	public String toString() {
		return "PageAnnotationsConflictResolutionEvent [replace=" + replace +
				", pdfRenderingInformationHolder=" + pdfRenderingInformationHolder + "]";
	}
}
