/*
 * Runs one save of the given SavedLogin on a background thread through the SavedLoginsDataHelper
 * it is handed, and delivers that helper's Boolean result.
 */
package com.elrinix.pco.content.login.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.models.SavedLogin;

public class SaveSavedLoginLoader extends AsyncTaskLoaderBase<Boolean> {

    private SavedLogin savedLogin;
    private SavedLoginsDataHelper savedLoginsDataHelper;

    public SaveSavedLoginLoader(Context context, SavedLogin savedLogin,
                                SavedLoginsDataHelper savedLoginsDataHelper) {
        super(context);
        this.savedLogin = savedLogin;
        this.savedLoginsDataHelper = savedLoginsDataHelper;
    }

    /**
     * Nothing is observed, because the result is the outcome of a single save and not data that
     * should reload.
     */
    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // noop
    }

    /**
     * A Boolean holds no resources to free.
     */
    @Override
    protected void releaseResources(Boolean data) {
        // noop
    }

    @Override
    public Boolean loadInBackground() {
        return savedLoginsDataHelper.saveSavedLogin(savedLogin, getContext());
    }
}
