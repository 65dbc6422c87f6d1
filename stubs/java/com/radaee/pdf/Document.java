// Stand-in for the commercial PDF library's document, backed by PDFBox: open, page count, page
// size in PDF units and page access.
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class Document {

    PDDocument document;
    PDFRenderer renderer;

    /**
     * Opens the file: 0 when open, -1 when a password is needed, -10 when the file cannot be
     * read, -3 when it is damaged or no PDF.
     */
    public int g(String path, String password) {
        File file = new File(path);
        if (!file.canRead()) {
            return -10;
        }
        try {
            document = Loader.loadPDF(file, password);
            renderer = new PDFRenderer(document);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    /** Closes the document. */
    public void a() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
            }
            document = null;
            renderer = null;
        }
    }

    /** Page count. */
    public int c() {
        return document.getNumberOfPages();
    }

    /** Page width as shown, i.e. after the page's rotation. */
    public float e(int index) {
        return isRotated(index) ? box(index).getHeight() : box(index).getWidth();
    }

    /** Page height as shown, i.e. after the page's rotation. */
    public float d(int index) {
        return isRotated(index) ? box(index).getWidth() : box(index).getHeight();
    }

    /** Whether the document is open. */
    public boolean f() {
        return document != null;
    }

    /** The page at a 0-based index, or null outside the document. */
    public Page b(int index) {
        return index >= 0 && index < c() ? new Page(this, index) : null;
    }

    private PDRectangle box(int index) {
        return document.getPage(index).getCropBox();
    }

    private boolean isRotated(int index) {
        PDPage page = document.getPage(index);
        return page.getRotation() % 180 != 0;
    }
}
