/*
 * Contract for a host that stores edited annotations for the current page and returns pending ones
 * by attachment id.
 */
package com.elrinix.musicstand.pageview.annotations;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;

public interface AnnotationsParent {
    void processCurrentPageAnnotations(AttachmentAnnotation attachmentAnnotation);
    AttachmentAnnotation getAnnotations(String attachmentId);
}
