/*
 * Stores attachment annotation metadata in the content provider as one row per attachment and
 * user, and hands canvas drawings to an AnnotationDrawingsDataHelper. Reads return only undeleted
 * rows and attach drawings when asked. saveAttachmentAnnotation reads the existing row first. It
 * queues an id-only update when the id differs, then a full update flagged insert_if_needed_key
 * when the incoming updated_at is not older, and applies both in one batch under a class-wide
 * lock. clearAttachmentAnnotations builds on both by overwriting the row with an empty annotation
 * unless an entry is waiting in the to-save queue.
 */
package com.elrinix.pco.content.attachments;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.loaders.AttachmentAnnotationLoader;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContentProviderAttachmentAnnotationsDataHelper extends BaseContentProviderDataHelper
        implements AttachmentAnnotationsDataHelper
{
    private static final String TAG = ContentProviderAttachmentAnnotationsDataHelper.class
            .getSimpleName();

    /**
     * Static, so every instance shares it: saves run one at a time, so two saves for the same
     * attachment and user cannot both read the old row before either batch is applied.
     */
    private static final Object saveAttachmentAnnotationLock = new Object();

    /**
     * Resolves the current person when a caller passes userId -1.
     */
    private PeopleDataHelper peopleDataHelper;
    /**
     * Canvases live outside the provider row, so this helper loads and saves them separately.
     */
    private AnnotationDrawingsDataHelper annotationDrawingsDataHelper;

    public ContentProviderAttachmentAnnotationsDataHelper(
            AnnotationDrawingsDataHelper annotationDrawingsDataHelper,
            PeopleDataHelper peopleDataHelper)
    {
        this.annotationDrawingsDataHelper = annotationDrawingsDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    public Loader<AttachmentAnnotation> createAttachmentAnnotationDataLoader(String attachmentId, int userId,
                                                           boolean includeCanvases, Context context)
    {
        return new AttachmentAnnotationLoader(context, attachmentId, userId, includeCanvases, this);
    }

    @Override
    public AttachmentAnnotation getAttachmentAnnotation(String attachmentId, int userId,
                                                        boolean includeCanvases, Context context)
    {
        AttachmentAnnotation result = null;
        // Order must match the placeholders: attachment id first, then the resolved user id.
        String[] selectionArgs = new String[]
                {
                        attachmentId,
                        Integer.toString(getUserId(userId, context))
                };
        // Rows with deleted_ind other than 'N' are hidden; if several rows match, lowercase
        // user_name order decides which one is read.
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.AttachmentAnnotations.CONTENT_URI,
                PCOContentProvider.AttachmentAnnotations.PROJECTION_ALL,
                "attachment_id=? AND user_id=? AND deleted_ind='N'",
                selectionArgs,
                "LOWER(user_name) ASC");
        // Only the first row is read; with no match the result stays null and no drawings are
        // loaded.
        if (safeMoveToFirst(cursor))
        {
            result = cursorToAttachmentAnnotation(cursor);
            // With the flag false, canvases stay unset on the returned model rather than being an
            // empty list.
            if (includeCanvases)
            {
                result.setCanvases(
                        annotationDrawingsDataHelper.getAnnotationDrawings(result, context));
            }
        }
        safeClose(cursor);
        return result;
    }

    /**
     * -1 is a sentinel for the current person: getUserId(-1) returns getCurrentPersonId, while
     * getUserId(42) or getUserId(0) return the value unchanged.
     */
    private int getUserId(int userId, Context context)
    {
        if (userId == -1)
        {
            return peopleDataHelper.getCurrentPersonId(context);
        }
        return userId;
    }

    /**
     * Maps one row to a model with metadata only, never canvases. getColumnIndexOrThrow throws
     * IllegalArgumentException if the projection lacks one of these columns.
     */
    private AttachmentAnnotation cursorToAttachmentAnnotation(Cursor cursor)
    {
        AttachmentAnnotation attachmentAnnotation = new AttachmentAnnotation();
        attachmentAnnotation.setId(cursor.getString(cursor.getColumnIndexOrThrow(
                "id")));
        attachmentAnnotation.setAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow(
                "attachment_id")));
        attachmentAnnotation.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(
                "user_id")));
        attachmentAnnotation.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow(
                "created_at")));
        attachmentAnnotation.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow(
                "updated_at")));
        attachmentAnnotation.setUserName(cursor.getString(cursor.getColumnIndexOrThrow(
                "user_name")));
        attachmentAnnotation.setPackageHash(cursor.getString(cursor.getColumnIndexOrThrow(
                "package_hash")));
        attachmentAnnotation.setPackageIdentifier(cursor.getString(cursor.getColumnIndexOrThrow(
                "package_identifier")));
        attachmentAnnotation.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(
                "status")));
        attachmentAnnotation.setUploadedAt(cursor.getString(cursor.getColumnIndexOrThrow(
                "uploaded_at")));
        attachmentAnnotation.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow(
                "version")));
        return attachmentAnnotation;
    }

    @Override
    public void clearAttachmentAnnotations(String attachmentId, int userId,
                                                AttachmentAnnotationsToSaveDataHelper
                                                        attachmentAnnotationsToSaveDataHelper,
                                                boolean force, Context context)
    {
        // Skips everything when not forced and the queue still holds this attachment and user. The
        // queue lookup uses userId as given, while getAttachmentAnnotation below resolves -1 to
        // the current person.
        if (force || attachmentAnnotationsToSaveDataHelper.getAttachmentAnnotationToSave(
                attachmentId, userId, context) == null)
        {
            AttachmentAnnotation currentAttachmentAnnotation = getAttachmentAnnotation(
                    attachmentId, userId, false, context);
            // No stored row means nothing to clear, so no empty row is created.
            if (currentAttachmentAnnotation != null)
            {
                // Keeps the stored row's user id and name. includeCanvases and force are both
                // true, so the drawings are saved from the empty annotation and the date check
                // cannot block the write.
                saveAttachmentAnnotation(AttachmentAnnotation.createEmptyAnnotation(attachmentId,
                                currentAttachmentAnnotation.getUserId(),
                                currentAttachmentAnnotation.getUserName()), true, true,
                        context);
            }
        }
    }

    @Override
    public void saveAttachmentAnnotation(AttachmentAnnotation attachmentAnnotation,
                                         boolean includeCanvases, boolean forceInsert,
                                         Context context)
    {
        // A null annotation does nothing, without logging.
        if (attachmentAnnotation != null)
        {
            synchronized (saveAttachmentAnnotationLock)
            {
                ArrayList<ContentProviderOperation> operations =
                        new ArrayList<ContentProviderOperation>();
                ContentValues values = prepareContentValues(attachmentAnnotation);
                // The flag goes with the full row values in the update below.
                values.put("attachment_annotations.insert_if_needed_key", true);
                // Uses the annotation's user id unchanged, so -1 is not resolved to the current
                // person in these arguments.
                String[] selectionArgs = new String[]
                        {
                                attachmentAnnotation.getAttachmentId(),
                                Integer.toString(attachmentAnnotation.getUserId())
                        };
                boolean canInsertOrUpdate = true;
                // Read without canvases, only to compare the id and updated_at with the incoming
                // annotation.
                AttachmentAnnotation existingAnnotationOfThisUser =
                        getAttachmentAnnotation(attachmentAnnotation.getAttachmentId(),
                                attachmentAnnotation.getUserId(), false, context);
                if (existingAnnotationOfThisUser != null)
                {
                    // use the given ID if it differs from the stored one
                    if (!TextUtils.equals(attachmentAnnotation.getId(),
                            existingAnnotationOfThisUser.getId()))
                    {
                        // Queued before the date check and apart from the full values, so the
                        // stored id is replaced even when the date check later skips the full
                        // write.
                        ContentValues updateIdOnlyValues = new ContentValues();
                        updateIdOnlyValues.put("id",
                                attachmentAnnotation.getId());
                        addNewUpdateOperation(operations,
                                PCOContentProvider.AttachmentAnnotations.CONTENT_URI,
                                "attachment_id=? AND user_id=?", selectionArgs
                                , updateIdOnlyValues);
                    }
                    // get existingAnnotationOfThisUser.getUpdatedAt() and
                    // attachmentAnnotation.getUpdatedAt() and only write to db if
                    // attachmentAnnotation.getUpdatedAt() is the same or later date
                    Date existingAnnotationOfThisUserUpdatesAtDate = ApiDateUtils
                            .parseApiPCODate(existingAnnotationOfThisUser.getUpdatedAt(), Locale.US, true);
                    Date attachmentAnnotationUpdatedAtDate = ApiDateUtils
                            .parseApiPCODate(attachmentAnnotation.getUpdatedAt(), Locale.US, true);
                    // If either date fails to parse, canInsertOrUpdate stays true and the write
                    // goes ahead. For example, stored 10:00 and incoming 09:59 gives false; equal
                    // times or a later incoming time give true.
                    if (existingAnnotationOfThisUserUpdatesAtDate != null
                            && attachmentAnnotationUpdatedAtDate != null)
                    {
                        canInsertOrUpdate = attachmentAnnotationUpdatedAtDate.after(
                                existingAnnotationOfThisUserUpdatesAtDate)
                                || attachmentAnnotationUpdatedAtDate.equals(
                                existingAnnotationOfThisUserUpdatesAtDate);
                    }
                }
                // forceInsert bypasses the date check. With no existing row, canInsertOrUpdate is
                // already true.
                if (canInsertOrUpdate || forceInsert)
                {
                    addNewUpdateOperation(operations,
                            PCOContentProvider.AttachmentAnnotations.CONTENT_URI,
                            "attachment_id=? AND user_id=?", selectionArgs
                            , values);
                    // Drawings are written at once, before the batch below is applied, so a failed
                    // batch still leaves the new drawings on disk.
                    if (includeCanvases)
                    {
                        annotationDrawingsDataHelper.saveAnnotationDrawings(
                                attachmentAnnotation.getCanvases(), attachmentAnnotation, context);
                    }
                }
                else
                {
                    Log.d(TAG, "skipped saving annotation");
                }
                try
                {
                    // The list is empty when the write was skipped and the ids already matched;
                    // then the provider is not called.
                    if (operations.size() > 0)
                    {
                        context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY,
                                operations);
                    }
                }
                catch (RemoteException e)
                {
                    // Failures are only logged; the caller gets no sign that the save failed.
                    Log.e(TAG, "Error saving attachment annotation", e);
                }
                catch (OperationApplicationException e)
                {
                    Log.e(TAG, "Error saving attachment annotation", e);
                }
            }
        }
    }

    /**
     * Builds the full row from the model. deleted_ind is always 'N' and the update selection does
     * not filter on it, so saving over a soft-deleted row makes it visible again to
     * getAttachmentAnnotation.
     */
    private ContentValues prepareContentValues(AttachmentAnnotation attachmentAnnotation)
    {
        ContentValues values = new ContentValues();
        values.put("id",
                attachmentAnnotation.getId());
        values.put("attachment_id",
                attachmentAnnotation.getAttachmentId());
        values.put("user_id",
                attachmentAnnotation.getUserId());
        values.put("created_at",
                attachmentAnnotation.getCreatedAt());
        values.put("updated_at",
                attachmentAnnotation.getUpdatedAt());
        values.put("user_name",
                attachmentAnnotation.getUserName());
        values.put("package_hash",
                attachmentAnnotation.getPackageHash());
        values.put("package_identifier",
                attachmentAnnotation.getPackageIdentifier());
        values.put("status",
                attachmentAnnotation.getStatus());
        values.put("uploaded_at",
                attachmentAnnotation.getUploadedAt());
        values.put("version",
                attachmentAnnotation.getVersion());
        values.put("deleted_ind",
                "N");
        return values;
    }

}
