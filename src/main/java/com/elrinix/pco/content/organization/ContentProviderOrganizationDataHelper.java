/*
 * Stores organizations through the app's content provider and keeps the current organization's
 * settings in default shared preferences. saveOrganization writes the id, beta flag, name, time
 * settings and legacy id to preferences, then queues an upsert of the organization row and applies
 * it in one batch, optionally with the service type rows. savePlanOrganization queues a smaller
 * row with only id and name, either into a caller's batch or into one it applies itself. The
 * getters read preferences back with fixed defaults, and getOrganization reads one row from the
 * provider through cursorToOrganization.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.organization.Organization;

import java.util.ArrayList;

public class ContentProviderOrganizationDataHelper extends BaseContentProviderDataHelper implements OrganizationDataHelper {

    private final static String TAG = ContentProviderOrganizationDataHelper.class.getName();

    /**
     * Used only by saveOrganization, and only when its saveServiceTypes argument is true, to add
     * service type operations to the same batch.
     */
    private ServiceTypesDataHelper serviceTypesDataHelper;

    public ContentProviderOrganizationDataHelper(ServiceTypesDataHelper serviceTypesDataHelper) {
        this.serviceTypesDataHelper = serviceTypesDataHelper;
    }

    /**
     * Maps every stored column of the model to its name. The id is included only when
     * includeColumnNames is true, so values built without it never change a row's key. Booleans go
     * in as Boolean values, which SQLite stores as 1 or 0, and cursorToOrganization reads them
     * back by comparing with 1.
     */
    private ContentValues prepareContentValues(Organization organization, boolean includeColumnNames) {

        ContentValues values = new ContentValues();

        if (includeColumnNames) {
            values.put("id", organization.getId());
        }

        values.put("beta", organization.isBeta());
        values.put("name", organization.getName());
        values.put("owner_name", organization.getOwnerName());
        values.put("music_stand_enabled", organization.isMusicStandEnabled());
        values.put("projector_enabled", organization.isProjectorEnabled());
        values.put("ccli_connected", organization.isCcliConnected());
        values.put("secret", organization.getSecret());
        values.put("date_format", organization.getDateFormat());
        values.put("twenty_four_hour_time", organization.isTwentyFourHourTime());
        values.put("total_songs", organization.getTotalSongs());
        values.put("total_people", organization.getTotalPeople());
        values.put("time_zone", organization.getTimeZone());
        values.put("legacy_id", organization.getLegacyId());
        values.put("people_allowed", organization.getPeopleAllowed());
        values.put("people_remaining", organization.getPeopleRemaining());

        return values;
    }

    /**
     * Builds the smaller row used for a plan's organization. The name is left out when it is null,
     * so an update does not overwrite a stored name with null.
     */
    private ContentValues preparePlanOrganizationContentValues(Organization organization, boolean forceInsert) {
        ContentValues values = new ContentValues();
        if (forceInsert) {
            values.put("id", organization.getId());
        }
        if (organization.getName() != null) {
            values.put("name", organization.getName());
        }
        return values;
    }

    /**
     * Every preference writer below commits with apply(), which updates the in-memory preferences
     * at once and writes to disk in the background, so a getter called right after sees the new
     * value.
     */
    private void saveCurrentOrganizationId(Context context, int organizationId) {
        // save organization id into shared preferences
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putInt("com.elrinix.pco.organization.current_saved_org", organizationId);
        editor.apply();
        // Observers of the linked accounts URI are told the current organization changed; the null
        // observer means none is skipped.
        context.getContentResolver().notifyChange(
                PCOContentProvider.LinkedAccounts.CONTENT_URI,
                null
        );
    }

    private void saveCurrentOrganizationLegacyId(Context context, int legacyId) {
        // save organization legacy id into shared preferences
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putInt("com.elrinix.pco.organization.current_saved_org_legacy_id", legacyId);
        editor.apply();
    }

    private void saveCurrentOrganizationName(Context context, String name) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putString("com.elrinix.pco.organization.current_saved_org_name", name);
        editor.apply();
    }

    private void setCurrentOrganizationDateFormat(Context context, int dateFormat) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putInt("com.elrinix.pco.organization.current_org_date_format", dateFormat);
        editor.apply();
    }

    private void setCurrentOrganizationTimeZoneId(Context context, String timeZoneId) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putString("com.elrinix.pco.organization.current_org_time_zone", timeZoneId);
        editor.apply();
    }

    private void setCurrentOrganizationTwentyFourHourTime(Context context, boolean twentyFourHourTime) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putBoolean("com.elrinix.pco.organization.current_org_24_hour", twentyFourHourTime);
        editor.apply();
    }

    /**
     * The cursor must already be on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * if the query's projection lacks any of these columns. A flag is true only when the stored
     * value is exactly 1, so 0 or 2 both read as false.
     */
    public Organization cursorToOrganization(Cursor cursor) {
        Organization organization = new Organization();

        organization.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        organization.setBeta(cursor.getInt(cursor.getColumnIndexOrThrow("beta")) == 1);
        organization.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        organization.setOwnerName(cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
        organization.setMusicStandEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("music_stand_enabled")) == 1);
        organization.setProjectorEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("projector_enabled")) == 1);
        organization.setCcliConnected(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_connected")) == 1);
        organization.setSecret(cursor.getInt(cursor.getColumnIndexOrThrow("secret")));
        organization.setDateFormat(cursor.getInt(cursor.getColumnIndexOrThrow("date_format")));
        organization.setTwentyFourHourTime(cursor.getInt(cursor.getColumnIndexOrThrow("twenty_four_hour_time")) == 1);
        organization.setTotalSongs(cursor.getInt(cursor.getColumnIndexOrThrow("total_songs")));
        organization.setTotalPeople(cursor.getInt(cursor.getColumnIndexOrThrow("total_people")));
        organization.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("time_zone")));
        organization.setLegacyId(cursor.getInt(cursor.getColumnIndexOrThrow("legacy_id")));
        organization.setPeopleAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("people_allowed")));
        organization.setPeopleRemaining(cursor.getInt(cursor.getColumnIndexOrThrow("people_remaining")));

        return organization;
    }

    /**
     * Returns -1 when no organization has been saved yet, which callers can test for.
     */
    @Override
    public int getCurrentOrganizationId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentId = sharedPreferences.getInt("com.elrinix.pco.organization.current_saved_org", -1);
        return currentId;
    }

    @Override
    public int getCurrentOrganizationLegacyId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 0 when no legacy id has been saved.
        int currentLegacyId = sharedPreferences.getInt("com.elrinix.pco.organization.current_saved_org_legacy_id", 0);
        return currentLegacyId;
    }

    @Override
    public String getCurrentOrganizationName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to an empty string rather than null when no name has been saved.
        String currentOrgName = sharedPreferences.getString("com.elrinix.pco.organization.current_saved_org_name", "");
        return currentOrgName;
    }

    /**
     * Looks the row up by id with a bound argument. Returns null when the query finds no row; when
     * several match, only the first is read. The cursor is closed before returning in both cases.
     */
    @Override
    public Organization getOrganization(int organizationId, Context context) {
        String[] arguments = new String[]{Integer.toString(organizationId)};
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.Organizations.CONTENT_URI,
                PCOContentProvider.Organizations.PROJECTION_ALL,
                "id=?",
                arguments,
                null
        );

        Organization organization = null;
        if (safeMoveToFirst(cursor)) {
            organization = cursorToOrganization(cursor);
        }
        safeClose(cursor);
        return organization;
    }

    @Override
    public boolean isCurrentOrganizationBeta(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the flag written by saveCurrentOrganizationBeta and is false until it is first
        // saved.
        boolean isBeta = sharedPreferences.getBoolean("com.elrinix.pco.organization.current_beta", false);
        return isBeta;
    }

    public void saveCurrentOrganizationBeta(Context context, boolean isBeta) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(
                        context
                ).edit();
        editor.putBoolean("com.elrinix.pco.organization.current_beta", isBeta);
        editor.apply();
    }

    @Override
    public void saveOrganization(Organization organization, boolean saveServiceTypes, Context context) {

        // A null organization does nothing at all: no preferences and no provider writes.
        if (organization != null) {
            // Preferences are written before the batch runs, so if the batch fails they already
            // describe the new organization while the provider still holds the old data.
            saveCurrentOrganizationId(context, organization.getId());
            saveCurrentOrganizationBeta(context, organization.isBeta());
            saveCurrentOrganizationName(context, organization.getName());
            setCurrentOrganizationTwentyFourHourTime(context, organization.isTwentyFourHourTime());
            setCurrentOrganizationDateFormat(context, organization.getDateFormat());
            setCurrentOrganizationTimeZoneId(context, organization.getTimeZone());
            saveCurrentOrganizationLegacyId(context, organization.getLegacyId());

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // The id is included because this row may need to be created as well as updated.
            ContentValues values = prepareContentValues(organization, true);
            // The flag travels in the values next to the columns, and the row is matched by its
            // id.
            values.put("organizations.insert_if_needed_key", true);
            String organizationSelection = "id"
                    + "=?";
            String[] organizationSelectionArgs = new String[]{
                    Integer.toString(organization.getId())
            };
            addNewUpdateOperation(
                    operations,
                    PCOContentProvider.Organizations.CONTENT_URI,
                    organizationSelection,
                    organizationSelectionArgs,
                    values
            );

            if (saveServiceTypes) {
                // Service type operations are appended after the organization row's operation, so
                // they run in the same applyBatch call, after it.
                serviceTypesDataHelper.saveServiceTypes(organization.getServiceTypes(), organization.getId(), operations, context);
            }
            // Failures are only logged, so the caller gets no sign that the row was not saved.
            try {
                context.getContentResolver().applyBatch(
                        PCOContentProvider.AUTHORITY,
                        operations
                );
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving organization", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving organization", e);
            }
        }

    }

    @Override
    public void savePlanOrganization(Organization organization, ArrayList<ContentProviderOperation> operations, Context context) {
        if (organization != null) {
            boolean runInternalBatch = false;
            // With no caller-supplied list, the method builds its own list and applies it at the
            // end.
            if (operations == null) {
                operations = new ArrayList<>();
                runInternalBatch = true;
            }

            // forceInsert is true, so the id goes into the values along with the name when it is
            // present.
            ContentValues values = preparePlanOrganizationContentValues(organization, true);
            values.put("organizations.insert_if_needed_key", true);
            String organizationSelection = "id"
                    + "=?";
            String[] organizationSelectionArgs = new String[]{
                    Integer.toString(organization.getId())
            };
            addNewUpdateOperation(
                    operations,
                    PCOContentProvider.Organizations.CONTENT_URI,
                    organizationSelection,
                    organizationSelectionArgs,
                    values
            );

            // When the caller passed a list, the operation is only appended to it, and the caller
            // must apply that batch for it to take effect.
            if (runInternalBatch) {
                try {
                    context.getContentResolver().applyBatch(
                            PCOContentProvider.AUTHORITY,
                            operations
                    );
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan organization", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan organization", e);
                }
            }
        }
    }
}
