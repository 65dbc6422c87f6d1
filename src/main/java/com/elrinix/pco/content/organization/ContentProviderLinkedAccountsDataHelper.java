/*
 * Reads and saves linked accounts through the content resolver, using the linked accounts content
 * URI. prepareContentValues turns a model into row values and cursorToLinkedAccount turns a cursor
 * row back into a model. Both reads return only rows whose deleted_ind is 'N', and they return
 * null when there is no row. A save marks every live row deleted and then writes each given
 * account back with 'N' in one batch. An account left out of the list therefore stays
 * soft-deleted.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderLinkedAccountsDataHelper extends BaseContentProviderDataHelper
        implements LinkedAccountsDataHelper {

    private static final String TAG = "ContentProviderLinkedAccountsDataHelper";

    private OrganizationDataHelper organizationDataHelper;

    public ContentProviderLinkedAccountsDataHelper(OrganizationDataHelper organizationDataHelper) {
        this.organizationDataHelper = organizationDataHelper;
    }

    /**
     * Column names are written as literals here and in cursorToLinkedAccount, so renaming a column
     * means changing both.
     */
    private ContentValues prepareContentValues(LinkedAccount linkedAccount) {
        ContentValues values = new ContentValues();
        values.put("id", linkedAccount.getId());
        values.put("name", linkedAccount.getName());
        values.put("organization_id", linkedAccount.getOrganizationId());
        values.put("organization_name", linkedAccount.getOrganizationName());
        // Boolean values in ContentValues are stored by SQLite as 1 or 0, which
        // cursorToLinkedAccount turns back into booleans with != 0.
        values.put("music_stand_enabled", linkedAccount.isMusicStandEnabled());
        values.put("projector_enabled", linkedAccount.isProjectorEnabled());
        values.put("token", linkedAccount.getToken());
        values.put("secret", linkedAccount.getSecret());
        // Forcing 'N' revives a row that the first batch operation in savedLinkedAccounts has just
        // marked 'Y'.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Reads the cursor's current row by column name; getColumnIndexOrThrow throws
     * IllegalArgumentException if the query's projection left out any of these columns, so callers
     * need a full projection.
     */
    public LinkedAccount cursorToLinkedAccount(Cursor cursor) {
        LinkedAccount linkedAccount = new LinkedAccount();
        linkedAccount.setId(cursor.getInt(cursor
                .getColumnIndexOrThrow("id")));
        linkedAccount.setName(cursor.getString(cursor
                .getColumnIndexOrThrow("name")));
        linkedAccount.setOrganizationId(cursor.getInt(cursor
                .getColumnIndexOrThrow("organization_id")));
        linkedAccount.setOrganizationName(cursor.getString(cursor
                .getColumnIndexOrThrow("organization_name")));
        linkedAccount.setMusicStandEnabled(cursor.getInt(cursor
                .getColumnIndexOrThrow("music_stand_enabled")) != 0);
        linkedAccount.setProjectorEnabled(cursor.getInt(cursor
                .getColumnIndexOrThrow("projector_enabled")) != 0);
        linkedAccount.setToken(cursor.getString(cursor
                .getColumnIndexOrThrow("token")));
        linkedAccount.setSecret(cursor.getString(cursor.getColumnIndexOrThrow("secret")));
        return linkedAccount;
    }

    @Override
    public List<Integer> getLinkedAccountIds(Context context) {
        // Only ids are projected and rows are ordered by order_index, so the list keeps the stored
        // display order.
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.LinkedAccounts.CONTENT_URI,
                PCOContentProvider.LinkedAccounts.PROJECTION_ID,
                "deleted_ind='N'",
                null,
                "order_index ASC");
        // Stays null when safeMoveToFirst finds no first row, so callers must handle null as well
        // as a non-empty list; an empty list is never returned.
        List<Integer> linkedAccountIds = null;
        if (safeMoveToFirst(cursor)) {
            linkedAccountIds = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                int linkedAccountId = cursor.getInt(cursor
                        .getColumnIndexOrThrow("id"));
                linkedAccountIds.add(linkedAccountId);
                cursor.moveToNext();
            }
        }
        // The cursor is closed on both the empty and non-empty paths before returning.
        safeClose(cursor);
        return linkedAccountIds;
    }

    @Override
    public List<LinkedAccount> getLinkedAccounts(Context context) {
        // The full projection feeds cursorToLinkedAccount, and these rows come back sorted by
        // organization_name rather than order_index.
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.LinkedAccounts.CONTENT_URI,
                PCOContentProvider.LinkedAccounts.PROJECTION_ALL,
                "deleted_ind='N'",
                null,
                "organization_name ASC");
        List<LinkedAccount> linkedAccountIds = null;
        if (safeMoveToFirst(cursor)) {
            linkedAccountIds = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                LinkedAccount linkedAccount = cursorToLinkedAccount(cursor);
                linkedAccountIds.add(linkedAccount);
                cursor.moveToNext();
            }
        }
        safeClose(cursor);
        return linkedAccountIds;
    }

    @Override
    public void savedLinkedAccounts(List<LinkedAccount> linkedAccounts, Context context) {
        // All operations go in one applyBatch call so the soft delete and the writes that follow
        // are sent together, in list order.
        ArrayList<ContentProviderOperation> batchUpdateOperations = new ArrayList<>();
        ContentValues queryValues = new ContentValues();
        queryValues.put("deleted_ind", "Y");
        // First operation marks every live row 'Y'; for example, with rows 5 and 6 live and
        // accounts 5 and 7 passed in, both rows flip to 'Y' and then row 5 is rewritten with 'N',
        // leaving 6 deleted.
        addNewUpdateOperation(batchUpdateOperations,
                PCOContentProvider.LinkedAccounts.CONTENT_URI,
                "deleted_ind='N'", null, queryValues);
        // A null list still applies the first operation, so every existing account ends up
        // soft-deleted.
        if (linkedAccounts != null) {
            for (LinkedAccount linkedAccount : linkedAccounts) {
                ContentValues updateValues = prepareContentValues(linkedAccount);
                // The insert_if_needed_key flag rides along in the values given to the provider,
                // next to the row columns.
                updateValues.put("linked_accounts.insert_if_needed_key", true);
                String updateWhereClause = "id=?";
                String[] updateWhereArgs =
                        new String[]{Integer.toString(linkedAccount.getId())};
                addNewUpdateOperation(batchUpdateOperations,
                        PCOContentProvider.LinkedAccounts.CONTENT_URI,
                        updateWhereClause, updateWhereArgs, updateValues);
            }
        }
        // Failures are logged and swallowed, so the caller gets no sign that the save did not
        // apply.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchUpdateOperations);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving linked accounts", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving linked accounts", oae);
        }
    }


}
