/*
 * Declares access to stored attachments: lookups by id, lists filtered by organization, plan or
 * download state, annotation source ids, page order, zooms and deletion. It extends
 * AttachmentStatusInterface, so the same helper records downloading, downloaded, failure,
 * timestamp and progress state, and it adds getters here for the downloading flag, downloaded flag
 * and progress. Several writers take a caller-supplied ArrayList of ContentProviderOperation next
 * to the Context.
 */
package com.elrinix.pco.content.attachments;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Zoom;

import java.util.ArrayList;
import java.util.List;

public interface AttachmentsDataHelper extends AttachmentStatusInterface
{
    Attachment getAttachment(String attachmentId, Context context);

    Loader<Attachment> createAttachmentByIdDataLoader(String attachmentId, Context context);

    /**
     * Looks attachments up by a list of ids; the overload below selects them by organization and
     * plan instead.
     */
    List<Attachment> getAttachments(List<String> attachmentIds, Context context);

    List<Attachment> getAttachments(int organizationId, String planId, Context context);

    List<Attachment> getPlanItemLinkedAttachments(int organizationId, Context context);

    /**
     * This method and the next return the same downloaded set and differ only in ordering, by name
     * here and by download time below.
     */
    List<Attachment> getDownloadedAttachmentsOrderedByName(Context context);

    List<Attachment> getDownloadedAttachmentsOrderedByDownloadedAt(Context context);

    /**
     * Takes the annotation type and source id together with the organization they apply to.
     */
    void updateAttachmentAnnotationSourceIds(String annotationType, String annotationSourceId,
                                             int organizationId, Context context);

    void updateAttachmentPageOrder(String attachmentId, String pageOrder, Context context);

    /**
     * Clears source ids on every attachment, with no organization filter.
     */
    void clearAllAttachmentAnnotationSourceIds(Context context);

    void saveAttachment(Attachment attachment,
                        ArrayList<ContentProviderOperation> operations, Context context);

    /**
     * One overload takes only the attachments; the other also takes the organization and plan they
     * belong to.
     */
    void saveAttachments(List<Attachment> attachments, ArrayList<ContentProviderOperation>
            operations, Context context);

    void saveAttachments(List<Attachment> attachments, int organizationId, String planId,
                         ArrayList<ContentProviderOperation> operations,
                         Context context);

    /**
     * Sets one downloading flag for the whole list, using the caller's operations list.
     */
    void updateAttachmentsDownloadingStatus(List<Attachment> attachments,
                                            boolean isDownloading,
                                            ArrayList<ContentProviderOperation> operations,
                                            Context context);

    /**
     * Clears status for every attachment; the method below limits it to the given list.
     */
    void clearAllAttachmentDownloadStatusInfo(Context context);

    void clearAttachmentDownloadStatusInfos(List<Attachment> attachments, Context context);

    /**
     * These three getters read back the state written through AttachmentStatusInterface.
     */
    boolean getAttachmentDownloadingStatus(String attachmentId, Context context);

    boolean getAttachmentDownloaded(String attachmentId, Context context);

    int getAttachmentDownloadingProgress(String attachmentId, Context context);

    /**
     * Deletion by organization and plan takes an operations list, unlike the single-id deletion
     * below.
     */
    void deleteAttachments(int organizationId, String planId,
                           ArrayList<ContentProviderOperation> operations, Context context);

    void deleteAttachment(String attachmentId, Context context);

    /**
     * Stores a list of zoom settings against one attachment id.
     */
    void saveAttachmentZooms(List<Zoom> zoomList, String attachmentId, Context context);
}
