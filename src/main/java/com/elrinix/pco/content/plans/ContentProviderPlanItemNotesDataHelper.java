/*
 * Reads and writes the notes attached to a plan item through the content provider.
 * getPlanItemNotes queries one plan item's notes sorted by category name and maps each cursor row
 * to a PlanItemNote with cursorToPlanItemNote. savePlanItemNotes queues a delete of the plan
 * item's existing notes, followed by one update per note carrying the insert_if_needed_key flag.
 * It applies the batch itself only when the caller passes no operations list.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.PlanItemNote;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Helper to handle logically updating data associated with the Plan Item Notes entity
 */
public class ContentProviderPlanItemNotesDataHelper extends BaseContentProviderDataHelper implements PlanItemNotesDataHelper {

    private static final String TAG = ContentProviderPlanItemNotesDataHelper.class.getName();

    /**
     * With withKeys true, the plan_item_id and id columns are added. Every call here passes true.
     */
    private ContentValues prepareContentValues(PlanItemNote planItemNote, int planItemId, boolean withKeys) {
        ContentValues contentValues = new ContentValues();
        if (withKeys) {
            contentValues.put("plan_item_id", planItemId);
            contentValues.put("id", planItemNote.getId());
        }
        contentValues.put("category_name", planItemNote.getCategoryName());
        contentValues.put("note", planItemNote.getNote());
        contentValues.put("category_id", planItemNote.getCategoryId());
        return contentValues;
    }

    /**
     * Reads id, category_name, note and category_id from the cursor's current row without moving
     * it. getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of
     * these columns.
     */
    public PlanItemNote cursorToPlanItemNote(Cursor cursor) {
        PlanItemNote note = new PlanItemNote();
        int idIndex = cursor.getColumnIndexOrThrow("id");
        note.setId(cursor.getInt(idIndex));
        int categoryNameIndex = cursor.getColumnIndexOrThrow("category_name");
        note.setCategoryName(cursor.getString(categoryNameIndex));
        int noteIndex = cursor.getColumnIndexOrThrow("note");
        note.setNote(cursor.getString(noteIndex));
        int categoryIdIndex = cursor.getColumnIndexOrThrow("category_id");
        note.setCategoryId(cursor.getInt(categoryIdIndex));
        return note;
    }

    @Override
    public List<PlanItemNote> getPlanItemNotes(int planItemId, Context context) {
        // Stays null when the query finds no row or the cursor cannot reach its first row, so
        // callers must handle null rather than an empty list.
        List<PlanItemNote> planItemNotes = null;

        String selection = "plan_item_id=?";
        String[] selectionArgs = new String[] { Integer.toString(planItemId) };
        // LOWER makes the category order ignore case, so 'band' and 'Band' sort together.
        String sortOrder = "LOWER(category_name)";
        Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItemNotes.CONTENT_URI, PCOContentProvider.PlanItemNotes.PROJECTION_ALL, selection, selectionArgs, sortOrder);
        if (safeMoveToFirst(c)) {
            planItemNotes = new ArrayList<PlanItemNote>();
            while (!c.isAfterLast()) {
                PlanItemNote planItemNote = cursorToPlanItemNote(c);
                planItemNotes.add(planItemNote);
                c.moveToNext();
            }
        }
        // Runs on both paths, closing the cursor whether or not any rows were read.
        safeClose(c);
        return planItemNotes;
    }

    @Override
    public void savePlanItemNotes(List<PlanItemNote> planItemNoteList, int planItemId, ArrayList<ContentProviderOperation> operations, Context context) {
        boolean mustApplyOperations = false;
        if (operations == null) {
            operations = new ArrayList<ContentProviderOperation>();
            mustApplyOperations = true;
        }
        // With a null list nothing is queued, though an empty batch is still applied when
        // operations was null. An empty list queues only the delete, which clears the plan item's
        // notes.
        if (planItemNoteList != null) {
            String filterDeleteExisting = "plan_item_id=?";
            String[] filterDeleteExistingArgs = new String[] {Integer.toString(planItemId)};
            // Queued before the per-note updates so that, applied in order, the delete cannot
            // remove the notes just written.
            addNewDeleteOperation(operations, PCOContentProvider.PlanItemNotes.CONTENT_URI, filterDeleteExisting, filterDeleteExistingArgs);
            for (PlanItemNote planItemNote : planItemNoteList) {
                ContentValues contentValues = prepareContentValues(planItemNote, planItemId, true);
                contentValues.put("plan_item_notes.insert_if_needed_key", Boolean.TRUE);
                // Each note is matched by plan item id and note id, so a duplicate note id in the
                // list rewrites the same row.
                String filter = "plan_item_id=? AND id=?";
                String[] filterArgs = new String[]{Integer.toString(planItemId), Integer.toString(planItemNote.getId())};
                addNewUpdateOperation(operations, PCOContentProvider.PlanItemNotes.CONTENT_URI, filter, filterArgs, contentValues);
            }
        }
        // Only a list created here is applied, and failures are logged, not rethrown.
        if (mustApplyOperations) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan item notes", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan item notes", e);
            }
        }
    }
}
