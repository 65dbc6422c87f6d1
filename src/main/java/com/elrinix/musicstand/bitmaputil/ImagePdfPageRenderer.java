package com.elrinix.musicstand.bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrinix.musicstand.pdf.PDFUtils;

/**
 * Image worker for PDF pages: renders a PdfRenderingInformationHolder, with its annotations, at
 * the size of the view it goes into, or at imageSize square while that size is not known.
 */
public class ImagePdfPageRenderer extends ImageWorker {

    private final Context context;
    private final int imageSize;

    public ImagePdfPageRenderer(Context context, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
    }

    /**
     * Zooming data is rendered through the zooming conversion, which stores the page geometry;
     * all other data through the presentation conversion, scaled by ForPresentation's factor.
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        PDFUtils.PdfRenderingInformationHolder holder = (PDFUtils.PdfRenderingInformationHolder) data;
        int width = holder.getRenderWidth() > 0 ? holder.getRenderWidth() : imageSize;
        int height = holder.getRenderHeight() > 0 ? holder.getRenderHeight() : imageSize;
        if (data instanceof ForZooming) {
            return PDFUtils.getInstance().convertPdfPageToBitmapForZooming(holder.getFilename(),
                    holder.getAttachmentPage(), holder.getAttachmentPage(),
                    holder.getZoom(), holder.getOffsetX(), holder.getOffsetY(),
                    holder.getAttachmentId(), holder.getAnnotationAttachmentId(), holder.getAnnotationUserId(),
                    width, height, true, false, context);
        }
        if (data instanceof ForPresentation) {
            float factor = ((ForPresentation) data).getScaleNormalizationFactor();
            width = Math.round(width * factor);
            height = Math.round(height * factor);
        }
        return PDFUtils.getInstance().convertPdfPageToBitmapForPresentation(holder.getFilename(),
                holder.getAttachmentPage(), holder.getAttachmentPage(),
                holder.getZoom(), holder.getOffsetX(), holder.getOffsetY(),
                holder.getAttachmentId(), holder.getAnnotationAttachmentId(), holder.getAnnotationUserId(),
                width, height, true, false, context);
    }
}
