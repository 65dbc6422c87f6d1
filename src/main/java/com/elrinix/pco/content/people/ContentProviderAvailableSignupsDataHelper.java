/*
 * Replaces the stored set of available signups in the content provider. saveAvailableSignups first
 * flags every live signup row as deleted. It then issues an id-matched update per incoming signup,
 * built by prepareContentValues, which sets the row live again and stores its list position as
 * sort order. The whole batch is applied in one call, with errors only logged.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.AvailableSignup;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderAvailableSignupsDataHelper extends BaseContentProviderDataHelper implements AvailableSignupsDataHelper {

    private static final String TAG = ContentProviderAvailableSignupsDataHelper.class.getSimpleName();

    /**
     * doId adds both person_id and id. orderIndex is stored as sort_order_index so the caller's
     * list order is kept.
     */
    private ContentValues prepareContentValues(AvailableSignup availableSignup, int orderIndex, boolean doId) {
        ContentValues contentValues = new ContentValues();
        if(doId) {
            contentValues.put("person_id", availableSignup.getPersonId());
            contentValues.put("id", availableSignup.getId());
        }
        contentValues.put("service_type_name", availableSignup.getServiceTypeName());
        contentValues.put("service_type_id", availableSignup.getServiceTypeId());
        contentValues.put("signups_available", availableSignup.isSignupsAvailable());
        contentValues.put("organization_id", availableSignup.getOrganizationId());
        contentValues.put("organization_name", availableSignup.getOrganizationName());
        contentValues.put("sort_order_index", orderIndex);
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    @Override
    public void saveAvailableSignups(List<AvailableSignup> availableSignupsList, Context context) {
        // A null list skips everything and leaves existing rows untouched. An empty list still
        // runs the soft delete and flags every row deleted.
        if(availableSignupsList != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind", "Y");
            // This soft delete has no person filter: it flags every live row in the table, so the
            // incoming list has to be the complete set.
            addNewUpdateOperation(batch, PCOContentProvider.AvailableSignups.CONTENT_URI, "deleted_ind='N'", null, contentValues);
            // Positions count from 0 in list order, so the third signup in the list gets
            // sort_order_index 2.
            int orderIndex = 0;
            for(AvailableSignup availableSignup : availableSignupsList) {
                contentValues = prepareContentValues(availableSignup, orderIndex, true);
                contentValues.put("available_signups.insert_if_needed_key", true);
                String where = "id=?";
                String[] whereArgs = new String[]{Integer.toString(availableSignup.getId())};
                addNewUpdateOperation(batch, PCOContentProvider.AvailableSignups.CONTENT_URI, where, whereArgs, contentValues);
                orderIndex++;
            }
            // Failures are logged, not rethrown.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving available signups", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving available signups", e);
            }
        }
    }

}
