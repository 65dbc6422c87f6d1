/*
 * Writes plan-position rows through the content resolver: an upsert batch for a whole position, a
 * quantity-only update, and three deletes keyed by id, by category and position text, or by those
 * plus a time. The deletes and the quantity update return the row count the resolver reports, so 0
 * means nothing matched, while the save logs batch failures instead of reporting them.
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
import com.elrinix.pco.models.plans.PlanPosition;

import java.util.ArrayList;

public class ContentProviderPlanPositionsDataHelper extends BaseContentProviderDataHelper
		implements PlanPositionsDataHelper {

	private static final String TAG = com.elrinix.pco.content.plans
			.ContentProviderPlanPositionsDataHelper.class.getCanonicalName();

	/**
	 * Hard delete of the rows with this plan and id; the returned count is 0 when none exist.
	 */
	@Override
	public int deletePlanPosition(int planId, int planPositionId, Context context) {
		String selection = "plan_id=? AND id=?";
		String[] selectionArgs = new String[] { Integer.toString(planId),
				Integer.toString(planPositionId) };
		return context.getContentResolver().delete(PCOContentProvider.PlanPositions.CONTENT_URI,
				selection, selectionArgs);
	}

	/**
	 * useAllFields adds the plan_id and id key columns; every write also clears the soft-delete
	 * flag by setting deleted_ind to 'N'.
	 */
	private ContentValues prepareContentValues(PlanPosition planPosition, boolean
			useAllFields) {
		ContentValues values = new ContentValues();
		if (useAllFields) {
			values.put("plan_id", planPosition.getPlanId());
			values.put("id", planPosition.getId());
		}
		values.put("category_schedule_to", planPosition
				.getCategoryScheduleTo());
		values.put("position", planPosition.getPosition());
		values.put("quantity", planPosition.getQuantity());
		values.put("category_id", planPosition.getCategoryId());
		values.put("category_name", planPosition.getCategoryName());
		values.put("category_sequence", planPosition
				.getCategorySequence());
		values.put("time_id", planPosition.getTimeId());
		values.put("category_position_id", planPosition
				.getCategoryPositionId());
		values.put("deleted_ind", "N");
		return values;
	}

	/**
	 * Upserts through addNewUpdateOperation, with the plan_positions.insert_if_needed_key flag
	 * sent alongside the columns; a null position is ignored and batch errors are only logged.
	 */
	@Override
	public void savePlanPosition(PlanPosition planPosition, Context context) {
		if (planPosition != null) {
			ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
			ContentValues values = prepareContentValues(planPosition, true);
			values.put("plan_positions.insert_if_needed_key", true);
			String selection = "plan_id=? AND id=?";
			String[] selectionArgs = new String[] { Integer.toString(planPosition.getPlanId()),
					Integer.toString(planPosition.getId()) };
			addNewUpdateOperation(batchOperations, PCOContentProvider.PlanPositions.CONTENT_URI,
					selection, selectionArgs, values);
			try {
				context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
			} catch (RemoteException e) {
				Log.e(TAG, "Error saving plan position", e);
			} catch (OperationApplicationException e) {
				Log.e(TAG, "Error saving plan position", e);
			}
		}
	}

	/**
	 * Updates only quantity and returns the affected row count; a missing row is not created.
	 */
	@Override
	public int updatePlanPositionQuantity(int planId, int planPositionId, int quantity, Context
			context) {
		String selection = "plan_id=? AND id=?";
		String[] selectionArgs = new String[] { Integer.toString(planId),
				Integer.toString(planPositionId) };
		ContentValues values = new ContentValues();
		values.put("quantity", quantity);
		return context.getContentResolver().update(
				PCOContentProvider.PlanPositions.CONTENT_URI, values, selection, selectionArgs);
	}

	/**
	 * Without a time filter this removes the position in that category for every time of the plan,
	 * so the result can exceed 1.
	 */
	@Override
	public int deletePlanPosition(int planId, int categoryId, String positionStr, Context context)  {
		String selection = "plan_id=? AND category_id=? AND position=?";
		String[] selectionArgs = new String[] { Integer.toString(planId),
				Integer.toString(categoryId), positionStr };
		return context.getContentResolver().delete(PCOContentProvider.PlanPositions.CONTENT_URI,
				selection, selectionArgs);
	}

	/**
	 * Narrows the previous overload to a single time_id, leaving rows for other times of the same
	 * plan and category in place.
	 */
	@Override
	public int deletePlanPosition(int planId, int categoryId, int timeId, String positionStr, Context context)  {
		String selection = "plan_id=? AND category_id=? AND time_id=? AND position=?";
		String[] selectionArgs = new String[] { Integer.toString(planId),
				Integer.toString(categoryId), Integer.toString(timeId), positionStr };
		return context.getContentResolver().delete(PCOContentProvider.PlanPositions.CONTENT_URI,
				selection, selectionArgs);
	}
}
