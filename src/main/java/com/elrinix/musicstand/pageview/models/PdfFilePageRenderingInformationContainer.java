/*
 * Groups three integer-to-integer maps, a list of PDFUtils rendering holders and an Attachment
 * into one mutable bean. It has no logic: callers fill it through the setters and read it back
 * through the getters, and nothing here keeps the maps consistent with each other or with the
 * list.
 */
package com.elrinix.musicstand.pageview.models;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.models.Attachment;

import java.util.HashMap;
import java.util.List;

public class PdfFilePageRenderingInformationContainer {

    /**
     * Fields are package-private, so classes in this package can read or replace them without the
     * setters.
     */
    HashMap<Integer, Integer> itemPageMap;
    HashMap<Integer, Integer> pageItemMap;
    HashMap<Integer, Integer> pagePdfPageMap;
    List<PDFUtils.PdfRenderingInformationHolder> renderingInformationHolders;
    Attachment attachment;

    /**
     * All fields start null, so each getter returns null until its setter runs.
     */
    public PdfFilePageRenderingInformationContainer() {
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public HashMap<Integer, Integer> getItemPageMap() {
        return itemPageMap;
    }

    public HashMap<Integer, Integer> getPageItemMap() {
        return pageItemMap;
    }

    public HashMap<Integer, Integer> getPagePdfPageMap() {
        return pagePdfPageMap;
    }

    public List<PDFUtils.PdfRenderingInformationHolder> getRenderingInformationHolders() {
        return renderingInformationHolders;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Keeps the caller's map object itself, so the caller's later edits show through
     * getItemPageMap.
     */
    public void setItemPageMap(HashMap<Integer, Integer> itemPageMap) {
        this.itemPageMap = itemPageMap;
    }

    public void setPageItemMap(HashMap<Integer, Integer> pageItemMap) {
        this.pageItemMap = pageItemMap;
    }

    public void setPagePdfPageMap(HashMap<Integer, Integer> pagePdfPageMap) {
        this.pagePdfPageMap = pagePdfPageMap;
    }

    public void setRenderingInformationHolders(List<PDFUtils.PdfRenderingInformationHolder> renderingInformationHolders) {
        this.renderingInformationHolders = renderingInformationHolders;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return "PdfFilePageRenderingInformationContainer{" +
                "itemPageMap=" + itemPageMap +
                ", pageItemMap=" + pageItemMap +
                ", pagePdfPageMap=" + pagePdfPageMap +
                ", renderingInformationHolders=" + renderingInformationHolders +
                ", attachment=" + attachment +
                '}';
    }
}
