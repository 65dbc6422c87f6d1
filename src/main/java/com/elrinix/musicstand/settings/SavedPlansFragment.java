/*
 * Lists the current person's saved plans and lets the user delete a chosen set of them or all of
 * them. A loader fills the shared plans list, which the adapter reads directly, and then refreshes
 * the options menu so delete-all is enabled only when plans exist. Checking items starts a
 * contextual action mode, and its delete item opens a confirmation dialog. Confirming passes the
 * checked plan ids to ServicesUtils and ends the mode. Whether the action mode and the dialog were
 * showing is saved and restored when the fragment is recreated.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.SavedPlansDataHelper;
import com.elrinix.pco.content.plans.loaders.SavedPlansLoader;
import com.elrinix.pco.models.plans.Plan;

import java.util.ArrayList;
import java.util.List;

public class SavedPlansFragment
        extends BaseCachedDataFragment {

    /**
     * The adapter gets this list by reference. It is changed in place and never replaced, so the
     * adapter always sees the current data.
     */
    private final List<Plan> plans = new ArrayList<>();
    private ActionMode mMode;
    /**
     * Set only when a shown action mode is being restored. onPrepareActionMode uses it once to
     * take selectedItemsCount as the title count, then clears it.
     */
    private boolean actionModeShowing;
    // should we be saving this?
    private int selectedItemsCount;

    private SavedPlansAdapter adapter;

    private AlertDialog deleteConfirmationDialog;

    /**
     * Recorded in onPause, saved in onSaveInstanceState, read back in onCreate and acted on in
     * onResume.
     */
    private boolean deleteConfirmationDialogShowing;

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final SavedPlansDataHelper savedPlansDataHelper = PlanDataHelperFactory.getInstance().createSavedPlansDataHelper();

    private final LoaderManager.LoaderCallbacks<List<Plan>> savedPlansLoaderHandler = new LoaderManager.LoaderCallbacks<List<Plan>>() {
        @Override
        public Loader<List<Plan>> onCreateLoader(int id, Bundle args) {
            // Hides the list while loading; onLoadFinished shows it again.
            setListShown(false);
           return new SavedPlansLoader(getActivity(), peopleDataHelper.getCurrentPersonId(getActivity()), savedPlansDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<Plan>> loader, List<Plan> data) {
            // Null data leaves the list empty. The menu invalidation below reruns
            // onPrepareOptionsMenu, so delete-all follows the new count.
            plans.clear();
            if (data != null) {
                plans.addAll(data);
            }
            // update plan count state based on data
            requireActivity().invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
            setListShown(true);
        }

        @Override
        public void onLoaderReset(Loader<List<Plan>> loader) {

        }
    };

    /**
     * Maps checked list positions to plan ids and deletes them in one call. The array can hold
     * false entries for positions that were unchecked, which is why valueAt is tested. For
     * example, {0: true, 2: false, 3: true} yields the ids of plans 0 and 3. With nothing checked
     * there is no delete and no toast, but the action mode still ends.
     */
    private void deleteSavedPlans() {
        ArrayList<Integer> selectedPlanIds = new ArrayList<Integer>();
        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.valueAt(i)) {
                Plan plan = plans.get(checkedItemPositions.keyAt(i));
                selectedPlanIds.add(plan.getId());
            }
        }
        if (selectedPlanIds.size() > 0 ) {
            ServicesUtils.deleteSavedPlans(selectedPlanIds, peopleDataHelper.getCurrentPersonId(getActivity()), getActivity());
            Toast.makeText(getActivity(), getString(R.string.deleting_selected_saved_plans), Toast.LENGTH_SHORT).show();
        }
        if (mMode != null) {
            mMode.finish();
        }
    }

    public static SavedPlansFragment newInstance() {
        return new SavedPlansFragment();
    }

    /**
     * Builds a new dialog on each call and keeps it in the field so that onPause can find and
     * dismiss it.
     */
    private void showDeleteConfirmationDialog() {
        deleteConfirmationDialog = new AlertDialog.Builder(
                requireActivity(),
                UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.settings_delete_selected_saved_plans_dialog_title)
                .setMessage(R.string.settings_delete_selected_saved_plans_dialog_text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> deleteSavedPlans())
                .create();
        deleteConfirmationDialog.show();
    }

    /**
     * OK clears every saved plan for the current person through ServicesUtils and shows a toast.
     * Cancel does nothing.
     */
    @Override
    protected AlertDialog createDeleteAllConfirmationDialog() {
        return new AlertDialog.Builder(requireActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.settings_delete_saved_plans_dialog_title)
                .setMessage(R.string.settings_delete_saved_plans_dialog_text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (li, j) -> {
                    // TODO Use DataHelper?
                    ServicesUtils.clearSavedPlans(peopleDataHelper.getCurrentPersonId(getActivity()), getActivity());
                    Toast.makeText(getActivity(), getString(R.string.deleting_saved_plans), Toast.LENGTH_SHORT).show();
                })
                .create();
    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(SavedPlansFragment.class, "Saved Plans", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the dialog flag is restored here. The action-mode state is restored in
        // onViewCreated, once the list view exists.
        if ( savedInstanceState != null ) {
            deleteConfirmationDialogShowing = savedInstanceState.getBoolean("saved_delete_confirmation_dialog_showing", false);
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
         // The checked count already includes this click's toggle. If any item is checked, this
         // starts the mode, or invalidates it if it is already up so the title is recomputed. When
         // the last item is unchecked, the mode ends.
         if (l.getCheckedItemCount() > 0 ) {
            if (mMode == null) {
                mMode = requireActivity().startActionMode(new ModeCallback());
            } else {
                mMode.invalidate();
            }
        } else {
            if (mMode != null) {
                mMode.finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // or onStop?
        if ( deleteConfirmationDialog != null && deleteConfirmationDialog.isShowing()) {
            deleteConfirmationDialogShowing = true;
            deleteConfirmationDialog.dismiss();
            deleteConfirmationDialog = null;
        } else {
            deleteConfirmationDialogShowing = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete-all is enabled only while at least one plan is loaded.
        setDeleteAllActionEnabledState(menu, (plans.size() > 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( deleteConfirmationDialogShowing ) {
            showDeleteConfirmationDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMode != null) {
            outState.putBoolean("saved_action_mode_showing", true);
            // The checked count is saved so that the restored action mode's first title can use
            // it.
            outState.putInt("saved_selected_items_count", getListView().getCheckedItemCount());
        } else {
            outState.putBoolean("saved_action_mode_showing", false);
        }
        outState.putBoolean("saved_delete_confirmation_dialog_showing", deleteConfirmationDialogShowing);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView inflates its own layout, so the resource id passed here is not used for rows.
        adapter = new SavedPlansAdapter(getActivity(), 0, plans);
        setListAdapter(adapter);
        // Multiple choice makes clicks toggle checks, and those checks drive the action mode
        // through onListItemClick.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEmptyText(getString(R.string.saved_plans_empty_text));
        if ( savedInstanceState != null ) {
            actionModeShowing = savedInstanceState.getBoolean("saved_action_mode_showing", false );
            if (actionModeShowing) {
                selectedItemsCount = savedInstanceState.getInt("saved_selected_items_count");
                // Restarted before the loader delivers data. Its first title comes from the saved
                // count through actionModeShowing.
                mMode = requireActivity().startActionMode(new ModeCallback());
            }
        }
        // TODO Prevent loading on every rotation?
        // Loader does handle rotation
        LoaderManager.getInstance(this).initLoader(0, null, savedPlansLoaderHandler);
    }

    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_mode_delete_saved_plans) {
                showDeleteConfirmationDialog();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.saved_plans_actionmode_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode unchecks every row, so the selection and the mode stay in step.
            for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
                getListView().setItemChecked(i, false);
            }
            // Clears mMode only when it is the mode being destroyed.
            if (mode == mMode) {
                mMode = null;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu arg1) {
            int count = getListView().getCheckedItemCount();
            // After a restore, the first prepare shows the saved count; later prepares use the
            // live count. For example, three checked rows give "3 Selected".
            if (actionModeShowing) {
                actionModeShowing = false;
                count = selectedItemsCount;
            }
            mode.setTitle(count + " Selected");
            return true;
        }
    }

}
