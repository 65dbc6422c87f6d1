/*
 * Loads the current Person through the PeopleDataHelper given at construction, calling it from the
 * loader's background thread, and registers the base class's content observer on the helper's
 * current-person URI.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Person;

public class CurrentPersonLoader extends AsyncTaskLoaderBase<Person> {

    private PeopleDataHelper peopleDataHelper;

    public CurrentPersonLoader(Context context, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void releaseResources(Person data) {
        // nothing to clean up
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Passing true also reports changes to URIs beneath CURRENT_PERSON_CONTENT_URI, not only
        // to that exact URI.
        getContext().getContentResolver().registerContentObserver(PeopleDataHelper.CURRENT_PERSON_CONTENT_URI, true, contentObserver);

    }

    @Override
    public Person loadInBackground() {
        return peopleDataHelper.getCurrentPerson(getContext());
    }
}
