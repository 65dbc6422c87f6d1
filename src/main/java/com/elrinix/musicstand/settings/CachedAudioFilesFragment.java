/*
 * Lists cached audio attachments and lets the user delete the checked rows or the whole cache,
 * each behind a confirmation dialog. Two loaders fill the screen: one refills the entry list
 * shared with the adapter and refreshes the menu, and the other puts the total cache size in
 * megabytes into the action bar title. Checking rows starts a contextual action mode whose title
 * counts the selection. Its delete item opens a confirmation dialog, and confirming removes the
 * checked entries and ends the mode. Open dialogs and the action mode are recorded in onPause and
 * onSaveInstanceState and rebuilt in onResume and onViewCreated.
 */
package com.elrinix.musicstand.settings;

import android.content.Intent;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.AudioPlayerServiceClassFactory;
import com.elrinix.musicstand.settings.loaders.AudioFileCacheSizeLoader;
import com.elrinix.musicstand.settings.loaders.CachedAudioFilesLoader;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;

import java.util.ArrayList;
import java.util.List;

public class CachedAudioFilesFragment extends BaseCachedDataFragment
{
    /**
     * Saved-state keys for whether the action mode was open and how many rows were checked, used
     * to restore the mode and its title.
     */
    private static final String SAVED_ACTION_MODE_SHOWING = "saved_action_mode_showing";
    private static final String SAVED_SELECTED_ITEMS_COUNT = "saved_selected_items_count";

    private static final String SAVED_DELETE_CONFIRMATION_DIALOG_SHOWING = "saved_delete_confirmation_dialog_showing";


    private ActionMode mMode;
    /**
     * Set in onPause or from saved state; onResume reopens the selected-files dialog when it is
     * true.
     */
    private boolean deleteConfirmationDialogShowing;
    /**
     * Set from saved state and consumed by the first onPrepareActionMode after recreation.
     */
    private boolean actionModeShowing;
    private int selectedItemsCount;

    private AlertDialog deleteConfirmationDialog;

    private CachedAudioFilesAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so the loader refills it in place rather
     * than replacing it.
     */
    private final List<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    private final AudioAttachmentCache audioAttachmentCache = CacheFactory.getInstance().createAudioAttachmentCache();

    public static CachedAudioFilesFragment newInstance() {

        CachedAudioFilesFragment f = new CachedAudioFilesFragment();

        return f;

    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(CachedAudioFilesFragment.class, "Cached Audio Files", null);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            deleteConfirmationDialogShowing = savedInstanceState.getBoolean(SAVED_DELETE_CONFIRMATION_DIALOG_SHOWING, false);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        // In multiple choice mode the click has already toggled the row, so the count includes it;
        // unchecking the last row ends the mode.
        int totalCount = listView.getCheckedItemCount();

        if (totalCount > 0) {
            if (mMode == null) {
                mMode = requireActivity().startActionMode(new ModeCallback());
            } else {
                // Invalidating reruns onPrepareActionMode, which updates the selection count in
                // the title.
                mMode.invalidate();
            }

        } else {
            if (mMode != null) {
                mMode.finish();
            }
        }

    }

    private void deleteSelectedFiles() {

        ArrayList<CacheEntry> filesToRemove = new ArrayList<CacheEntry>();

        // Positions can map to false after a row is unchecked, so only true entries are collected;
        // e.g. {0: true, 2: false, 3: true} removes entries 0 and 3.
        SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                filesToRemove.add(cacheEntries.get(selectedItems.keyAt(i)));
            }
        }
        // When no row is checked nothing is sent and no toast appears, but the action mode still
        // ends.
        if (filesToRemove.size() > 0) {
            apiServiceHelper.removeAudioAttachmentsFromCache(getActivity(), filesToRemove);
            Toast.makeText(getActivity(), getString(R.string.deleting_selected_audio_files), Toast.LENGTH_SHORT).show();

        }

        if (mMode != null) {
            // Finishing runs onDestroyActionMode, which unchecks every row.
            mMode.finish();
        }
    }

    private void showDeleteConfirmationDialog() {
        deleteConfirmationDialog = new AlertDialog.Builder(requireActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.settings_delete_selected_audio_files_dialog_title)
                .setMessage(R.string.settings_delete_selected_audio_files_dialog_text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteSelectedFiles())
                .create();
        deleteConfirmationDialog.show();

    }

    @Override
    protected AlertDialog createDeleteAllConfirmationDialog() {
        return new AlertDialog.Builder(requireActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity())).setTitle(R.string.settings_delete_audio_files_dialog_title)
                .setMessage(R.string.settings_delete_audio_files_dialog_text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Besides clearing the cache, this sends a stop action to the audio player
                    // service, then a toast reports the deletion.
                    apiServiceHelper.clearAudioCache(getActivity());
                    requireActivity().startService(new Intent(getActivity(), AudioPlayerServiceClassFactory.getAudioPlayerClass()).setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_STOP"));
                    Toast.makeText(getActivity(), getString(R.string.deleting_audio_files), Toast.LENGTH_SHORT).show();
                })
                .create();
    }
    @Override
    public void onPause() {
        super.onPause();

        // Handles the selected-files dialog the same way the base class handles the delete-all
        // dialog.
        if (deleteConfirmationDialog != null && deleteConfirmationDialog.isShowing()) {
            this.deleteConfirmationDialogShowing = true;
            deleteConfirmationDialog.dismiss();
            deleteConfirmationDialog = null;
        } else {
            this.deleteConfirmationDialogShowing = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Delete All is removed while the list is empty; onLoadFinished invalidates the menu, so
        // this reruns after each load.
        setDeleteAllActionEnabledState(menu, cacheEntries.size() > 0);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (deleteConfirmationDialogShowing) {
            showDeleteConfirmationDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMode != null) {
            outState.putBoolean(SAVED_ACTION_MODE_SHOWING, true);
            // The checked count is saved so the restored action mode can show it in its first
            // title.
            outState.putInt(SAVED_SELECTED_ITEMS_COUNT, getListView().getCheckedItemCount());
        } else {
            outState.putBoolean(SAVED_ACTION_MODE_SHOWING, false);
        }

        outState.putBoolean(SAVED_DELETE_CONFIRMATION_DIALOG_SHOWING, deleteConfirmationDialogShowing);
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        adapter = new CachedAudioFilesAdapter(getActivity(), 0, cacheEntries);

        setListAdapter(adapter);
        // Multiple choice lets getCheckedItemPositions and getCheckedItemCount track the selection
        // that drives the action mode.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        setEmptyText(getString(R.string.cached_audio_files_empty_text));

        if (savedInstanceState != null) {
            actionModeShowing = savedInstanceState.getBoolean(SAVED_ACTION_MODE_SHOWING, false);
            selectedItemsCount = savedInstanceState.getInt(SAVED_SELECTED_ITEMS_COUNT);
            if (actionModeShowing) {
                // The mode is restarted here so it returns after recreation, and
                // selectedItemsCount feeds its first title.
                mMode = requireActivity().startActionMode(new ModeCallback());
            }

        }

        // Loader 0 loads the cache entries and loader 1 the cache size; initLoader reuses an
        // existing loader with the same id after recreation.
        LoaderManager.getInstance(this).initLoader(0, null, cachedAudioFilesLoaderHandler);
        LoaderManager.getInstance(this).initLoader(1, null, audioFileCacheSizeLoaderHandler);

    }

    private final AudioFileCacheSizeLoaderHandler audioFileCacheSizeLoaderHandler = new AudioFileCacheSizeLoaderHandler();

    private final class AudioFileCacheSizeLoaderHandler implements LoaderManager.LoaderCallbacks<Long>
    {
        @Override
        public Loader<Long> onCreateLoader(int id, Bundle b) {
            return new AudioFileCacheSizeLoader(getActivity(), audioAttachmentCache);
        }

        public void onLoaderReset(Loader<Long> loader) {
        }

        public void onLoadFinished(Loader<Long> loader, Long cacheSize) {
            if (cacheSize != null) {
                // Bytes become whole megabytes by truncation, e.g. 5242880 gives 5, and 1572864
                // (1.5 MB) gives 1.
                long mbCacheSize = (long) ((float)cacheSize / 1024f / 1024f);
                ((AppCompatActivity)requireActivity()).getSupportActionBar().setTitle(getString(R.string.cached_audio_files_title) + " (" + Long.toString(mbCacheSize) + " MB)");
            }
        }
    }

    private final CachedAudioFilesLoaderHandler cachedAudioFilesLoaderHandler = new CachedAudioFilesLoaderHandler();

    private final class CachedAudioFilesLoaderHandler implements LoaderManager.LoaderCallbacks<List<CacheEntry>>
    {
        @Override
        public Loader<List<CacheEntry>> onCreateLoader(int id, Bundle b) {
            // Hides the list behind the progress indicator until onLoadFinished shows it again.
            setListShown(false);
            return new CachedAudioFilesLoader(getActivity(), audioAttachmentCache);
        }

        public void onLoaderReset(Loader<List<CacheEntry>> loader) {
        }

        public void onLoadFinished(Loader<List<CacheEntry>> loader, List<CacheEntry> items) {
            // A null result leaves the list empty, so the empty text appears.
            cacheEntries.clear();
            if (items != null) {
                cacheEntries.addAll(items);
            }

            // Refreshing the menu reruns onPrepareOptionsMenu, so Delete All matches the new
            // contents.
            requireActivity().invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
            setListShown(true);
        }
    }


    private final class ModeCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cached_audio_files_actionmode_menu, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            int title = getListView().getCheckedItemCount();
            // After recreation, show the restored selection count once
            if (CachedAudioFilesFragment.this.actionModeShowing) {
                // Clearing the flag makes later invalidations use the live checked count.
                CachedAudioFilesFragment.this.actionModeShowing = false;
                title = CachedAudioFilesFragment.this.selectedItemsCount;
            }
            // For example, three checked rows give the title 3 Selected.
            mode.setTitle(title + " Selected");

            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.action_mode_delete_files) {
                // Deletion waits until the user confirms in the dialog.
                showDeleteConfirmationDialog();
            }
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Unchecking every row leaves no stale selection, whichever way the mode closes.
            for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
                getListView().setItemChecked(i, false);
            }
            // Clears mMode only for the mode it tracks, so a callback from an older mode cannot
            // drop a newer one.
            if (mode == mMode) {
                mMode = null;
            }
        }
    }

}
