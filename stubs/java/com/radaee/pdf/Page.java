// Stand-in for the commercial PDF library's page: renders into an android Bitmap through PDFBox.
package com.radaee.pdf;

import android.graphics.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class Page {

    private final Document document;
    private final int index;

    Page(Document document, int index) {
        this.document = document;
        this.index = index;
    }

    /**
     * Draws the page over the bitmap's pixels with the matrix's scale and offset. Returns false
     * when rendering fails.
     */
    public boolean b(Bitmap bitmap, Matrix matrix) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox draws with y down from the page's top edge, so y = pageHeight - yDown.
            graphics.setTransform(new AffineTransform(matrix.sx, 0, 0, -matrix.sy, matrix.dx,
                    matrix.sy * document.d(index) + matrix.dy));
            graphics.setBackground(Color.WHITE);
            document.renderer.renderPageToGraphics(index, graphics, 1f);
        } catch (Exception e) {
            return false;
        } finally {
            graphics.dispose();
        }
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    /** Closes the page; it holds nothing here. */
    public void a() {
    }
}
