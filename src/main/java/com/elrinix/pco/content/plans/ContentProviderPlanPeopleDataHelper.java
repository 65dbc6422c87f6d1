/*
 * Stores and loads plan-person rows through the app's content provider, mapping each PlanPerson
 * model to column values on write and back from a cursor row on read. Writes are wrapped in
 * ContentProviderOperation batches applied under PCOContentProvider.AUTHORITY, and batch failures
 * are logged rather than thrown, so callers get no signal that a save failed. Schedule sync first
 * flags a person's confirmed or pending rows as deleted, then upserts the fresh rows in the same
 * batch, so rows missing from the new data stay flagged. The declined time ids list travels as
 * JSON text through one shared Gson instance.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.models.plans.PlanPerson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanPeopleDataHelper extends BaseContentProviderDataHelper
		implements PlanPeopleDataHelper {

	private static final String TAG = ContentProviderPlanPeopleDataHelper.class.getCanonicalName();

	private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;

	private PlanPositionsDataHelper planPositionsDataHelper;

	private CategoryPositionsDataHelper categoryPositionsDataHelper;

	private PlanTimesDataHelper planTimesDataHelper;

	/**
	 * Shared by prepareContentValues and cursorToPlanPerson, so declined time ids are written and
	 * read back in the same JSON format.
	 */
	private Gson gson;
    /**
     * Gson needs the full generic type to rebuild an ArrayList<Integer>; a raw list type would
     * lose the element type to erasure and yield a list of doubles.
     */
    private Type integerArrayListType = new TypeToken<ArrayList<Integer>>() {}.getType();

    public ContentProviderPlanPeopleDataHelper(PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper,
											   PlanPositionsDataHelper planPositionsDataHelper,
											   CategoryPositionsDataHelper categoryPositionsDataHelper,
											   PlanTimesDataHelper planTimesDataHelper) {
		super();
		this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
		this.planPositionsDataHelper = planPositionsDataHelper;
		this.categoryPositionsDataHelper = categoryPositionsDataHelper;
		this.planTimesDataHelper = planTimesDataHelper;
		gson = new Gson();
	}

	/**
	 * Copies person ids into selectionArgs starting at startIndex, so the array needs at least
	 * startIndex + personIds.size() slots. Example: with startIndex 1 and ids [5, 9], slots 1 and
	 * 2 become "5" and "9" while slot 0 keeps the plan id.
	 */
	private void addPeopleIdsSelectionArgs(List<Integer> personIds, String[] selectionArgs, int
			startIndex) {
		for (int i = 0 ; i < personIds.size(); i++) {
			selectionArgs[i + startIndex] = Integer.toString(personIds.get(i));
		}
	}

    /**
     * includeKeys adds plan_id and id, the columns the upsert selections match on.
     * usedInScheduleView swaps columns: schedule rows carry position_display_times and schedule_id
     * but leave times untouched, while plain saves write times and leave the other two as stored.
     */
    private ContentValues prepareContentValues(PlanPerson planPerson, boolean includeKeys, boolean usedInScheduleView) {
		ContentValues values = new ContentValues();
		if (includeKeys) {
			values.put("plan_id", planPerson.getPlanId());
			values.put("id", planPerson.getId());
		}
		values.put("responds_to_id", planPerson.getRespondsToId());
		values.put("position", planPerson.getPosition());
		values.put("prepared_notification", planPerson.isPrepareNotification());
		values.put("category_id", planPerson.getCategoryId());
        if (!usedInScheduleView) {
            values.put("times", planPerson.getTimes());
        }
		values.put("notes", planPerson.getNotes());
		values.put("person_id", planPerson.getPersonId());
		values.put("category_name", planPerson.getCategoryName());
		values.put("category_sequence", planPerson
				.getCategorySequence());
		values.put("category_schedule_to", planPerson
				.getCategoryScheduleTo());
		values.put("person_name", planPerson.getPersonName());
		values.put("status", planPerson.getStatus());
		values.put("person_photo_thumbnail", planPerson
				.getPersonPhotoThumbnail());
		if (usedInScheduleView) {
			values.put("position_display_times", planPerson
					.getPositionDisplayTimes());
			values.put("schedule_id", planPerson.getScheduleId());
		}
		values.put("can_accept_partial", planPerson
				.isCanAcceptPartial());
		// Stored as JSON text, e.g. a list of 3 and 7 becomes "[3,7]"; cursorToPlanPerson parses
		// it back with integerArrayListType.
		values.put("declined_time_ids", gson.toJson(planPerson.getDeclinedTimeIds()));
		values.put("service_type_id", planPerson.getServiceTypeId());
		// Every write resets the soft-delete flag, which is how the upsert pass in
		// savePlanPeopleForPersonSchedulePlans revives rows flagged 'Y' earlier in the same batch.
		values.put("deleted_ind", "N");
		return values;
	}

	/**
	 * Reads the row the cursor currently points at without moving it. The cursor's projection must
	 * contain every column named here, because getColumnIndexOrThrow throws
	 * IllegalArgumentException for a missing one. Integer flags become booleans, with any non-zero
	 * value meaning true.
	 */
	public PlanPerson cursorToPlanPerson(Cursor cursor) {
		PlanPerson planPerson = new PlanPerson();
		planPerson.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		planPerson.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
		planPerson.setRespondsToId(cursor.getInt(cursor.getColumnIndexOrThrow("responds_to_id")));
		planPerson.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
		planPerson.setPrepareNotification(cursor.getInt(cursor.getColumnIndexOrThrow
				("prepared_notification")) != 0);
		planPerson.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
		planPerson.setTimes(cursor.getString(cursor.getColumnIndexOrThrow("times")));
		planPerson.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
		planPerson.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
		planPerson.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
		planPerson.setCategorySequence(cursor.getInt(cursor.getColumnIndexOrThrow("category_sequence")));
		planPerson.setCategoryScheduleTo(cursor.getString(cursor.getColumnIndexOrThrow("category_schedule_to")));
		planPerson.setPersonName(cursor.getString(cursor.getColumnIndexOrThrow("person_name")));
		planPerson.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
		planPerson.setPersonPhotoThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("person_photo_thumbnail")));
		planPerson.setPositionDisplayTimes(cursor.getString(cursor.getColumnIndexOrThrow("position_display_times")));
		planPerson.setCanAcceptPartial(cursor.getInt(cursor.getColumnIndexOrThrow("can_accept_partial")) != 0);
		// A null column value comes back from Gson as null rather than as an empty list.
		planPerson.setDeclinedTimeIds((ArrayList<Integer>)gson.fromJson(cursor.getString(cursor
				.getColumnIndexOrThrow("declined_time_ids")), integerArrayListType));
		planPerson.setServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
		planPerson.setScheduleId(cursor.getString(cursor.getColumnIndexOrThrow("schedule_id")));
		return planPerson;
	}

	/**
	 * Removes the row outright instead of setting deleted_ind, so it disappears from every query;
	 * failures are only logged.
	 */
	@Override
	public void deletePlanPerson(int planPersonId, Context context) {
		ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
		String selection = "id=?";
		String[] selectionArgs = { Integer.toString(planPersonId) };
		batchOperations.add(ContentProviderOperation.newDelete(PCOContentProvider.PlanPeople
				.CONTENT_URI).withSelection(selection, selectionArgs).build());
		try {
			context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
		} catch (RemoteException e) {
			Log.e(TAG, "Error deleting plan person", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "Error deleting plan person", e);
		}
	}

	/**
	 * Returns null, not an empty list, when no row matches, so callers must check for null. The
	 * placeholder count comes from personIds.size(), matching the arguments that
	 * addPeopleIdsSelectionArgs fills.
	 */
	@Override
	public List<PlanPerson> getPlanPeopleForSchedule(int planId, List<Integer> personIds, Context
			context) {
		// Confirmed, or unconfirmed and not yet notified, rows that are not deleted
		String selection = "plan_id=? AND person_id IN (" + makePlaceholders(personIds.size())
				+ ") AND (status='C' OR (status='U' AND prepared_notification=0)) AND deleted_ind= 'N'";
		// Slot 0 holds the plan id and the remaining slots hold the person ids, in the same order
		// as the ? marks; e.g. plan 12 with people [5, 9] gives ["12", "5", "9"].
		String[] selectionArgs = new String[1 + personIds.size()];
		selectionArgs[0] = Integer.toString(planId);
		addPeopleIdsSelectionArgs(personIds, selectionArgs, 1);
		Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
				PCOContentProvider.PlanPeople.PROJECTION_ALL, selection, selectionArgs, null);
		List<PlanPerson> planPeople = null;
		if (safeMoveToFirst(cursor)) {
			planPeople = new ArrayList<PlanPerson>();
			while (!cursor.isAfterLast()) {
				planPeople.add(cursorToPlanPerson(cursor));
				cursor.moveToNext();
			}
		}
		safeClose(cursor);
		return planPeople;
	}

	/**
	 * Returns the model for the first matching row, or null when no row has that id.
	 */
	@Override
	public PlanPerson getPlanPerson(int planPersonId, Context context) {
		String selection = "id=?";
		String[] selectionArgs = new String[]{Integer.toString(planPersonId)};
		Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanPeople
				.CONTENT_URI, PCOContentProvider.PlanPeople.PROJECTION_ALL, selection, selectionArgs,
						null);
		PlanPerson planPerson = null;
		if (safeMoveToFirst(cursor)) {
			planPerson = cursorToPlanPerson(cursor);
		}
		safeClose(cursor);
		return planPerson;
	}

	/**
	 * When batchOperationsParam is supplied, operations are only appended to it and the caller
	 * must apply the batch; when it is null the method builds and applies its own. The soft-delete
	 * loop must run before the upsert loop: a row for someone still scheduled is first flagged
	 * 'Y', then rewritten with deleted_ind 'N', while rows not in planPeople keep the flag. A null
	 * list queues nothing.
	 */
	@Override
	public void savePlanPeopleForPersonSchedulePlans(List<PlanPerson> planPeople, int planId,
													 ArrayList<ContentProviderOperation>
														   batchOperationsParam, Context context) {
		if (planPeople != null) {
			ArrayList<ContentProviderOperation> batchOperations = null;
			boolean sendBatch;
			if (batchOperationsParam == null) {
				batchOperations = new ArrayList<ContentProviderOperation>();
				sendBatch = true;
			} else {
				batchOperations = batchOperationsParam;
				sendBatch = false;
			}

			// Mark the person's confirmed, or unconfirmed and not yet notified, rows as deleted
			for (PlanPerson planPerson : planPeople) {
				// Status values go in as bound arguments "C" and "U", the same filter
				// getPlanPeopleForSchedule uses, so the rows that query would return for this
				// person are the ones flagged.
				String selection = "plan_id=? AND person_id=? AND (status=? OR (status=? AND prepared_notification=0)) AND deleted_ind= 'N'";
				String[] selectionArgs = new String[] {Integer.toString(planId), Integer.toString(planPerson.getPersonId()), "C", "U"};
				ContentValues values = new ContentValues();
				values.put("deleted_ind", "Y");
				addNewUpdateOperation(batchOperations, PCOContentProvider.PlanPeople.CONTENT_URI,
						selection, selectionArgs, values);
			}

			// Update each plan person, inserting it if needed
			for (PlanPerson planPerson : planPeople) {
				ContentValues values = prepareContentValues(planPerson, true, true);
				// Not written by prepareContentValues: this flag is sent with the column values to
				// the content provider, as in savePlanPerson.
				values.put("plan_people.insert_if_needed_key", true);
				String selection = "plan_id=? AND id=?";
				String[] selectionArgs = new String[] {Integer.toString(planPerson.getPlanId()),
						Integer.toString(planPerson.getId())};
				addNewUpdateOperation(batchOperations, PCOContentProvider.PlanPeople.CONTENT_URI,
						selection, selectionArgs, values);
			}
			// Only a batch this method created is applied here; a caller-supplied batch is left
			// for the caller to apply along with its other operations.
			if (sendBatch) {
				try {
					context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
				} catch (RemoteException e) {
					Log.e(TAG, "Error saving plan people for person schedule plans", e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "Error saving plan people for person schedule plans", e);
				}
			}
		}
	}

	/**
	 * Upserts one row with its keys and the times column but without position_display_times or
	 * schedule_id; a null model is ignored.
	 */
	@Override
	public void savePlanPerson(PlanPerson planPerson, Context context) {
		if (planPerson != null) {
			ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
			ContentValues values = prepareContentValues(planPerson, true, false);
			values.put("plan_people.insert_if_needed_key", true);
			String selection = "plan_id=? AND id=?";
			String[] selectionArgs = new String[] { Integer.toString(planPerson.getPlanId()),
					Integer.toString(planPerson.getId()) };
			addNewUpdateOperation(batchOperations, PCOContentProvider.PlanPeople.CONTENT_URI,
					selection, selectionArgs, values);
			try {
				context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
			} catch (RemoteException e) {
				Log.e(TAG, "Error saving plan person", e);
			} catch (OperationApplicationException e) {
				Log.e(TAG, "Error saving plan person", e);
			}
		}
	}

	/**
	 * Changes only position_display_times on the row matching both plan and id. The operation is
	 * built directly, without the insert-if-needed flag, so nothing is written when no row
	 * matches.
	 */
	@Override
	public void updatePlanPersonPositionDisplayTimes(int planId, int planPersonId, String
			positionDisplayTimesJSONStr, Context context) {
		ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
		String selection = "plan_id=? AND id=?";
		String[] selectionArgs = new String[] { Integer.toString(planId),
				Integer.toString(planPersonId) };
		ContentValues values = new ContentValues();
		values.put("position_display_times", positionDisplayTimesJSONStr);
		batchOperations.add(ContentProviderOperation.newUpdate(PCOContentProvider.PlanPeople
				.CONTENT_URI).withSelection(selection, selectionArgs).withValues(values).build());
		try {
			context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
		} catch (RemoteException e) {
			Log.e(TAG, "Error updating plan person status", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "Error updating plan person status", e);
		}
	}

	/**
	 * Sets only the status column and leaves deleted_ind and every other field as stored; a
	 * missing row is not created.
	 */
	@Override
	public void updatePlanPersonStatus(int planId, int planPersonId, String status, Context context) {
		ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
		String selection = "plan_id=? AND id=?";
		String[] selectionArgs = new String[] { Integer.toString(planId),
				Integer.toString(planPersonId) };
		ContentValues values = new ContentValues();
		values.put("status", status);
		batchOperations.add(ContentProviderOperation.newUpdate(PCOContentProvider.PlanPeople
				.CONTENT_URI).withSelection(selection, selectionArgs).withValues(values).build());
		try {
			context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
		} catch (RemoteException e) {
			Log.e(TAG, "Error updating plan person status", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "Error updating plan person status", e);
		}
	}

}
