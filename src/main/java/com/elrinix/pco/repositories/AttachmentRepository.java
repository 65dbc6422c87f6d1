/*
 * Declares operations on an attachment identified by its id. They save and process annotations at
 * a given width, and store its page order and its zoom, offsets and page index as strings, each
 * with an Android Context.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

public interface AttachmentRepository {

    void saveAttachmentAnnotations(String attachmentId, int width, Context context);

    void processAttachmentAnnotationsToSave(String attachmentId, int width, Context context);

    void updateAttachmentPageOrder(String attachmentId, String pageOrder, Context context);

    void updateAttachmentZoomAndOffsets(String attachmentId, String zoom,
                                        String offsetX, String offsetY, String pageIndex, Context context);
}
