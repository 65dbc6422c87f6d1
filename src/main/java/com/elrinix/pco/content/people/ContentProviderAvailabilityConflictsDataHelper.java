/*
 * Writes one person's availability conflicts into the content provider using a soft delete
 * followed by per-row updates. saveAvailabilityConflicts builds a single batch. The batch first
 * holds an update that flags every live conflict of the parent person as deleted, then one update
 * per incoming conflict, matched by id. Each such update's values come from prepareContentValues
 * and set the row live again. The batch goes to the ContentResolver in one applyBatch call, and
 * failures are only logged.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderAvailabilityConflictsDataHelper extends BaseContentProviderDataHelper implements AvailabilityConflictsDataHelper {

    private static final String TAG = ContentProviderAvailabilityConflictsDataHelper.class.getName();

    /**
     * Maps one conflict to column values; doId adds the id column. parent_person_id records whose
     * list the row belongs to, and the soft-delete step in saveAvailabilityConflicts filters on
     * it.
     */
    private ContentValues prepareContentValues(int parentPersonId, AvailabilityConflict availabilityConflict, boolean doId) {
        ContentValues contentValues = new ContentValues();
        if(doId) {
            contentValues.put("id", availabilityConflict.getId());
        }
        contentValues.put("parent_person_id", parentPersonId);
        contentValues.put("person_id", availabilityConflict.getPersonId());
        contentValues.put("organization_id", availabilityConflict.getOrganizationId());
        contentValues.put("created_at", availabilityConflict.getCreatedAt());
        contentValues.put("description", availabilityConflict.getDescription());
        contentValues.put("ends_at", availabilityConflict.getEndsAt());
        contentValues.put("reason", availabilityConflict.getReason());
        contentValues.put("repeat_frequency", availabilityConflict.getRepeatFrequency());
        contentValues.put("repeat_interval", availabilityConflict.getRepeatInterval());
        contentValues.put("repeat_period", availabilityConflict.getRepeatPeriod());
        contentValues.put("repeat_until", availabilityConflict.getRepeatUntil());
        contentValues.put("settings", availabilityConflict.getSettings());
        contentValues.put("share", availabilityConflict.isShare());
        contentValues.put("starts_at", availabilityConflict.getStartsAt());
        contentValues.put("time_zone", availabilityConflict.getTimeZone());
        contentValues.put("updated_at", availabilityConflict.getUpdatedAt());
        // The sort key is derived from the start time through ApiDateUtils rather than from list
        // position, so rows are ordered by getApiPCODateTime's result for startsAt.
        contentValues.put("sort_order_index", ApiDateUtils.getApiPCODateTime(availabilityConflict.getStartsAt()));
        // Writing N here is what revives a row that the earlier soft-delete update in the same
        // batch flagged Y.
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    @Override
    public void saveAvailabilityConflicts(int parentPersonId, List<AvailabilityConflict> availabilityConflictsList, Context context) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Mark existing availability conflicts of this person as deleted
        String where = "parent_person_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(parentPersonId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted_ind", "Y");
        // This update must stay ahead of the per-conflict updates. A conflict that is still sent
        // is flipped back to N afterwards, while one absent from the list stays Y.
        addNewUpdateOperation(batch, PCOContentProvider.AvailabilityConflicts.CONTENT_URI, where, whereArgs, contentValues);

        // A null list still applies the soft-delete update on its own, so every conflict of this
        // person ends up flagged deleted.
        if(availabilityConflictsList != null) {
            for (AvailabilityConflict availabilityConflict : availabilityConflictsList) {
                contentValues = prepareContentValues(parentPersonId, availabilityConflict, true);
                // The flag is added on top of the mapped columns; the operation issued is still an
                // update matched on id, not an insert.
                contentValues.put("availability_conflicts.insert_if_needed_key", true);
                where = "id=?";
                whereArgs = new String[]{Integer.toString(availabilityConflict.getId())};
                addNewUpdateOperation(batch, PCOContentProvider.AvailabilityConflicts.CONTENT_URI, where, whereArgs, contentValues);
            }
        }
        // RemoteException and OperationApplicationException are logged and swallowed, so callers
        // get no signal that the save failed.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving availability conflicts", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving availability conflicts", e);
        }
    }
}
