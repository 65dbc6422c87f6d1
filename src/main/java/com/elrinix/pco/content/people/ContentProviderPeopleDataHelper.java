/*
 * Stores people in the app's content provider and keeps the signed-in person in default shared
 * preferences. savePerson turns a Person into column values through prepareContentValues. It
 * queues that row update together with the contact and property writes from the injected helpers,
 * and applies them all as one batch. saveCurrentPerson writes the current person field by field
 * under fixed preference keys, and the matching getters read them back; getCurrentPerson assembles
 * those getters into a Person, so keys must stay identical on both sides. getPersonCount queries
 * the provider directly for rows not marked deleted.
 */
package com.elrinix.pco.content.people;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.loaders.CurrentPersonLoader;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;

public class ContentProviderPeopleDataHelper extends BaseContentProviderDataHelper implements PeopleDataHelper {

    private static final String TAG = ContentProviderPeopleDataHelper.class.getName();

    /**
     * Collaborators handed in by the factory; the contact and properties helpers append their
     * operations to the batch list built in savePerson instead of writing on their own.
     */
    private ContactDataHelper contactDataHelper;
    private PropertiesDataHelper propertiesDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;
    private Gson gson;

    public ContentProviderPeopleDataHelper(ContactDataHelper contactDataHelper,
                                           PropertiesDataHelper propertiesDataHelper,
                                           CustomFieldsDataHelper customFieldsDataHelper) {
        this.contactDataHelper = contactDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
        gson = new Gson();


    }

    /**
     * Maps a Person to provider columns for organizationId. With basicOnly true only the ids,
     * names, thumbnail and status are set and the other columns are simply absent from the values.
     */
    private ContentValues prepareContentValues(Person person, int organizationId, boolean basicOnly) {
        ContentValues values = new ContentValues();
        values.put("organization_id", organizationId);
        values.put("id", person.getId());
        values.put("first_name", person.getFirstName());
        values.put("middle_name", person.getMiddleName());
        values.put("last_name", person.getLastName());
        // When no name is set, one is built from the trimmed first, middle and last names joined
        // by single spaces, and it is stored back on the person itself. For example, first "Ann ",
        // middle null and last "Lee" give "Ann Lee", and all three empty give "". A name that is
        // already non-null, even empty, is kept as is.
        if (person.getName() == null) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(person.getFirstName())) {
                sb.append(person.getFirstName().trim());
            }
            if (!TextUtils.isEmpty(person.getMiddleName())) {
                // The separator is added only once the builder holds text, so no leading or
                // doubled spaces appear when a part is missing.
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(person.getMiddleName().trim());
            }
            if (!TextUtils.isEmpty(person.getLastName())) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(person.getLastName().trim());
            }
            person.setName(sb.toString());
        }
        values.put("name", person.getName());
        values.put("photo_thumbnail_url", person.getPhotoThumbnailUrl());
        values.put("status", person.getStatus());

        // The remaining fields are only written for a full save
        if (!basicOnly) {
            values.put("photo_url", person.getPhotoUrl());
            values.put("last_service_type_id", person.getLastServiceTypeId());
            values.put("last_scheduled_id", person.getLastScheduledId());
            values.put("last_scheduled_dates", person.getLastScheduledDates());
            values.put("notes", person.getNotes());
            values.put("created_at", person.getCreatedAt());
            values.put("updated_at", person.getUpdatedAt());
            values.put("created_by_id", person.getCreatedById());
            values.put("updated_by_id", person.getUpdatedById());
            values.put("logged_in_at", person.getLoggedInAt());
            values.put("permissions", person.getPermissions());
            values.put("max_permissions", person.getMaxPermissions());
            values.put("facebook_id", person.getFacebookId());
            values.put("birthdate", person.getBirthdate());
            values.put("remote_id", person.getRemoteId());
            values.put("anniversary", person.getAnniversary());
            values.put("connected_person_ids", person.getConnectedPersonIds());
            values.put("ical_code", person.getIcalCode());
            values.put("legacy_id", person.getLegacyId());
            values.put("site_administrator", person.isSiteAdministrator());
        }

        // deleted_ind is reset to N on every save, which is the value getPersonCount filters on.
        values.put("deleted_ind", "N");
        return values;
    }


    @Override
    public int getPersonCount(int organizationId, int personId, Context context) {
        // Stays 0 when the cursor cannot be moved to its first row.
        int count = 0;
        String[] projection = {"count(*) AS count"};
        // Counts only rows for this organization and id that are not marked deleted, so the result
        // is normally 0 or 1.
        String fullWhere = "organization_id=? AND id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(organizationId), Integer.toString(personId)};
        Cursor c = context.getContentResolver().query(PCOContentProvider.People.CONTENT_URI, projection, fullWhere, selectionArgs, null);
        if (safeMoveToFirst(c)) {
            count = c.getInt(0);
        }
        // Closed whether or not a row was read; c.getInt(0) reads the single count column from the
        // projection.
        safeClose(c);
        return count;
    }

    @Override
    public Loader<Person> createCurrentPersonLoader(Context context) {
        // The loader receives this helper so it can read the current person through it.
        return new CurrentPersonLoader(context, this);
    }

    @Override
    public Person getCurrentPerson(Context context) {
        // Built only from shared preferences, not from the provider tables. The stored primary
        // email is not copied onto this Person, and missing keys give -1 for the ids and "" for
        // text fields.
        Person currentPerson = new Person();
        currentPerson.setName(getCurrentPersonName(context));
        currentPerson.setId(getCurrentPersonId(context));
        currentPerson.setLegacyId(getCurrentPersonLegacyId(context));
        currentPerson.setPhotoThumbnailUrl(getCurrentPersonThumbnailUrl(context));
        currentPerson.setMaxPermissions(getCurrentPersonMaxPermissions(context));
        currentPerson.setPermissions(getCurrentPersonPermissions(context));
        currentPerson.setMeTab(getCurrentPersonMeTab(context));
        currentPerson.setPlansTab(getCurrentPersonPlansTab(context));
        currentPerson.setSongsTab(getCurrentPersonSongsTab(context));
        currentPerson.setMediaTab(getCurrentPersonMediaTab(context));
        currentPerson.setPeopleTab(getCurrentPersonPeopleTab(context));
        return currentPerson;
    }

    @Override
    public int getCurrentPersonId(Context context) {
        // -1 means no current person has been saved under this key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.people.current_person_id", -1);
    }

    @Override
    public int getCurrentPersonLegacyId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.people.current_person_legacy_id", -1);
    }

    @Override
    public String getCurrentPersonMaxPermissions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_max_permissions", "");
    }

    /**
     * Tab values are stored as plain strings by saveCurrentPerson and returned unchanged, or "" if
     * never saved.
     */
    public String getCurrentPersonMeTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_me_tab", "");
    }

    public String getCurrentPersonMediaTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_media_tab", "");
    }

    @Override
    public String getCurrentPersonName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_name", "");
    }

    public String getCurrentPersonPeopleTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_people_tab", "");
    }

    public String getCurrentPersonPermissions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_permissions", "");
    }

    public String getCurrentPersonPlansTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_plans_tab", "");
    }

    @Override
    public String getCurrentPersonPrimaryEmail(Context context) {
        // Returns "" both when nothing was saved and when saveCurrentPerson found no primary
        // address, because putting a null string removes the key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_primary_email", "");
    }

    public String getCurrentPersonSongsTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_songs_tab", "");
    }

    public String getCurrentPersonThumbnailUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.people.current_person_thumbnail_url", "");
    }

    @Override
    public void savePerson(Person person, int organizationId, boolean basicOnly, Context context) {
        // A null person writes nothing and raises no error.
        if (person != null) {
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
            ContentValues values = prepareContentValues(person, organizationId, basicOnly);
            // The flag travels in the same ContentValues as the columns, so the provider receives
            // it with the update matched on this person's id.
            values.put("people.insert_if_needed_key", Boolean.TRUE);
            // The person row update is queued first, ahead of the contact and property operations.
            addNewUpdateOperation(batchOperations, PCOContentProvider.People.CONTENT_URI, "id=?", new String[]{Integer.toString(person.getId())}, values);
            // Contact operations are appended to the same list, so they are applied in the same
            // batch as the person row.
            contactDataHelper.saveContactData(person.getContactData(), batchOperations, context);

            // Properties are saved under owner type "person" with this person's id, and only when
            // the list is present.
            if (person.getProperties() != null) {
                propertiesDataHelper.saveProperties(person.getProperties(), person.getId(), "person",
                        batchOperations, context);
            }
            try {
                // All queued operations reach the provider in one applyBatch call. On either
                // exception the error is only logged and not rethrown, so the caller gets no
                // failure signal.
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batchOperations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving person", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving person", e);
            }
        }
    }

    @Override
    public void saveCurrentPerson(Context context, Person currentPerson) {
        // Every field goes through one editor and is published together by a single apply.
        SharedPreferences.Editor prefsEd = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // The stored name comes from generateFullName, not getName, so it can differ from the name
        // column that prepareContentValues writes.
        prefsEd.putString("com.elrinix.pco.people.current_person_name", currentPerson.generateFullName());
        prefsEd.putInt("com.elrinix.pco.people.current_person_id", currentPerson.getId());
        prefsEd.putInt("com.elrinix.pco.people.current_person_legacy_id", currentPerson.getLegacyId());
        prefsEd.putString("com.elrinix.pco.people.current_person_thumbnail_url", currentPerson.getPhotoThumbnailUrl());
        prefsEd.putString("com.elrinix.pco.people.current_person_max_permissions", currentPerson.getMaxPermissions());
        prefsEd.putString("com.elrinix.pco.people.current_person_permissions", currentPerson.getPermissions());
        prefsEd.putString("com.elrinix.pco.people.current_person_me_tab", currentPerson.getMeTab());
        prefsEd.putString("com.elrinix.pco.people.current_person_plans_tab", currentPerson.getPlansTab());
        prefsEd.putString("com.elrinix.pco.people.current_person_songs_tab", currentPerson.getSongsTab());
        prefsEd.putString("com.elrinix.pco.people.current_person_media_tab", currentPerson.getMediaTab());
        prefsEd.putString("com.elrinix.pco.people.current_person_people_tab", currentPerson.getPeopleTab());
        // Stays null when there is no contact data or no primary address; putString with null then
        // removes the key.
        String primaryEmail = null;
        if (currentPerson.getContactData() != null && currentPerson.getContactData().getPrimaryEmailAddress() != null) {
            primaryEmail = currentPerson.getContactData().getPrimaryEmailAddress().getAddress();
        }
        prefsEd.putString("com.elrinix.pco.people.current_person_primary_email", primaryEmail);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // observers notified next already read the new values.
        prefsEd.apply();
        // Observers registered on CURRENT_PERSON_CONTENT_URI are told the current person changed
        // so they can reload it.
        context.getContentResolver().notifyChange(PeopleDataHelper.CURRENT_PERSON_CONTENT_URI, null);
    }

}
