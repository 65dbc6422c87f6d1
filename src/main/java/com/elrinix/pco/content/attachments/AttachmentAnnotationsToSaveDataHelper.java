/*
 * Declares a queue of attachment annotations that still need saving, keyed by attachment id and
 * user id and listed per organization.
 */
package com.elrinix.pco.content.attachments;

import android.content.Context;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.util.List;

public interface AttachmentAnnotationsToSaveDataHelper
{
    /**
     * The content-provider implementation returns null, not an empty list, when the organization
     * has no entries.
     */
    List<AttachmentAnnotation> getAttachmentAnnotationsToSave(int organizationId, Context context);

    AttachmentAnnotation getAttachmentAnnotationToSave(String attachmentId, int userId,
                                                       Context context);

    void addAttachmentAnnotationToSave(int organizationId, String attachmentId, int userId,
                                       Context context);

    void removeAttachmentAnnotationToSave(String attachmentId, int userId, Context context);

}
