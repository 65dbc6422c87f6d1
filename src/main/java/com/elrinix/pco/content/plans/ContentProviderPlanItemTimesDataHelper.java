/*
 * Writes plan item times through the content provider, either one at a time or as the full set for
 * a plan item. Both paths build their column values with prepareContentValues and queue an update
 * keyed by plan_item_id and id that carries the insert_if_needed_key flag. savePlanItemTime always
 * applies its own one-operation batch. savePlanItemTimes first queues a delete of the plan item's
 * existing times and applies the batch only when it created the list. Errors are logged in both
 * paths.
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
import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Helper to handle logically updating data associated with Plan Item Times
 */
public class ContentProviderPlanItemTimesDataHelper extends BaseContentProviderDataHelper implements PlanItemTimesDataHelper {

    private static final String TAG = ContentProviderPlanItemTimesDataHelper.class.getName();

    /**
     * plan_id, live_start, live_end, exclude and time_id are always written. plan_item_id and id
     * are added only with withKeys, which every call here sets.
     */
    private ContentValues prepareContentValues(PlanItemTime planItemTime, boolean withKeys) {
        ContentValues contentValues = new ContentValues();
        if (withKeys) {
            contentValues.put("plan_item_id", planItemTime.getPlanItemId());
            contentValues.put("id", planItemTime.getId());
        }
        contentValues.put("live_start", planItemTime.getLiveStart());
        contentValues.put("live_end", planItemTime.getLiveEnd());
        contentValues.put("plan_id", planItemTime.getPlanId());
        contentValues.put("exclude", planItemTime.isExclude());
        contentValues.put("time_id", planItemTime.getTimeId());
        return contentValues;
    }

    /** Saves only one Plan Item Time */
    @Override
    public void savePlanItemTime(PlanItemTime planItemTime, Context context) {
        // A null time does nothing. Otherwise a one-operation batch is built and applied at once,
        // separate from any batch a caller may be collecting.
        if (planItemTime != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            ContentValues itemContentValues = prepareContentValues(planItemTime, true);
            itemContentValues.put("plan_item_times.insert_if_needed_key", Boolean.TRUE);
            String itemFilter = "plan_item_id=? AND id=?";
            String[] itemFilterArgs = new String[] { Integer.toString(planItemTime.getPlanItemId()), Integer.toString(planItemTime.getId()) };
            addNewUpdateOperation(operations, PCOContentProvider.PlanItemTimes.CONTENT_URI, itemFilter, itemFilterArgs, itemContentValues);

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan item time", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan item time", e);
            }
        }

    }

    @Override
    public void savePlanItemTimes(List<PlanItemTime> planItemTimeList, int planItemId, ArrayList<ContentProviderOperation> operations, Context context) {
        boolean mustApplyOperations = false;
        if (operations == null) {
            operations = new ArrayList<ContentProviderOperation>();
            mustApplyOperations = true;
        }
        // A null list queues nothing, and an empty list queues only the delete.
        if (planItemTimeList != null) {
            String filterDeleteExisting = "plan_item_id=?";
            String[] filterDeleteExistingArgs = new String[] {Integer.toString(planItemId)};
            // Callers must pass times whose own plan item id equals planItemId, because the delete
            // is keyed by the argument and each update by the time's stored value. Example: with
            // planItemId 4 and a time with id 9 on plan item 4, the delete clears plan item 4's
            // rows, then the update writes row (4, 9).
            addNewDeleteOperation(operations, PCOContentProvider.PlanItemTimes.CONTENT_URI, filterDeleteExisting, filterDeleteExistingArgs);
            for (PlanItemTime planItemTime : planItemTimeList) {
                    ContentValues contentValues = prepareContentValues(planItemTime, true);
                    contentValues.put("plan_item_times.insert_if_needed_key", Boolean.TRUE);
                    String filter = "plan_item_id=? AND id=?";
                    String[] filterArgs = new String[]{Integer.toString(planItemTime.getPlanItemId()), Integer.toString(planItemTime.getId())};
                    addNewUpdateOperation(operations, PCOContentProvider.PlanItemTimes.CONTENT_URI, filter, filterArgs, contentValues);
            }
        }
        // Only a list created here is applied. A list supplied by the caller is left for the
        // caller to apply.
        if (mustApplyOperations) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan item times", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan item times", e);
            }
        }
    }
}
