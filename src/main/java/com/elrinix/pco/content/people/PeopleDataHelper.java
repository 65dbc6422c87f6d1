/*
 * Contract for saving people to the content provider and for storing and reading back the
 * signed-in person.
 */
package com.elrinix.pco.content.people;

import androidx.loader.content.Loader;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.Person;

public interface PeopleDataHelper {

    /**
     * saveCurrentPerson notifies this URI after storing the current person, so anything observing
     * it knows to reload.
     */
    Uri CURRENT_PERSON_CONTENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY + "/com.elrinix.people/current_person");

    int getPersonCount(int organizationId, int personId, Context context);

    Loader<Person> createCurrentPersonLoader(Context context);

    Person getCurrentPerson(Context context);

    int getCurrentPersonId(Context context);

    int getCurrentPersonLegacyId(Context context);

    String getCurrentPersonMaxPermissions(Context context);

    String getCurrentPersonName(Context context);

    String getCurrentPersonPrimaryEmail(Context context);

    void savePerson(Person newer, int organizationId, boolean b, Context context);

    void saveCurrentPerson(Context context, Person person);
}
