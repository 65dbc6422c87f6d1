/*
 * Maps saved logins between SavedLogin objects and the saved_logins rows behind the content
 * provider's SavedLogins URI. Writes pass through prepareContentValues into a one-operation batch
 * applied with the ContentResolver. Reads turn a cursor row back into a SavedLogin with
 * cursorToSavedLogin, and the loader methods give CursorLoaders the same URI and projection. Rows
 * are keyed by the pair of person id and organization id, and single-login reads only return rows
 * whose deleted_ind is 'N'.
 */
package com.elrinix.pco.content.login;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.SavedLogin;

import java.util.ArrayList;

public class ContentProviderSavedLoginsDataHelper extends BaseContentProviderDataHelper implements SavedLoginsDataHelper {

    private static final String TAG = "ContentProviderSavedLoginsDataHelper";

    public ContentProviderSavedLoginsDataHelper() {}

    /**
     * Reads only the cursor's current row and looks each column up by name, so the cursor must
     * already be positioned and its projection must hold all eight columns, or
     * getColumnIndexOrThrow throws; _id and deleted_ind are not copied.
     */
    @Override
    public SavedLogin cursorToSavedLogin(Cursor cursor) {
        SavedLogin savedLogin = new SavedLogin();
        savedLogin.setPersonName(cursor.getString(cursor.getColumnIndexOrThrow("person_name")));
        savedLogin.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
        savedLogin.setOrganizationName(cursor.getString(cursor.getColumnIndexOrThrow("organization_name")));
        savedLogin.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        savedLogin.setOauthToken(cursor.getString(cursor.getColumnIndexOrThrow("oauth_token")));
        savedLogin.setOauthTokenSecret(cursor.getString(cursor.getColumnIndexOrThrow("ouath_token_secret")));
        savedLogin.setOauthTokenRawResponse(cursor.getString(
                cursor.getColumnIndexOrThrow("ouath_token_raw_response")));
        savedLogin.setPreviousSessionDate(cursor.getString(
                cursor.getColumnIndexOrThrow("previous_session_date")));
        return savedLogin;
    }

    /**
     * Builds the column values for a write; deleted_ind is always set to 'N', so saving a login
     * that matches a row flagged otherwise marks that row as not deleted again.
     */
    private ContentValues prepareContentValues(SavedLogin savedLogin) {
        ContentValues values = new ContentValues();
        values.put("person_name", savedLogin.getPersonName());
        values.put("person_id", savedLogin.getPersonId());
        values.put("organization_name",
                savedLogin.getOrganizationName());
        values.put("organization_id", savedLogin.getOrganizationId());
        values.put("oauth_token", savedLogin.getOauthToken());
        values.put("ouath_token_secret", savedLogin.getOauthTokenSecret());
        values.put("ouath_token_raw_response",
                savedLogin.getOauthTokenRawResponse());
        values.put("previous_session_date",
                savedLogin.getPreviousSessionDate());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Returns true without touching the provider when savedLogin is null, and false only when
     * applyBatch fails with a RemoteException or OperationApplicationException, which are logged
     * rather than thrown.
     */
    @Override
    public boolean saveSavedLogin(SavedLogin savedLogin, Context context) {
        if(savedLogin != null) {
            boolean success = false;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentValues values = prepareContentValues(savedLogin);
            // This key rides along with the column values in the update, though it is not one of
            // the table's columns.
            values.put("saved_logins.insert_if_needed_key", true);
            String whereClause = "person_id=? AND "
                    + "organization_id=?";
            // The where clause matches on person and organization only, not on deleted_ind; for
            // person 42 in organization 7 the arguments are "42" and "7".
            String[] whereClauseArgs = new String[]{
                    Integer.toString(savedLogin.getPersonId()),
                    Integer.toString(savedLogin.getOrganizationId())
            };
            addNewUpdateOperation(operations, PCOContentProvider.SavedLogins.CONTENT_URI,
                    whereClause, whereClauseArgs, values
            );
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                success = true;
            } catch(RemoteException e) {
                Log.e(TAG, "Error saving saved login", e);
            } catch(OperationApplicationException e) {
                Log.e(TAG, "Error saving saved login", e);
            }
            return success;
        } else {
            return true; // nothing really to save here...
        }
    }

    @Override
    public int clearSavedLogins(Context context) {
        // Passes no selection, so the delete targets every row at the SavedLogins URI whatever its
        // deleted_ind; the returned count is whatever the provider reports.
        return context.getContentResolver().delete(PCOContentProvider.SavedLogins.CONTENT_URI,
                null, null);
    }

    @Override
    public SavedLogin getSavedLogin(int personId, int organizationId, Context context) {
        String whereClause = "person_id"
                + "=? AND " + "organization_id" + "=?"
                + " AND " + "deleted_ind" + "='N'";
        String[] selectionArgs = new String[] {
                Integer.toString(personId),
                Integer.toString(organizationId)
        };
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.SavedLogins.CONTENT_URI, PCOContentProvider.SavedLogins.PROJECTION_ALL,
                whereClause, selectionArgs,
                null);
        // Stays null when no row with deleted_ind 'N' matches, and that null is what callers get
        // back.
        SavedLogin savedLogin = null;
        if(safeMoveToFirst(cursor)) {
            savedLogin = cursorToSavedLogin(cursor);
        }
        // The cursor can be closed before returning because the SavedLogin already holds the
        // values read from it.
        safeClose(cursor);
        return savedLogin;
    }

    @Override
    public Loader<Cursor> createSavedLoginsLoader(Context context) {
        // Unlike the single-login queries, this one has no deleted_ind filter, so rows not marked
        // 'N' are included, ordered by _id ascending.
        return new CursorLoader(context, PCOContentProvider.SavedLogins.CONTENT_URI,
                PCOContentProvider.SavedLogins.PROJECTION_ALL, null, null, "_id ASC");
    }

    @Override
    public Loader<Cursor> createSavedLoginLoader(Context context, int personId, int organizationId) {
        String whereClause = "person_id"
                + "=? AND " + "organization_id" + "=?"
                + " AND " + "deleted_ind" + "='N'";
        String[] selectionArgs = new String[] {
                Integer.toString(personId),
                Integer.toString(organizationId)
        };
        return new CursorLoader(context, PCOContentProvider.SavedLogins.CONTENT_URI,
                PCOContentProvider.SavedLogins.PROJECTION_ALL, whereClause, selectionArgs, "_id ASC");
    }
}
