/*
 * Declares the attachment operations the app calls: fetching an attachment and its annotations,
 * opening or transposing it, marking it skipped, reading playback and drawing data, editing
 * annotations and zoom settings, and reordering pages. Every method takes an Android Context
 * first. Results come back as model objects, an ApiResponseWrapper or a bare int. CacheFactory
 * hands an instance of this interface to the file-based audio attachment cache it builds.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Project;

import java.util.List;

public interface AttachmentApi {

    Attachment getAttachment(Context context, String attachmentId);
    List<AttachmentAnnotation> getAttachmentAnnotations(Context context, String attachmentId);

    AttachmentActivity openAttachment(Context context, Attachment attachment);
    AttachmentActivity getTransposedUrl(Context context, Attachment attachment, String transposePrompt);

    int setAttachmentSkipped(Context context, Attachment attachment, boolean skip);
    /**
     * Unlike the other lookups, this one takes numeric organization and user ids rather than a
     * String attachment id, along with a list of attachments.
     */
    List<Attachment> getSkippedAttachments(Context context, int orgId, List<Attachment> resolvers, int userId);

    String getAttachmentPlayed(Context context, Attachment attachment);
    Project getAttachmentAnnotationDrawings(Context context, String attachmentid, String annotationId);

    ApiResponseWrapper updateAttachmentAnnotation(Context context, String attachmentId, AttachmentAnnotation annotation);
    ApiResponseWrapper addAttachmentAnnotation(Context context, String attachmentId, AttachmentAnnotation annotation);
    int deleteAttachmentAnnotation(Context context, String attachmentId, AttachmentAnnotation annotation);

    ApiResponseWrapper updateAttachmentZoom(Context context, String attachmentId, Zoom zoom);
    ApiResponseWrapper addAttachmentZoom(Context context, String attachmentId, Zoom zoom);

    /**
     * The public modifier is redundant in an interface, and this method takes only the attachment.
     */
    public int reorderAttachmentPages(Context ctx, Attachment attachment);


}
