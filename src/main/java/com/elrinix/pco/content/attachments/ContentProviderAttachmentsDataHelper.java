/*
 * Reads and writes attachment rows through the app's content provider, turning cursor rows into
 * Attachment objects and Attachment objects into ContentValues. Each write is built as a
 * ContentProviderOperation by addNewUpdateOperation and applied with applyBatch on
 * PCOContentProvider.AUTHORITY. Methods that take an operations list append to it when the caller
 * supplies one, and apply their own batch only when it is null, so several saves and deletes can
 * commit as one batch. Deletion is logical: rows get deleted_ind 'Y', the linked-object and
 * downloaded-list queries keep only 'N' rows, and saving writes 'N' back. Download state
 * (downloading, progress, downloaded, failed, downloaded_at) is written through separate URIs and
 * read back by cursorToAttachment and the single-flag getters.
 */
package com.elrinix.pco.content.attachments;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.loaders.AttachmentByIdLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Zoom;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both helper interfaces with one object whose only field is the constant log tag, so
 * each call works only from its arguments and the provider's data.
 */
public class ContentProviderAttachmentsDataHelper extends BaseContentProviderDataHelper
        implements AttachmentsDataHelper, AttachmentStatusInterface {

    /**
     * The fully qualified class name is the log tag for every batch failure that the methods below
     * log and then swallow.
     */
    private static final String TAG = ContentProviderAttachmentsDataHelper.class.getName();

    /**
     * Soft-deletes one attachment by setting deleted_ind to 'Y' in a batch of one update. The
     * deleted_ind='N' condition means a second call for the same id matches no row and changes
     * nothing. A failed batch is only logged, so the caller cannot tell whether the row was
     * marked.
     */
    @Override
    public void deleteAttachment(String attachmentId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=? AND deleted_ind='N'";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error (logically) deleting attachment", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error (logically) deleting attachment", e);
        }
    }

    /**
     * Marks every live attachment of one linked object as deleted. With a caller-supplied list the
     * update is only appended, and it takes effect when the caller applies that list. With null, a
     * private list is made and applied at once. The int id is turned into text because selection
     * arguments are strings: linkedObjectId 42 binds as "42" next to the type.
     */
    @Override
    public void deleteAttachments(int linkedObjectId, String linkedObjectType, ArrayList<ContentProviderOperation> operations, Context context) {
        boolean needToRunBatch = false;
        if (operations == null) {
            needToRunBatch = true;
            operations = new ArrayList<>();
        }

        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(linkedObjectId), linkedObjectType};
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, selection, selectionArgs, values);

        if (needToRunBatch) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error (logically) deleting attachments", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error (logically) deleting attachments", e);
            }
        }
    }

    /**
     * Creates a new AttachmentByIdLoader on each call, passing it the context, the id and this
     * helper instance.
     */
    @Override
    public Loader<Attachment> createAttachmentByIdDataLoader(String attachmentId, Context context) {
        return new AttachmentByIdLoader(context, attachmentId, this);
    }

    /**
     * Returns the first row whose id matches, or null when none does. Unlike the linked-object
     * query there is no deleted_ind filter, so a soft-deleted attachment is still returned. If
     * several rows share the id, the case-insensitive filename order decides which one is first.
     */
    @Override
    public Attachment getAttachment(String attachmentId, Context context) {
        Attachment attachment = null;

        String selection = "id=?";
        String[] selectionArgs = {attachmentId};
        String sortOrder = "LOWER(filename) ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI,
                PCOContentProvider.Attachments.PROJECTION_ALL,
                selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(cursor)) {
            attachment = cursorToAttachment(cursor);
        }
        // The cursor goes through safeClose on both the found and the not-found path before the
        // result is returned.
        safeClose(cursor);
        return attachment;
    }

    /**
     * Reads the downloaded flag through CONTENT_URI_DOWNLOADED with the download-status
     * projection. Only a stored value of exactly 1 counts as downloaded. No row, 0 or any other
     * number yields false.
     */
    @Override
    public boolean getAttachmentDownloaded(String attachmentId, Context context) {
        boolean downloaded = false;

        String selection = "id=?";
        String[] selectionArgs = {attachmentId};
        String sortOrder = "LOWER(filename) ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED,
                PCOContentProvider.Attachments.PROJECTION_DOWNLOAD_STATUS,
                selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(cursor)) {
            downloaded = (cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1);
        }
        safeClose(cursor);
        return downloaded;
    }

    /**
     * Reads downloading_progress for the id through its own URI. When no row matches it returns 0,
     * the same value clearAllAttachmentDownloadStatusInfo writes, so a missing attachment looks
     * the same as one whose download has not started.
     */
    @Override
    public int getAttachmentDownloadingProgress(String attachmentId, Context context) {
        int downloadingProgress = 0;

        String selection = "id=?";
        String[] selectionArgs = {attachmentId};
        String sortOrder = "LOWER(filename) ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING_PROGRESS,
                PCOContentProvider.Attachments.PROJECTION_DOWNLOAD_STATUS,
                selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(cursor)) {
            downloadingProgress = cursor.getInt(cursor.getColumnIndexOrThrow("downloading_progress"));
        }
        safeClose(cursor);
        return downloadingProgress;
    }

    /**
     * Reads the downloading flag through CONTENT_URI_DOWNLOADING. As with the downloaded flag,
     * only a stored 1 gives true, and a missing row gives false.
     */
    @Override
    public boolean getAttachmentDownloadingStatus(String attachmentId, Context context) {
        boolean downloading = false;

        String selection = "id=?";
        String[] selectionArgs = {attachmentId};
        String sortOrder = "LOWER(filename) ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING,
                PCOContentProvider.Attachments.PROJECTION_DOWNLOAD_STATUS,
                selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(cursor)) {
            downloading = (cursor.getInt(cursor.getColumnIndexOrThrow("downloading")) == 1);
        }
        safeClose(cursor);
        return downloading;
    }

    /**
     * Lists the live attachments linked to one object, ordered by filename ignoring case, so
     * "apple.pdf" comes before "Banana.pdf". When nothing matches the result is null rather than
     * an empty list, so callers must check for null.
     */
    @Override
    public List<Attachment> getAttachments(int linkedObjectId, String linkedObjectType, Context context) {
        List<Attachment> attachments = null;

        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(linkedObjectId), linkedObjectType};
        String sortOrder = "LOWER(filename) ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI,
                PCOContentProvider.Attachments.PROJECTION_ALL,
                selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(cursor)) {
            attachments = new ArrayList<>();
            // safeMoveToFirst has already placed the cursor on row one, so the loop reads the
            // current row before advancing, and stops once moveToNext passes the last row.
            while (!cursor.isAfterLast()) {
                Attachment attachment = cursorToAttachment(cursor);
                attachments.add(attachment);
                cursor.moveToNext();
            }
        }
        safeClose(cursor);

        return attachments;
    }

    /**
     * Fetches attachments for a list of ids in one IN query. A null or empty list skips the query
     * and returns null, and so does a list whose ids match no row. There is no deleted_ind filter,
     * so soft-deleted rows are included, and results come back in filename order, not in the order
     * of the ids.
     */
    @Override
    public List<Attachment> getAttachments(List<String> attachmentIds, Context context) {
        List<Attachment> attachments = null;

        if (attachmentIds != null && attachmentIds.size() > 0) {
            // The selection needs one ? marker per id, because selectionArgs holds exactly
            // attachmentIds.size() entries bound in list order: for ids "a", "b", "c" three args
            // are bound. A duplicated id still matches its row only once under IN.
            String selection = "id IN (" + makePlaceholders(attachmentIds.size()) + ")";
            String[] selectionArgs = new String[attachmentIds.size()];
            attachmentIds.toArray(selectionArgs);
            String sortOrder = "LOWER(filename) ASC";

            Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI,
                    PCOContentProvider.Attachments.PROJECTION_ALL,
                    selection, selectionArgs, sortOrder);
            if (safeMoveToFirst(cursor)) {
                attachments = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Attachment attachment = cursorToAttachment(cursor);
                    attachments.add(attachment);
                    cursor.moveToNext();
                }
            }
            safeClose(cursor);

        }

        return attachments;
    }

    /**
     * Shared body of the two public downloaded-list methods. It selects every row with
     * downloaded=1 that is not soft-deleted, passes the caller's sortBy text to the query as the
     * sort order, and returns null when no row matches.
     */
    private List<Attachment> getDownloadedAttachments(String sortBy, Context context) {
        List<Attachment> attachments = null;

        String selection = "downloaded=1 AND deleted_ind='N'";
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI,
                PCOContentProvider.Attachments.PROJECTION_ALL,
                selection, null, sortBy);
        if (safeMoveToFirst(cursor)) {
            attachments = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                Attachment attachment = cursorToAttachment(cursor);
                attachments.add(attachment);
                cursor.moveToNext();
            }
        }
        safeClose(cursor);

        return attachments;
    }


    /**
     * Queries the PlanItemAttachments URI with no projection, selection or sort, so the provider
     * decides the columns and the order. The plan item id is passed only as a selection argument;
     * with no selection string here, it takes effect only if the provider for that URI binds it
     * itself. Each row must still carry every column cursorToAttachment reads, or
     * getColumnIndexOrThrow throws.
     */
    @Override
    public List<Attachment> getPlanItemLinkedAttachments(int planItemId, Context context) {
        List<Attachment> attachments = null;
        String[] selectionArgs = {Integer.toString(planItemId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanItemAttachments.CONTENT_URI, null, null, selectionArgs, null);
        if (safeMoveToFirst(cursor)) {
            attachments = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                Attachment attachment = cursorToAttachment(cursor);
                attachments.add(attachment);
                cursor.moveToNext();
            }
        }

        safeClose(cursor);

        return attachments;
    }

    /**
     * Writes one attachment as an update on its id, with the upsert flag added to the values so a
     * missing row can be inserted. A null attachment, or one with a null id, is skipped with no
     * write and no error. Because prepareContentValues sets deleted_ind to 'N', saving a
     * soft-deleted attachment makes it live again.
     */
    @Override
    public void saveAttachment(Attachment attachmentOrSong, ArrayList<ContentProviderOperation> operations, Context context) {
        if (attachmentOrSong != null && attachmentOrSong.getId() != null) {
            boolean needToRunBatch = false;
            if (operations == null) {
                needToRunBatch = true;
                operations = new ArrayList<>();
            }

            ContentValues values = prepareContentValues(attachmentOrSong, true);
            // WE'RE RELYING ON THE FACT THAT CONTENT PROVIDER UPSERTs
            values.put("attachments.insert_if_needed_key", Boolean.TRUE);

            String selection = "id=?";
            String[] selectionArgs = {attachmentOrSong.getId()};
            addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, selection, selectionArgs, values);

            if (needToRunBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving attachment", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving attachment", e);
                }
            }
        }
    }

    /**
     * Saves each attachment in one batch. The shared list is passed to saveAttachment, so none of
     * those calls applies its own batch; only the single applyBatch here, or the caller's, commits
     * them. A null or empty list adds and applies nothing, and saveAttachment skips entries with a
     * null id.
     */
    @Override
    public void saveAttachments(List<Attachment> attachments, ArrayList<ContentProviderOperation> operations, Context context) {
        if (attachments != null && attachments.size() > 0) {
            boolean needToRunBatch = false;
            if (operations == null) {
                needToRunBatch = true;
                operations = new ArrayList<>();
            }
            for (Attachment attachmentOrSong : attachments) {
                saveAttachment(attachmentOrSong, operations, context);
            }
            if (needToRunBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving attachments", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving attachments", e);
                }
            }
        }
    }

    /**
     * Replaces the attachment set of one linked object. The soft delete of all its current
     * attachments is queued first and the saves after it. Since a batch applies its operations in
     * list order, the saved ones end up live again while any left out of the list stay deleted.
     * With live A and B and a list holding B and C, A ends deleted, B is restored and C is
     * upserted. An empty list still queues the delete and so removes every attachment of that
     * object; only null skips everything.
     */
    @Override
    public void saveAttachments(List<Attachment> attachments, int linkedObjectId, String linkedObjectType, ArrayList<ContentProviderOperation> operations, Context context) {
        if (attachments != null) {
            boolean needToRunBatch = false;
            if (operations == null) {
                needToRunBatch = true;
                operations = new ArrayList<>();
            }

            // This delete must stay ahead of the saves: queued after them, it would also mark the
            // just-saved attachments as deleted.
            deleteAttachments(linkedObjectId, linkedObjectType, operations, context);

            // Saved attachments keep whatever linked object their own fields carry; linkedObjectId
            // and linkedObjectType only scope the delete above.
            for (Attachment attachmentOrSong : attachments) {
                saveAttachment(attachmentOrSong, operations, context);
            }

            if (needToRunBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving attachments", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving attachments", e);
                }
            }
        }
    }

    /**
     * Replaces the stored zoom list of one attachment with the JSON text from Zoom.toJsonString
     * and leaves every other column as it is. cursorToAttachment turns it back with
     * Zoom.fromJsonString.
     */
    @Override
    public void saveAttachmentZooms(List<Zoom> zooms, String attachmentId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("zooms", Zoom.toJsonString(zooms));

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment zooms", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment zooms", e);
        }
    }


    /**
     * Stores pageOrder as given in comma_separated_page_order. saveAttachment fills the same
     * column from getCommaSeparatedPageOrder, so a later save of an Attachment overwrites this
     * value.
     */
    @Override
    public void updateAttachmentPageOrder(String attachmentId, String pageOrder, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("comma_separated_page_order", pageOrder);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment page order", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment page order", e);
        }
    }

    /**
     * Records which attachment and user the annotations of an existing attachment come from,
     * writing both columns in one update. prepareContentValues never writes these columns, so a
     * later save of the attachment keeps them.
     */
    @Override
    public void updateAttachmentAnnotationSourceIds(String existingAttachmentId, String annotationSourceAttachmentId, int annotationSourceUserId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        String[] selectionArgs = {existingAttachmentId};

        ContentValues values = new ContentValues();
        values.put("annotation_attachment_id", annotationSourceAttachmentId);
        values.put("annotation_user_id", annotationSourceUserId);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment annotation source ids", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment annotation source ids", e);
        }
    }

    /**
     * Resets the annotation source on every attachment row, soft-deleted ones included.
     */
    @Override
    public void clearAllAttachmentAnnotationSourceIds(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // NOTE: Using null for selection and selectionArgs, which will cause all records to be updated

        ContentValues values = new ContentValues();
        // A null attachment id together with user id -1 is the cleared state. cursorToAttachment
        // then reads -1 through getInt and null through getString.
        values.putNull("annotation_attachment_id");
        values.put("annotation_user_id", -1);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI, null, null, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error clearing all attachment annotation source ids", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error clearing all attachment annotation source ids", e);
        }

    }

    /**
     * Context-first form that forwards unchanged to updateAttachmentDownloadingStatus, where the
     * write happens. setDownloadProgress, setDownloadedAndDownloadFailed and setDownloadedAt below
     * follow the same pattern.
     */
    @Override
    public void setDownloadingStatus(Context context, String attachmentId, boolean downloading) {
        updateAttachmentDownloadingStatus(attachmentId, downloading, context);
    }

    /**
     * Sets the downloading flag of one attachment through CONTENT_URI_DOWNLOADING, the URI
     * getAttachmentDownloadingStatus reads from. It always runs its own batch of one operation and
     * cannot join a caller's list.
     */
    public void updateAttachmentDownloadingStatus(String attachmentId, boolean downloading, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("downloading", downloading);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment downloading", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment downloading", e);
        }
    }

    /**
     * Sets the same downloading flag on each given attachment with one update per id, queued in
     * list order. As with the other list methods, a supplied operations list is only appended to,
     * while a null one is created and applied here. An empty attachment list queues nothing.
     */
    @Override
    public void updateAttachmentsDownloadingStatus(List<Attachment> attachmentsOrSongs, boolean downloading,
                                                   ArrayList<ContentProviderOperation> operations, Context context) {
        boolean needToRunBatch = false;
        if (operations == null) {
            needToRunBatch = true;
            operations = new ArrayList<>();
        }

        String selection = "id=?";
        ContentValues values = new ContentValues();
        values.put("downloading", downloading);

        for (Attachment attachmentOrSong : attachmentsOrSongs) {
            String[] selectionArgs = {attachmentOrSong.getId()};
            addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING,
                    selection, selectionArgs, values);
        }

        if (needToRunBatch) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error updating attachments downloading", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error updating attachments downloading", e);
            }
        }

    }

    /**
     * Forwards to updateAttachmentDownloadingProgress with the arguments reordered.
     */
    @Override
    public void setDownloadProgress(Context context, String attachmentId, int progress) {
        updateAttachmentDownloadingProgress(attachmentId, progress, context);
    }

    /**
     * Writes the progress value as given, with no range check, through
     * CONTENT_URI_DOWNLOADING_PROGRESS; getAttachmentDownloadingProgress reads it back from the
     * same URI.
     */
    public void updateAttachmentDownloadingProgress(String attachmentId, int progress, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("downloading_progress", progress);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING_PROGRESS, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment downloading progress", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment downloading progress", e);
        }
    }

    /**
     * Resets progress to 0 and both downloaded and download_failed to false on every attachment.
     * The downloading flag and downloaded_at are not in the values, so they keep whatever they
     * held.
     */
    @Override
    public void clearAllAttachmentDownloadStatusInfo(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentValues values = new ContentValues();
        values.put("downloading_progress", 0);
        values.put("downloaded", false);
        values.put("download_failed", false);

        // NOTE: No selection/selectionArgs, which means the update will be applied to all attachments
        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOAD_STATUS, null, null, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error clearing all attachment download status info", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error clearing all attachment download status info", e);
        }
    }

    /**
     * Applies the same reset as clearAllAttachmentDownloadStatusInfo, but only to the listed ids,
     * with one update each and always in its own batch. An empty list still calls applyBatch, with
     * no operations.
     */
    @Override
    public void clearAttachmentDownloadStatusInfos(List<Attachment> attachmentsOrSongs, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentValues values = new ContentValues();
        values.put("downloading_progress", 0);
        values.put("downloaded", false);
        values.put("download_failed", false);

        String selection = "id=?";

        for (Attachment attachmentOrSong : attachmentsOrSongs) {
            String[] selectionArgs = {attachmentOrSong.getId()};
            addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOAD_STATUS, selection, selectionArgs, values);
        }

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error clearing attachments download status info", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error clearing attachments download status info", e);
        }
    }

    /**
     * Forwards to updateAttachmentDownloadedAndDownloadFailed with the arguments reordered.
     */
    @Override
    public void setDownloadedAndDownloadFailed(Context context, String attachmentId, boolean downloaded, boolean downloadFailed) {
        updateAttachmentDownloadedAndDownloadFailed(attachmentId, downloaded, downloadFailed, context);
    }

    /**
     * Writes downloaded and download_failed together in one update so both flags change at once; a
     * failed download, for example, is stored as downloaded false and download_failed true in the
     * same operation.
     */
    public void updateAttachmentDownloadedAndDownloadFailed(String attachmentId, boolean downloaded,
                                                            boolean downloadFailed, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        String selection = "id=?";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        values.put("download_failed", downloadFailed);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment downloaded/failed", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment downloaded/failed", e);
        }
    }

    /**
     * Forwards to updateAttachmentDownloadedAt with the arguments reordered.
     */
    @Override
    public void setDownloadedAt(Context context, String attachmentId, String downloadedAt) {
        updateAttachmentDownloadedAt(attachmentId, downloadedAt, context);
    }

    /**
     * Stores downloadedAt as text through CONTENT_URI_DOWNLOADED_AT. Sorting by downloaded_at
     * casts it to INTEGER, so it orders by time only when the text holds a whole number.
     */
    public void updateAttachmentDownloadedAt(String attachmentId, String downloadedAt, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        String[] selectionArgs = {attachmentId};

        ContentValues values = new ContentValues();
        values.put("downloaded_at", downloadedAt);

        addNewUpdateOperation(operations, PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED_AT, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating attachment downloaded at", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating attachment downloaded at", e);
        }
    }

    /**
     * Returns downloaded, non-deleted attachments in case-insensitive filename order, or null when
     * there are none.
     */
    @Override
    public List<Attachment> getDownloadedAttachmentsOrderedByName(Context context) {
        String sortOrderByName = "LOWER(filename) ASC";
        return getDownloadedAttachments(sortOrderByName, context);
    }

    @Override
    public List<Attachment> getDownloadedAttachmentsOrderedByDownloadedAt(Context context) {
        // downloaded_at is stored as text, so it is cast to INTEGER to sort by number. As text
        // "1000" would sort before "900"; as integers 900 comes first. Text that is not a number
        // casts to 0 and so sorts ahead of real values.
        String sortOrderByDownloadedAt = "CAST(downloaded_at AS INTEGER) ASC";
        return getDownloadedAttachments(sortOrderByDownloadedAt, context);
    }

    /**
     * Maps an Attachment onto column values for saveAttachment, the only caller, which always
     * passes includeId true. deleted_ind is always set to 'N'. The annotation columns and the
     * download-state columns (downloading, downloading_progress, downloaded, download_failed,
     * downloaded_at) are not written, so a save keeps what the other update methods stored.
     */
    private ContentValues prepareContentValues(Attachment attachmentOrSong, boolean includeId) {
        ContentValues values = new ContentValues();

        if (includeId) {
            values.put("id", attachmentOrSong.getId());
        }
        values.put("attachment_type", attachmentOrSong.getAttachmentType());
        values.put("filename", attachmentOrSong.getFilename());
        values.put("display_name", attachmentOrSong.getDisplayName());
        values.put("url", attachmentOrSong.getUrl());
        values.put("streamable", attachmentOrSong.isStreamable());
        values.put("web_streamable", attachmentOrSong.isWebStreamable());
        values.put("downloadable", attachmentOrSong.isDownloadable());
        values.put("allow_mp3_download", attachmentOrSong.isAllowMp3Download());
        values.put("created_at", attachmentOrSong.getCreatedAt());
        values.put("created_by_id", attachmentOrSong.getCreatedById());
        values.put("updated_at", attachmentOrSong.getUpdatedAt());
        values.put("content_type", attachmentOrSong.getContentType());
        values.put("secure_link", attachmentOrSong.getSecureLink());
        values.put("size", attachmentOrSong.getSize());
        values.put("linked_object_id", attachmentOrSong.getLinkedObjectId());
        values.put("linked_object_type", attachmentOrSong.getLinkedObjectType());
        values.put("comma_separated_page_order", attachmentOrSong.getCommaSeparatedPageOrder());
        values.put("comma_separated_attachment_type_ids", attachmentOrSong.getCommaSeparatedAttachmentTypeIds());
        values.put("offset_x", attachmentOrSong.getOffsetX());
        values.put("offset_y", attachmentOrSong.getOffsetY());
        values.put("zoom", attachmentOrSong.getZoom());
        // Zooms are kept as one JSON text column, the same form saveAttachmentZooms writes.
        values.put("zooms", Zoom.toJsonString(attachmentOrSong.getZooms()));
        values.put("api_link", attachmentOrSong.getApiLink());
        values.put("has_preview", attachmentOrSong.isHasPreview());

        values.put("arrangement_id", attachmentOrSong.getArrangementId());
        values.put("sequence_id", attachmentOrSong.getSequenceId());
        values.put("transposable", attachmentOrSong.isTransposable());

        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Builds an Attachment from the cursor's current row without moving the cursor, so callers
     * position and advance it themselves. Every named column must be present or
     * getColumnIndexOrThrow throws, so any query feeding this method must return all of them, the
     * download-status columns included. Integer flags become booleans as any non-zero value: 1 or
     * 2 give true and 0 gives false.
     */
    public Attachment cursorToAttachment(Cursor cursor) {
        Attachment attachmentOrSong = new Attachment();

        attachmentOrSong.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        attachmentOrSong.setAttachmentType(cursor.getString(cursor.getColumnIndexOrThrow("attachment_type")));
        attachmentOrSong.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("filename")));
        attachmentOrSong.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        attachmentOrSong.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        attachmentOrSong.setStreamable(cursor.getInt(cursor.getColumnIndexOrThrow("streamable")) != 0);
        attachmentOrSong.setWebStreamable(cursor.getInt(cursor.getColumnIndexOrThrow("web_streamable")) != 0);
        attachmentOrSong.setDownloadable(cursor.getInt(cursor.getColumnIndexOrThrow("downloadable")) != 0);
        attachmentOrSong.setAllowMp3Download(cursor.getInt(cursor.getColumnIndexOrThrow("allow_mp3_download")) != 0);
        attachmentOrSong.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        attachmentOrSong.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
        attachmentOrSong.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
        attachmentOrSong.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("content_type")));
        attachmentOrSong.setSecureLink(cursor.getString(cursor.getColumnIndexOrThrow("secure_link")));
        attachmentOrSong.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("size")));
        attachmentOrSong.setLinkedObjectId(cursor.getInt(cursor.getColumnIndexOrThrow("linked_object_id")));
        attachmentOrSong.setLinkedObjectType(cursor.getString(cursor.getColumnIndexOrThrow("linked_object_type")));
        attachmentOrSong.setCommaSeparatedPageOrder(cursor.getString(cursor.getColumnIndexOrThrow("comma_separated_page_order")));
        attachmentOrSong.setCommaSeparatedAttachmentTypeIds(cursor.getString(cursor.getColumnIndexOrThrow("comma_separated_attachment_type_ids")));
        attachmentOrSong.setOffsetX(cursor.getFloat(cursor.getColumnIndexOrThrow("offset_x")));
        attachmentOrSong.setOffsetY(cursor.getFloat(cursor.getColumnIndexOrThrow("offset_y")));
        attachmentOrSong.setZoom(cursor.getFloat(cursor.getColumnIndexOrThrow("zoom")));
        attachmentOrSong.setAnnotationUserId(cursor.getInt(cursor.getColumnIndexOrThrow("annotation_user_id")));
        attachmentOrSong.setAnnotationAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow("annotation_attachment_id")));
        attachmentOrSong.setZooms(Zoom.fromJsonString(cursor.getString(cursor.getColumnIndexOrThrow("zooms"))));
        attachmentOrSong.setApiLink(cursor.getString(cursor.getColumnIndexOrThrow("api_link")));
        attachmentOrSong.setHasPreview(cursor.getInt(cursor.getColumnIndexOrThrow("has_preview")) != 0);
        attachmentOrSong.setArrangementId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangement_id")));
        attachmentOrSong.setSequenceId(cursor.getInt(cursor.getColumnIndexOrThrow("sequence_id")));
        attachmentOrSong.setTransposable(cursor.getInt(cursor.getColumnIndexOrThrow("transposable")) != 0);

        // The download-state columns read here are never written by prepareContentValues; their
        // values come from the status update methods above.
        attachmentOrSong.setDownloading(cursor.getInt(cursor.getColumnIndexOrThrow("downloading")) != 0);
        attachmentOrSong.setDownloadProgress(cursor.getInt(cursor.getColumnIndexOrThrow("downloading_progress")));
        attachmentOrSong.setDownloaded(cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) != 0);
        attachmentOrSong.setDownloadFailed(cursor.getInt(cursor.getColumnIndexOrThrow("download_failed")) != 0);

        attachmentOrSong.setDownloadedAt(cursor.getString(cursor.getColumnIndexOrThrow("downloaded_at")));

        return attachmentOrSong;
    }
}
