/*
 * Keeps a queue of annotations that still need saving, stored in the content provider as rows of
 * organization, attachment and user id. Adding sends an update carrying insert_if_needed_key, and
 * removing deletes by attachment and user. The getters turn rows into AttachmentAnnotation objects
 * that carry only the attachment and user ids. Each write is applied as its own one-operation
 * batch, and failures are logged rather than thrown.
 */
package com.elrinix.pco.content.attachments;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderAttachmentAnnotationsToSaveDataHelper
        extends BaseContentProviderDataHelper implements AttachmentAnnotationsToSaveDataHelper
{
    private static final String TAG = ContentProviderAttachmentAnnotationsToSaveDataHelper.class
            .getSimpleName();

    @Override
    public List<AttachmentAnnotation> getAttachmentAnnotationsToSave(int organizationId,
                                                                     Context context)
    {
        // Stays null when no row matches, so callers get null rather than an empty list.
        List<AttachmentAnnotation> annotations = null;
        String[] selectionArgs = new String[]
                {
                        Integer.toString(organizationId)
                };
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.AttachmentAnnotationsToSave.CONTENT_URI,
                PCOContentProvider.AttachmentAnnotationsToSave.PROJECTION_ALL,
                "organization_id=?",
                selectionArgs,
                null);
        if (safeMoveToFirst(cursor))
        {
            annotations = new ArrayList<AttachmentAnnotation>();
            // Walks from the first row until the cursor passes the last one, adding one model per
            // row.
            while (!cursor.isAfterLast())
            {
                AttachmentAnnotation annotation = cursorToAttachmentAnnotation(cursor);
                annotations.add(annotation);
                cursor.moveToNext();
            }
        }
        safeClose(cursor);
        return annotations;
    }

    @Override
    public AttachmentAnnotation getAttachmentAnnotationToSave(String attachmentId, int userId,
                                                              Context context)
    {
        AttachmentAnnotation result = null;
        // userId is used as given here; -1 is not resolved to the current person.
        String[] selectionArgs = new String[]
                {
                        attachmentId,
                        Integer.toString(userId)
                };
        // No organization filter, so an entry under any organization counts.
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.AttachmentAnnotationsToSave.CONTENT_URI,
                PCOContentProvider.AttachmentAnnotationsToSave.PROJECTION_ALL,
                "attachment_id=? AND user_id=?",
                selectionArgs,
                null);
        // Only the first matching row is read.
        if (safeMoveToFirst(cursor))
        {
            result = cursorToAttachmentAnnotation(cursor);
        }
        safeClose(cursor);
        return result;
    }

    /**
     * Only the two id columns are read; every other field keeps the model's default.
     */
    private AttachmentAnnotation cursorToAttachmentAnnotation(Cursor cursor)
    {
        AttachmentAnnotation attachmentAnnotation = new AttachmentAnnotation();
        attachmentAnnotation.setAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow(
                "attachment_id")));
        attachmentAnnotation.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(
                "user_id")));
        return attachmentAnnotation;
    }

    @Override
    public void addAttachmentAnnotationToSave(int organizationId, String attachmentId, int userId,
                                              Context context)
    {
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        ContentValues values = prepareContentValues(organizationId, attachmentId, userId);
        // The selection matches all three ids, so organization is part of an entry's identity when
        // adding, unlike lookup and removal, which use only attachment and user.
        values.put("attachment_annotations_to_save.insert_if_needed_key", true);
        String[] selectionArgs = new String[]
                {
                        Integer.toString(organizationId),
                        attachmentId,
                        Integer.toString(userId)
                };

        addNewUpdateOperation(operations,
                PCOContentProvider.AttachmentAnnotationsToSave.CONTENT_URI,
                "organization_id=? AND attachment_id=? AND user_id=?"
                , selectionArgs, values);
        try
        {
            // One operation per batch; RemoteException and OperationApplicationException are
            // logged and swallowed.
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "Error adding attachment annotation to save", e);
        }
        catch (OperationApplicationException e)
        {
            Log.e(TAG, "Error adding attachment annotation to save", e);
        }
    }

    private ContentValues prepareContentValues(int organizationId, String attachmentId, int userId)
    {
        ContentValues values = new ContentValues();
        values.put("organization_id", organizationId);
        values.put("attachment_id", attachmentId);
        values.put("user_id", userId);
        return values;
    }

    @Override
    public void removeAttachmentAnnotationToSave(String attachmentId, int userId, Context context)
    {
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        String[] selectionArgs = new String[]
                {
                        attachmentId,
                        Integer.toString(userId)
                };
        // Deletes matching entries under every organization, since organization_id is not in the
        // selection.
        addNewDeleteOperation(operations,
                PCOContentProvider.AttachmentAnnotationsToSave.CONTENT_URI,
                "attachment_id=? AND user_id=?", selectionArgs);
        try
        {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        }
        catch (RemoteException e)
        {
            // Failures are logged only; the entry may then remain queued.
            Log.e(TAG, "Error deleting attachment annotation to save", e);
        }
        catch (OperationApplicationException e)
        {
            Log.e(TAG, "Error deleting attachment annotation to save", e);
        }
    }

}
