/*
 * Declares how the canvas drawings of one attachment annotation are read and saved, apart from the
 * annotation's own stored metadata.
 */
package com.elrinix.pco.content.attachments;

import android.content.Context;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Canvas;

import java.util.List;

public interface AnnotationDrawingsDataHelper
{

    /**
     * The file-based implementation returns an empty list rather than null when nothing can be
     * read.
     */
    List<Canvas> getAnnotationDrawings(AttachmentAnnotation attachmentAnnotation,
                                       Context context);

    void saveAnnotationDrawings(List<Canvas> canvases, AttachmentAnnotation attachmentAnnotation,
                                Context context);

}
