/*
 * Base list fragment for screens of cached data that offer a Delete All menu action behind a
 * confirmation dialog. Subclasses build the dialog, and this class inflates the menu and shows the
 * dialog when the item is picked. onPause dismisses an open dialog and records that it was open.
 * onSaveInstanceState stores that flag, and onCreate and onResume read it back to show a freshly
 * built dialog.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareListFragment;

public abstract class BaseCachedDataFragment extends BusAwareListFragment {

    private static final String SAVED_DELETE_ALL_CONFIRMATION_DIALOG_SHOWING = "saved_delete_all_confirmation_dialog_showing";


    /**
     * True when the dialog should be reopened on the next onResume; it is set only in onPause or
     * from saved state.
     */
    private boolean deleteAllConfirmationDialogShowing;

    private AlertDialog deleteAllConfirmationDialog;

    abstract protected AlertDialog createDeleteAllConfirmationDialog();

    private void showConfirmDeleteAllDialog() {
        deleteAllConfirmationDialog = createDeleteAllConfirmationDialog();
        deleteAllConfirmationDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);


        if (savedInstanceState != null) {
            deleteAllConfirmationDialogShowing = savedInstanceState.getBoolean(SAVED_DELETE_ALL_CONFIRMATION_DIALOG_SHOWING, false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.cached_data_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.delete_all:
                showConfirmDeleteAllDialog();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (deleteAllConfirmationDialog != null && deleteAllConfirmationDialog.isShowing()) {
            this.deleteAllConfirmationDialogShowing = true;
            // Dismissing here keeps the dialog from outliving the paused screen; onResume asks the
            // subclass for a new one.
            deleteAllConfirmationDialog.dismiss();
            deleteAllConfirmationDialog = null;
        } else {
            this.deleteAllConfirmationDialogShowing = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (deleteAllConfirmationDialogShowing) {
            showConfirmDeleteAllDialog();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_DELETE_ALL_CONFIRMATION_DIALOG_SHOWING, deleteAllConfirmationDialogShowing);
    }

    protected void setDeleteAllActionEnabledState(Menu menu, boolean enabled) {

        // Disabling removes the item from this menu, while enabling leaves the inflated item in
        // place.
        if (!enabled) {
            menu.removeItem(R.id.delete_all);
        }

    }
}
