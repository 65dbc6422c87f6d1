/*
 * Saves the regular service times of one service type through the content provider. A save first
 * marks the type's live rows deleted, then upserts each given time with deleted_ind set back to N.
 * Rows missing from the new list keep Y. The operations either go into a caller's batch or into a
 * batch this class applies itself.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.organization.RegularServiceTime;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderRegularServiceTimesDataHelper extends BaseContentProviderDataHelper implements RegularServiceTimesDataHelper {

    private final static String TAG = ContentProviderRegularServiceTimesDataHelper.class.getName();

    /**
     * Matches on both service type and time id, so the same time id under another service type is
     * a separate row. For service type 7 and time id 42, the arguments are "7" and "42".
     */
    private void addOperations(RegularServiceTime regularServiceTime, int serviceTypeId, List<ContentProviderOperation> operations) {
        ContentValues values = prepareContentValues(regularServiceTime, serviceTypeId, true);
        values.put("regular_service_times.insert_if_needed_key", true);
        addNewUpdateOperation(
                operations,
                PCOContentProvider.RegularServiceTimes.CONTENT_URI,
                "service_type_id" + "=? AND " + "id" + "=?",
                new String[]{Integer.toString(serviceTypeId), Integer.toString(regularServiceTime.getId())},
                values
        );
    }

    /**
     * With includeIds false the key columns are left out, so the values can update a row without
     * changing its key.
     */
    public ContentValues prepareContentValues(RegularServiceTime regularServiceTime, int serviceTypeId, boolean includeIds) {
        ContentValues values = new ContentValues();
        if (includeIds) {
            values.put("service_type_id", serviceTypeId);
            values.put("id", regularServiceTime.getId());
        }
        values.put("day_of_week", regularServiceTime.getDayOfWeek());
        values.put("minute_of_day", regularServiceTime.getMinuteOfDay());
        values.put("sort_key", regularServiceTime.getSortKey());
        values.put("description", regularServiceTime.getDescription());
        values.put("abbreviated_to_s", regularServiceTime.getAbbreviatedToS());
        // Each saved time is set to N, which reverses the Y set by the marking step for times
        // still in the list.
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public void saveRegularServiceTimes(List<RegularServiceTime> regularServiceTimes, int serviceTypeId, ArrayList<ContentProviderOperation> operations, Context context) {
        boolean runInternalBatch = false;
        if (operations == null) {
            operations = new ArrayList<>();
            runInternalBatch = true;
        }
        // A null list adds no operations, so existing rows stay as they are. An empty list still
        // runs the marking step, so all of the type's rows end up Y.
        if (regularServiceTimes != null) {

            // mark the existing times of this service type deleted before re-adding the current ones
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            // This must come before the per-time upserts, because applyBatch runs operations in
            // list order. Placed after them, it would also mark the times just saved.
            addNewUpdateOperation(
                    operations,
                    PCOContentProvider.RegularServiceTimes.CONTENT_URI,
                    "service_type_id" + "=? AND " + "deleted_ind" + "='N'",
                    new String[]{Integer.toString(serviceTypeId)},
                    values
            );

            for (RegularServiceTime regularServiceTime : regularServiceTimes) {
                addOperations(regularServiceTime, serviceTypeId, operations);
            }
        }
        // Only a list created here is applied here. A caller's list just gains these operations
        // and takes effect when the caller applies it.
        if (runInternalBatch) {
            try {
                context.getContentResolver().applyBatch(
                        PCOContentProvider.AUTHORITY,
                        operations
                );
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving service types", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving service types", e);
            }

        }
    }
}
