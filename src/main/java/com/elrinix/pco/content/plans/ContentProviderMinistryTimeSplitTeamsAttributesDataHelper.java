/*
 * Queues content provider operations that replace the stored team split attributes of one plan
 * time and, optionally, each attribute's included regular service time ids. Both methods follow
 * the same pattern. First comes an update marking every active row of the parent as deleted. Then
 * comes one update per incoming item that sets deleted_ind back to 'N' and adds the
 * insert_if_needed_key flag. Nothing is applied here: the caller owns the operations list and must
 * apply it in order, so that the soft delete runs before the re-saves.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Helper to handle logically updating data associated with Ministry Time Split Teams Attributes
 */
public class ContentProviderMinistryTimeSplitTeamsAttributesDataHelper extends BaseContentProviderDataHelper implements MinistryTimeSplitTeamsAttributesDataHelper {

    /**
     * Appends the soft delete for planTimeId first. Then, for each attribute, it appends an update
     * keyed by plan_time_id and id, followed at once by that attribute's included time operations.
     * Example: active rows with ids 1 and 2 exist for plan time 10, and the list holds 2 and 3.
     * After the batch, row 1 stays 'Y', row 2 is 'N' again, and id 3 is sent with the insert flag.
     * A null or empty list leaves only the soft delete, so every row of that plan time ends up
     * deleted.
     */
    @Override
    public void savePlanTimeMinistryTimeSplitTeamsAttributes(List<MinistryTimeSplitTeamsAttributes> ministryTimeSplitTeamsAttributesList, int planTimeId, ArrayList<ContentProviderOperation> operations, boolean saveTimesIncluded, Context context) {
        String oldPlanTimeFilter = "plan_time_id=? AND deleted_ind='N'";
        String[] oldPlanTimeFilterArgs = new String[] { Integer.toString(planTimeId) };
        ContentValues oldPlanTimeUpdateValues = new ContentValues();
        oldPlanTimeUpdateValues.put("deleted_ind", "Y");
        addNewUpdateOperation(operations, PCOContentProvider.PlanTimeMinistryTimeSplitTeamsAttributes.CONTENT_URI, oldPlanTimeFilter, oldPlanTimeFilterArgs, oldPlanTimeUpdateValues);

        if (ministryTimeSplitTeamsAttributesList != null && ministryTimeSplitTeamsAttributesList.size() > 0) {
            for (MinistryTimeSplitTeamsAttributes attributes : ministryTimeSplitTeamsAttributesList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", attributes.getId());
                contentValues.put("plan_time_id", planTimeId);
                contentValues.put("team_id", attributes.getTeamId());
                contentValues.put("assigned_to", attributes.getAssignedTo());
                contentValues.put("deleted_ind", "N");
                contentValues.put("plan_time_ministry_time_split_teams_attributes.insert_if_needed_key", Boolean.TRUE);
                // The filter matches one row by plan time and attribute id, so an id repeated in
                // the list only rewrites the same row.
                String filter = "plan_time_id=? AND id=?";
                String[] filterArgs = new String[] {Integer.toString(planTimeId), Integer.toString(attributes.getId()) };
                addNewUpdateOperation(operations, PCOContentProvider.PlanTimeMinistryTimeSplitTeamsAttributes.CONTENT_URI, filter, filterArgs, contentValues);

                // Save each attribute's included Services
                if (saveTimesIncluded) {
                    // When saveTimesIncluded is false, the included time rows of these attributes
                    // are left as they were: neither marked deleted nor rewritten.
                    saveIncludedRegularServiceTimeIds(attributes.getIncludedRegularServiceTimes(), attributes.getId(), operations, context);
                }
            }
        }
    }

    /**
     * Marks the existing included regular service times of an attribute as deleted and saves the given ones
     * @param includedRegularServiceTimeIdsList
     * @param ministryTimeSplitTeamsAttributesId
     * @param operations
     * @param context
     */
    public void saveIncludedRegularServiceTimeIds(List<Integer> includedRegularServiceTimeIdsList, int ministryTimeSplitTeamsAttributesId, ArrayList<ContentProviderOperation> operations, Context context) {
        // The soft delete matches on the attribute id alone, not on a plan time, so it marks every
        // active row of that attribute.
        String oldAttributesIncludedTimeFilter = "ministry_time_split_teams_attribute_id=? AND deleted_ind='N'";
        String[] oldAttributesIncludedTimeFilterArgs = new String[] { Integer.toString(ministryTimeSplitTeamsAttributesId) };
        ContentValues oldAttributesIncludedTimeUpdateValues = new ContentValues();
        oldAttributesIncludedTimeUpdateValues.put("deleted_ind", "Y");
        addNewUpdateOperation(operations, PCOContentProvider.PlanTimeIncludedRegularServiceTimeIds.CONTENT_URI, oldAttributesIncludedTimeFilter, oldAttributesIncludedTimeFilterArgs, oldAttributesIncludedTimeUpdateValues);

        // A null or empty list leaves the attribute with no active included times once the batch
        // runs.
        if (includedRegularServiceTimeIdsList != null && includedRegularServiceTimeIdsList.size() > 0) {
            for (Integer includedRegularServiceTimeId : includedRegularServiceTimeIdsList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ministry_time_split_teams_attribute_id", ministryTimeSplitTeamsAttributesId);
                contentValues.put("included_regular_service_time_id", includedRegularServiceTimeId);
                contentValues.put("deleted_ind", "N");
                contentValues.put("plan_time_included_regular_service_time_ids.insert_if_needed_key", Boolean.TRUE);
                // Rows are keyed by the pair of attribute id and service time id, so a duplicate
                // id in the list yields two updates of the same row.
                String filter = "ministry_time_split_teams_attribute_id=? AND included_regular_service_time_id=?";
                String[] filterArgs = new String[] {Integer.toString(ministryTimeSplitTeamsAttributesId), Integer.toString(includedRegularServiceTimeId) };
                addNewUpdateOperation(operations, PCOContentProvider.PlanTimeIncludedRegularServiceTimeIds.CONTENT_URI, filter, filterArgs, contentValues);
            }
        }
    }
}
