/*
 * Changes stored plan notes through the content provider. logicallyDeletePlanNote sets one note's
 * deleted_ind to 'Y' with a direct update. savePlanNote writes a single note in a one-operation
 * batch keyed by id and plan_id, with the insert_if_needed_key flag. Because prepareContentValues
 * always sets deleted_ind to 'N', saving a note that was logically deleted makes it active again.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.PlanNote;

import java.util.ArrayList;

/**
 * Data Helper to handle logically updating data associated with Plan Notes
 */
public class ContentProviderPlanNotesDataHelper extends BaseContentProviderDataHelper implements PlanNotesDataHelper {

    private static final String TAG = ContentProviderPlanNotesDataHelper.class.getName();

    /**
     * Every column except id is always written. id is added only with withKeys, which savePlanNote
     * sets.
     */
    private ContentValues prepareContentValues(PlanNote planNote, boolean withKeys) {
        ContentValues contentValues = new ContentValues();
        if (withKeys) {
            contentValues.put("id", planNote.getId());
        }
        contentValues.put("plan_id", planNote.getPlanId());
        contentValues.put("category_name", planNote.getCategoryName());
        contentValues.put("category_sequence", planNote.getCategorySequence());
        contentValues.put("note", planNote.getNote());
        contentValues.put("category_id", planNote.getCategoryId());
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /** Logically deletes the Plan Note having the given id and returns the number of rows affected */
    @Override
    public int logicallyDeletePlanNote(int id, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted_ind", "Y");
        // Matches on id alone, so rows with that id under any plan are all marked, and a result of
        // 0 means no row matched.
        String where = "id=?";
        String[] whereArgs = new String[] {Integer.toString(id)};
        return context.getContentResolver().update(PCOContentProvider.PlanNotes.CONTENT_URI, contentValues, where, whereArgs);
    }

    /** Saves only one Plan Note */
    @Override
    public void savePlanNote(PlanNote planNote, Context context) {
        // A null note does nothing. RemoteException and OperationApplicationException from the
        // batch are logged and not rethrown.
        if (planNote != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            ContentValues itemContentValues = prepareContentValues(planNote, true);
            itemContentValues.put("plan_notes.insert_if_needed_key", Boolean.TRUE);
            String itemFilter = "id=? AND plan_id=?";
            String[] itemFilterArgs = new String[] { Integer.toString(planNote.getId()), Integer.toString(planNote.getPlanId()) };
            addNewUpdateOperation(operations, PCOContentProvider.PlanNotes.CONTENT_URI, itemFilter, itemFilterArgs, itemContentValues);

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan note", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan note", e);
            }
        }
    }
}
