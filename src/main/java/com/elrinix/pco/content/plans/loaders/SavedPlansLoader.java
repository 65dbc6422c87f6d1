/*
 * Loads one person's saved plans through SavedPlansDataHelper and reloads them when anything under
 * the SavedPlans URI changes. The person id is fixed at construction.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.SavedPlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class SavedPlansLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private int personId;
    private SavedPlansDataHelper savedPlansDataHelper;

    public SavedPlansLoader(Context context, int personId, SavedPlansDataHelper savedPlansDataHelper) {
        super(context);
        this.personId = personId;
        this.savedPlansDataHelper = savedPlansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Only the SavedPlans URI is watched, with descendants, so changes elsewhere, such as
        // under Plans, do not reload this list on their own.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.SavedPlans.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<Plan> loadInBackground() {
        return savedPlansDataHelper.getSavedPlans(personId, getContext());
    }

    @Override
    protected void releaseResources(List<Plan> data) {
    }
}
