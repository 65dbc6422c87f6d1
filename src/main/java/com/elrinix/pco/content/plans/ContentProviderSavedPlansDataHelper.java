/*
 * Keeps a per-person list of saved plans in the content provider, using a deleted_ind flag instead
 * of removing rows. saveSavedPlan writes or revives the row for a plan and person with the current
 * time. It then counts that person's live rows and soft-deletes the one with the oldest
 * last_saved_timestamp until the count falls to ten. getSavedPlans turns the provider's rows into
 * Plan objects with an Organization attached.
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
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.Plan;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderSavedPlansDataHelper extends BaseContentProviderDataHelper implements SavedPlansDataHelper {

    private static final String TAG = ContentProviderSavedPlansDataHelper.class.getSimpleName();

    /**
     * Reads one row at the cursor's current position; getColumnIndexOrThrow makes a missing column
     * fail with IllegalArgumentException rather than giving a silent default. The organization_id
     * and name columns go into a new Organization set on the plan.
     */
    private Plan cursorToSavedPlan(Cursor cursor) {
        Plan savedPlan = new Plan();
        savedPlan.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        savedPlan.setServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        savedPlan.setPlanTitle(cursor.getString(cursor.getColumnIndexOrThrow("plan_title")));
        savedPlan.setSeriesTitle(cursor.getString(cursor.getColumnIndexOrThrow("series_title")));
        savedPlan.setServiceTypeName(cursor.getString(cursor.getColumnIndexOrThrow("service_type_name")));
        savedPlan.setDates(cursor.getString(cursor.getColumnIndexOrThrow("dates")));
        savedPlan.setShortDates(cursor.getString(cursor.getColumnIndexOrThrow("short_dates")));
        Organization org = new Organization();
        org.setId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        org.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        savedPlan.setOrganization(org);
        return savedPlan;
    }

    /**
     * Sorting by last_saved_timestamp ascending puts the least recently saved live row first. Only
     * that one plan is soft-deleted per call, and nothing happens if no row comes back.
     */
    private void deleteOldestSavedPlan(int personId, Context context) {
        String selection = "person_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(personId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.SavedPlans.CONTENT_URI_COUNT, PCOContentProvider.SavedPlans.PROJECTION_ALL, selection, selectionArgs, "last_saved_timestamp ASC");
        int planId = -1;
        if (safeMoveToFirst(cursor)) {
            planId = cursor.getInt(cursor.getColumnIndexOrThrow("plan_id"));
            deleteSavedPlan(planId, personId, context);
        }
        safeClose(cursor);
    }

    /**
     * Asks the count URI for count(*) over the person's live rows and reads column 0 of the first
     * row; a null or empty cursor yields 0.
     */
    private int getSavedPlansCount(int personId, Context context) {
        String[] projection = new String[]{"count(*) AS count"};
        String selection = "person_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(personId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.SavedPlans.CONTENT_URI_COUNT, projection, selection, selectionArgs, null);
        int count = 0;
        if (safeMoveToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        safeClose(cursor);
        return count;
    }

    @Override
    public void clearSavedPlans(int personId, Context context) {
        // Unlike deleteSavedPlan, this marks every row for the person, including rows already
        // marked deleted.
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        String selection = "person_id=?";
        String[] selectionArgs = new String[]{Integer.toString(personId)};
        context.getContentResolver().update(PCOContentProvider.SavedPlans.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public void deleteSavedPlan(int planId, int personId, Context context) {
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        String selection = "plan_id=? AND person_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planId), Integer.toString(personId)};
        context.getContentResolver().update(PCOContentProvider.SavedPlans.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public List<Plan> getSavedPlans(int personId, Context context) {
        // Returns null, not an empty list, when the cursor is null or has no rows, so callers must
        // check for null.
        String[] selectionArgs = new String[]{Integer.toString(personId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.SavedPlans.CONTENT_URI, null, null, selectionArgs, null);
        List<Plan> savedPlans = null;
        if (safeMoveToFirst(cursor)) {
            savedPlans = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                Plan savedPlan = cursorToSavedPlan(cursor);
                savedPlans.add(savedPlan);
                cursor.moveToNext();
            }
        }
        safeClose(cursor);
        return savedPlans;
    }

    @Override
    public void saveSavedPlan(int planId, int personId, Context context) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("plan_id", planId);
        values.put("person_id", personId);
        // The timestamp is refreshed on every save, so saving an existing plan makes it the newest
        // and the last to be trimmed; deleted_ind "N" revives a previously deleted row.
        values.put("last_saved_timestamp", System.currentTimeMillis());
        values.put("deleted_ind", "N");
        String selection = "plan_id=? AND person_id=?";
        values.put("saved_plans.insert_if_needed_key", true);
        String[] selectionArgs = new String[]{Integer.toString(planId), Integer.toString(personId)};
        addNewUpdateOperation(batch, PCOContentProvider.SavedPlans.CONTENT_URI, selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException rex) {
            Log.e(TAG, "Error saving saved plan", rex);
        } catch (OperationApplicationException oa) {
            Log.e(TAG, "Error saving saved plan", oa);
        }
        // Keep at most 10 saved plans per person, dropping the oldest first
        int savedPlansCount = getSavedPlansCount(personId, context);
        // Trimming runs after the batch even if applying it failed. Example: saving an eleventh
        // live plan gives a count of 11, so the oldest row is marked deleted, the recount gives 10
        // and the loop stops.
        while (savedPlansCount > 10) {
            deleteOldestSavedPlan(personId, context);
            savedPlansCount = getSavedPlansCount(personId, context);
        }
    }
}
