/*
 * Records which organization is logged in as a single provider row with the fixed id 1. Saving
 * queues one upsert of that row and applies it at once, and clearing writes -1 through the same
 * path.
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

import java.util.ArrayList;

public class ContentProviderOrganizationResourceDataHelper extends BaseContentProviderDataHelper implements OrganizationResourceDataHelper {

    private final static String TAG = ContentProviderOrganizationResourceDataHelper.class.getName();

    @Override
    public void clearLoggedInOrganizationId(Context context) {
        // -1 is the value that marks no organization as logged in.
        saveLoggedInOrganizationId(-1, context);
    }

    @Override
    public void saveLoggedInOrganizationId(int organizationId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues values = new ContentValues();
        // Every save targets id 1, so the table holds one row that is overwritten each time.
        values.put("id", 1);
        values.put("logged_in_organization_id", organizationId);
        values.put("organization_resource.insert_if_needed_key", true);
        String selection = "id" + "=?";
        String[] selectionArgs = new String[]{
                Integer.toString(1)
        };
        addNewUpdateOperation(
                operations,
                PCOContentProvider.OrganizationResource.CONTENT_URI,
                selection,
                selectionArgs,
                values
        );
        // Errors are logged and not rethrown, so the stored id can stay unchanged without the
        // caller knowing.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving logged in organization ID", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving logged in organization ID", e);
        }
    }
}
