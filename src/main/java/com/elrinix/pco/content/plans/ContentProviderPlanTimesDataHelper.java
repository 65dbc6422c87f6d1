/*
 * Writes plan times and their per-category child rows to the app's content provider, and deletes
 * plan time rows. saveTime builds one operation batch: first an update of the plan_times row
 * matched by plan id and id. For excluded categories, included category ids and category reminders
 * it then adds a soft-delete of every live child row followed by one update per listed category.
 * Last, the injected helper appends the ministry split-team attributes. The whole batch goes
 * through a single applyBatch call, which runs the operations in the order they were added, and
 * failures are only logged under TAG.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.RegularServiceTimesDataHelper;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanTimesDataHelper extends BaseContentProviderDataHelper implements PlanTimesDataHelper {
    private static final String TAG = ContentProviderPlanTimesDataHelper.class.getName();

    /**
     * Injected through the constructor; saveTime hands the split-team attributes to
     * ministryTimeSplitTeamsAttributesDataHelper so they join the same batch as the plan time row.
     */
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    private MinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper;
    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    public ContentProviderPlanTimesDataHelper(PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper, MinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper, RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        super();
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
        this.ministryTimeSplitTeamsAttributesDataHelper = ministryTimeSplitTeamsAttributesDataHelper;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
    }

    /**
     * Maps a PlanTime onto plan_times columns. With isUpdate true the key columns plan_id and id
     * are included; saveTime always passes true and then matches the row by those same two keys.
     * Every call sets deleted_ind to "N", so saving a row previously marked deleted makes it live
     * again.
     */
    private ContentValues prepareContentValues(PlanTime planTime, boolean isUpdate) {
        ContentValues contentValues = new ContentValues();
        if(isUpdate) {
            contentValues.put("plan_id", planTime.getPlanId());
            contentValues.put("id", planTime.getId());
        }

        contentValues.put("type_to_s", planTime.getTypeToS());
        contentValues.put("created_by_id", planTime.getCreatedById());
        contentValues.put("updated_at", planTime.getUpdatedAt());
        contentValues.put("ministry_id", planTime.getMinistryId());
        contentValues.put("print", planTime.isPrint());
        contentValues.put("ends_at", planTime.getEndsAt());
        contentValues.put("plan_visible", planTime.isPlanVisible());
        contentValues.put("time_type", planTime.getTimeType());
        contentValues.put("name", planTime.getName());
        contentValues.put("actual_end",planTime.getActualEnd());
        contentValues.put("actual_start", planTime.getActualStart());
        contentValues.put("updated_by_id", planTime.getUpdatedById());
        contentValues.put("created_at", planTime.getCreatedAt());
        contentValues.put("starts_at", planTime.getStartsAt());
        contentValues.put("recorded", planTime.isRecorded());
        // sort_order_index is filled from starts_at passed through ApiDateUtils.getApiPCODateTime,
        // not copied raw.
        contentValues.put("sort_order_index", ApiDateUtils.getApiPCODateTime(planTime.getStartsAt()));
        contentValues.put("deleted_ind", "N");

        return contentValues;
    }

    /**
     * Replaces the reminder set of one plan time inside the caller's batch; nothing is applied
     * here. The first operation marks every live reminder row of the plan time as deleted. Each
     * listed reminder then gets an update keyed by plan time and category that sets deleted_ind
     * back to "N" and stores its index. Example: live rows for categories 3 and 5 and a list
     * holding only 5 leave category 3 marked "Y" and 5 live. A null or empty list leaves all rows
     * marked deleted.
     */
    private void savePlanTimeCategoryReminders(List<CategoryReminder> categoryReminders, int planTimeId, ArrayList<ContentProviderOperation> batch, Context context) {
        String uSelection = "plan_time_id=? AND deleted_ind='N'";
        String[] uSelectionArgs = new String[]{Integer.toString(planTimeId)};
        ContentValues updateContentValues = new ContentValues();
        updateContentValues.put("deleted_ind", "Y");

        // This mark-all update must be added before the per-category updates; in the reverse order
        // it would re-mark the rows just revived.
        addNewUpdateOperation(batch, PCOContentProvider.PlanTimeCategoryReminders.CONTENT_URI, uSelection, uSelectionArgs, updateContentValues);

        if (categoryReminders != null && categoryReminders.size() > 0) {
            for (CategoryReminder reminder : categoryReminders) {
                ContentValues categoryReminderCV = new ContentValues();
                categoryReminderCV.put("plan_time_id", planTimeId);
                categoryReminderCV.put("category_id", reminder.getCategoryId());
                categoryReminderCV.put("reminder_index", reminder.getIndex());
                categoryReminderCV.put("deleted_ind", "N");
                String useridSelection = "plan_time_id=? AND category_id=?";

                // The insert_if_needed_key flag, prefixed with the reminders table name, travels
                // in the same values as the row columns.
                categoryReminderCV.put("plan_time_category_reminders.insert_if_needed_key", true);

                String[] useridSelectionArgs = new String[]{Integer.toString(planTimeId), Integer.toString(reminder.getCategoryId())};

                addNewUpdateOperation(batch, PCOContentProvider.PlanTimeCategoryReminders.CONTENT_URI, useridSelection, useridSelectionArgs, categoryReminderCV);
            }
        }
    }

    /**
     * Same mark-all-then-revive pattern as the reminders, applied to the excluded-category rows of
     * one plan time; the category id is the only payload per row.
     */
    private void savePlanTimeExcludedCatgories(List<Integer> categoryIds, int planTimeId, ArrayList<ContentProviderOperation> batch, Context context) {
        String uSelection = "plan_time_id=? AND deleted_ind='N'";
        String[] uSelectionArgs = new String[]{Integer.toString(planTimeId)};
        ContentValues updateContentValues = new ContentValues();
        updateContentValues.put("deleted_ind", "Y");

        addNewUpdateOperation(batch, PCOContentProvider.PlanTimeExcludedCategories.CONTENT_URI, uSelection, uSelectionArgs, updateContentValues);

        if (categoryIds != null && categoryIds.size() > 0) {
            for (Integer categoryId : categoryIds) {
                ContentValues etcCV = new ContentValues();
                etcCV.put("plan_time_id", planTimeId);
                etcCV.put("category_id", categoryId);
                etcCV.put("deleted_ind", "N");
                String useridSelection = "plan_time_id=? AND category_id=?";

                etcCV.put("plan_times_excluded_categories.insert_if_needed_key", true);

                String[] useridSelectionArgs = new String[]{Integer.toString(planTimeId), Integer.toString(categoryId)};

                addNewUpdateOperation(batch, PCOContentProvider.PlanTimeExcludedCategories.CONTENT_URI, useridSelection, useridSelectionArgs, etcCV);
            }
        }
    }

    /**
     * Same pattern again for the included-category-id rows, with its own table URI and flag key; a
     * change to one of these three savers usually needs mirroring in the other two.
     */
    private void savePlanTimeIncludedCategoryIds(List<Integer> categoryIds, int planTimeId, ArrayList<ContentProviderOperation> batch, Context context) {
        String uSelection = "plan_time_id=? AND deleted_ind='N'";
        String[] uSelectionArgs = new String[]{Integer.toString(planTimeId)};
        ContentValues updateContentValues = new ContentValues();
        updateContentValues.put("deleted_ind", "Y");

        addNewUpdateOperation(batch, PCOContentProvider.PlanTimeIncludedCategoryIds.CONTENT_URI, uSelection, uSelectionArgs, updateContentValues);

        if (categoryIds != null && categoryIds.size() > 0) {
            for (Integer categoryId : categoryIds) {
                ContentValues etcCV = new ContentValues();
                etcCV.put("plan_time_id", planTimeId);
                etcCV.put("category_id", categoryId);
                etcCV.put("deleted_ind", "N");
                String useridSelection = "plan_time_id=? AND category_id=?";

                etcCV.put("plan_times_included_category_ids.insert_if_needed_key", true);

                String[] useridSelectionArgs = new String[]{Integer.toString(planTimeId), Integer.toString(categoryId)};

                addNewUpdateOperation(batch, PCOContentProvider.PlanTimeIncludedCategoryIds.CONTENT_URI, useridSelection, useridSelectionArgs, etcCV);
            }
        }
    }


    @Override
    public void deleteTime(int id, Context context) {
        // Hard delete by id alone, and only on the plan times URI; child category and reminder
        // rows are not touched here.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        String uSelection = "id=?";
        String[] uSelectionArgs = new String[]{Integer.toString(id)};
        addNewDeleteOperation(batch, PCOContentProvider.PlanTimes.CONTENT_URI, uSelection, uSelectionArgs);

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException rex) {
            Log.e(TAG, "Error deletine plan time", rex);
        } catch (OperationApplicationException oa) {
            Log.e(TAG, "Error deleting plan time", oa);
        }
    }

    @Override
    public void saveTime(PlanTime planTime, Context context) {
        // A null plan time is ignored, and no batch is applied.
        if(planTime != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            String uSelection = "plan_id=? AND id=?";
            ContentValues updateContentValues = prepareContentValues(planTime, true);
            updateContentValues.put("plan_times.insert_if_needed_key", true);
            String[] uSelectionArgs = new String[]{Integer.toString(planTime.getPlanId()), Integer.toString(planTime.getId())};
            addNewUpdateOperation(batch, PCOContentProvider.PlanTimes.CONTENT_URI, uSelection, uSelectionArgs, updateContentValues);
            // The child savers append to the same batch, keyed by planTime.getId() only; the true
            // passed to the split-teams helper is its clearKids flag.
            savePlanTimeExcludedCatgories(planTime.getExcludedCategories(), planTime.getId(), batch, context);
            savePlanTimeIncludedCategoryIds(planTime.getIncludedCategoryIds(), planTime.getId(), batch, context);
            savePlanTimeCategoryReminders(planTime.getCategoryReminders(), planTime.getId(), batch, context);
            ministryTimeSplitTeamsAttributesDataHelper.savePlanTimeMinistryTimeSplitTeamsAttributes(planTime.getMinistryTimeSplitTeamsAttributes(), planTime.getId(), batch, true, context);

            try {
                // One applyBatch covers every row touched; on RemoteException or
                // OperationApplicationException the error is only logged, so the method returns
                // normally either way.
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException rex) {
                Log.e(TAG, "Error saving plan time", rex);
            } catch (OperationApplicationException oa) {
                Log.e(TAG, "Error saving plan time", oa);
            }
        }
    }
}
