/*
 * Declares loading, reading, clearing and saving of one user's annotation on an attachment; canvas
 * drawings are loaded or saved only when includeCanvases is set.
 */
package com.elrinix.pco.content.attachments;

import androidx.loader.content.Loader;

import android.content.Context;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;

public interface AttachmentAnnotationsDataHelper
{
    Loader<AttachmentAnnotation> createAttachmentAnnotationDataLoader(String attachmentId, int userId,
                                             boolean includeCanvases, Context context);

    /**
     * In the content-provider implementation a userId of -1 selects the current person, and null
     * comes back when no undeleted row matches.
     */
    AttachmentAnnotation getAttachmentAnnotation(String attachmentId, int userId,
                                                 boolean includeCanvases, Context context);

    /**
     * With force false, the content-provider implementation leaves the annotation untouched while
     * an entry for it waits in the to-save queue.
     */
    void clearAttachmentAnnotations(String attachmentId, int userId,
                                         AttachmentAnnotationsToSaveDataHelper attachmentAnnotationsToSaveDataHelper,
                                         boolean force, Context context);

    void saveAttachmentAnnotation(AttachmentAnnotation attachmentAnnotation,
                                  boolean includeCanvases, boolean force,
                                  Context context);


}
