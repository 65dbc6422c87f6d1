/*
 * Declares the saved-login storage operations: mapping a cursor row to a SavedLogin, looking one
 * up by person and organization id, saving, clearing all, and building cursor loaders for the
 * whole list or for one login.
 */
package com.elrinix.pco.content.login;

import androidx.loader.content.Loader;

import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.models.SavedLogin;

public interface SavedLoginsDataHelper {
    SavedLogin cursorToSavedLogin(Cursor cursor);

    SavedLogin getSavedLogin(int personId, int organizationId, Context context);

    boolean saveSavedLogin(SavedLogin savedLogin, Context context);

    int clearSavedLogins(Context context);

    Loader<Cursor> createSavedLoginsLoader(Context context);

    Loader<Cursor> createSavedLoginLoader(Context context, int personId, int organizationId);
}
