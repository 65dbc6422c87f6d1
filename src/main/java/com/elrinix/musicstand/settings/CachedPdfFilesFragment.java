/*
 * Shows the downloaded PDF attachments in a list and lets the user multi-select them in a
 * contextual action mode, then delete the selection after a confirmation dialog. The action bar
 * title also shows the total cache size. Two loaders feed the screen: id 0 refills the shared
 * attachments list that the adapter wraps, and id 1 reports the cache size in bytes. The selection
 * lives in the ListView's checked positions. The action mode starts on the first check and
 * finishes once nothing is checked. On recreation, the open action mode, its selected count and an
 * open per-selection delete dialog are written to the Bundle and restored in onCreate,
 * onViewCreated and onResume.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.settings.loaders.CachedPdfFilesLoader;
import com.elrinix.musicstand.settings.loaders.PdfFileCacheSizeLoader;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class CachedPdfFilesFragment extends BaseCachedDataFragment {
    /**
     * The adapter holds this same list instance, so results are cleared and refilled in place;
     * assigning a new list would leave the adapter showing stale rows.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();

    private CachedPdfFilesAdapter adapter;

    /**
     * Set only when a saved action mode is restored. The first onPrepareActionMode consumes it, so
     * the title shows the saved count instead of the list's current checked count.
     */
    private boolean actionModeShowing;
    private int selectedItemsCount;
    private ActionMode mMode;
    /**
     * Records whether the per-selection delete dialog was open at pause, so onResume can reopen it
     * and onSaveInstanceState can carry it across recreation.
     */
    private boolean deleteConfirmationDialogShowing;
    private AlertDialog deleteConfirmationDialog;

    private final LoaderManager.LoaderCallbacks<List<Attachment>> cachedPdfFilesLoaderHandler = new LoaderManager.LoaderCallbacks<List<Attachment>>() {
        @Override public Loader<List<Attachment>> onCreateLoader(int id, Bundle args) {
            // Hides the list while loading; onLoadFinished shows it again.
            setListShown(false);
            return new CachedPdfFilesLoader(getActivity(), attachmentsDataHelper);
        }

        @Override public void onLoadFinished(Loader<List<Attachment>> loader, List<Attachment> data) {
            // A null result leaves the list empty, so the empty text is shown.
            attachments.clear();
            if (data != null) {
                attachments.addAll(data);
            }
            // Re-runs onPrepareOptionsMenu, so the delete-all action is enabled or disabled for
            // the new item count.
            requireActivity().invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
            setListShown(true);
        }

        @Override public void onLoaderReset(Loader<List<Attachment>> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<Long> pdfFileCacheSizeLoaderHandler = new LoaderManager.LoaderCallbacks<Long>() {
        @Override
        public Loader<Long> onCreateLoader(int id, Bundle args) {
            return new PdfFileCacheSizeLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Long> loader, Long data) {
            if (data != null) {
                // Converts bytes to whole megabytes by dividing by 1024 twice in float and then
                // truncating. For example, 5,767,168 bytes gives 5632 KB, which is 5.5 MB and is
                // shown as "5 MB". A null result leaves the title unchanged.
                long cacheSize = (long) ((((float)data/1024)/1024));
                ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(getString(R.string.cached_pdf_files_title) + " (" + Long.toString(cacheSize) + " MB)");
            }
        }

        @Override
        public void onLoaderReset(Loader<Long> loader) {
        }
    };

    public static CachedPdfFilesFragment newInstance() {
        return new CachedPdfFilesFragment();
    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(CachedPdfFilesFragment.class, "Cached PDFs", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the dialog flag is read here; the action mode state is restored in onViewCreated,
        // where the list view exists.
        if (savedInstanceState != null) {
            deleteConfirmationDialogShowing = savedInstanceState.getBoolean("saved_delete_confirmation_dialog_showing", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new CachedPdfFilesAdapter(getActivity(), 0, attachments);
        setListAdapter(adapter);

        // With multiple choice, each tapped row toggles its checked state, and those checked
        // positions are the selection that gets deleted.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEmptyText(getString(R.string.cached_pdf_files_empty_text));
        if (savedInstanceState != null) {
            boolean actionModeShowingSavedInstance = savedInstanceState.getBoolean("saved_action_mode_showing", false);
            actionModeShowing = actionModeShowingSavedInstance;
            // Starting the mode calls onPrepareActionMode, which sees actionModeShowing and titles
            // the mode with the saved count.
            if (actionModeShowingSavedInstance) {
                selectedItemsCount = savedInstanceState.getInt("saved_selected_items_count");
                mMode = requireActivity().startActionMode(new ModeCallback());
            }
        }

        // initLoader reuses an existing loader with the same id after recreation and delivers its
        // last result, so ids 0 and 1 keep the two loaders apart.
        LoaderManager.getInstance(CachedPdfFilesFragment.this).initLoader(0, null, cachedPdfFilesLoaderHandler);
        LoaderManager.getInstance(CachedPdfFilesFragment.this).initLoader(1, null, pdfFileCacheSizeLoaderHandler);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete-all is enabled only when at least one attachment is listed.
        setDeleteAllActionEnabledState(menu, attachments.size() > 0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The checked count already includes this click's toggle. The first check starts the mode,
        // later changes refresh the title through invalidate, and unchecking the last row finishes
        // the mode.
        if (l.getCheckedItemCount() > 0) {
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

    private final class ModeCallback implements android.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cached_pdf_files_actionmode_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_mode_delete_files) {
                showDeleteConfirmationDialog();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            // Clears every check whenever the mode ends, whether through Done, back or finish(),
            // so the next selection starts empty.
            for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
                getListView().setItemChecked(i, false);
            }
            // Clears the field only if this mode is the current one, so a late destroy of an older
            // mode does not drop a newer one.
            if (mode == mMode) {
                mMode = null;
            }
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            int itemsCount = getListView().getCheckedItemCount();
            // A one-time override after restoration; later prepares use the live checked count.
            if (actionModeShowing) {
                actionModeShowing = false;
                itemsCount = selectedItemsCount;
            }
            // For example, two checked rows give the title "2 Selected".
            mode.setTitle(itemsCount + " Selected");
            return true;
        }
    }

    private void showDeleteConfirmationDialog() {
        // Kept in a field so onPause can dismiss it and note that it was showing.
        deleteConfirmationDialog = new AlertDialog.Builder(requireActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.settings_delete_selected_pdfs_dialog_title)
                .setMessage(R.string.settings_delete_selected_downloaded_pdfs_dialog_text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteSelectedFiles())
                .create();
        deleteConfirmationDialog.show();
    }

    private void deleteSelectedFiles() {
        ArrayList<Attachment> files = new ArrayList<>();
        // The array can hold positions with a false value, meaning they were unchecked, so each
        // entry is tested with valueAt. keyAt gives the row position in attachments.
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                files.add(attachments.get(checked.keyAt(i)));
            }
        }
        // The toast and the deletion happen only when at least one checked row was found.
        if (files.size() > 0) {
            ServicesUtils.deleteAttachmentFiles(files, getActivity());
            Toast.makeText(getActivity(), getString(R.string.deleting_selected_pdfs), Toast.LENGTH_SHORT).show();
        }
        // Finishing the mode clears all checks through onDestroyActionMode.
        if (mMode != null) {
            mMode.finish();
        }
    }

    @Override
    protected AlertDialog createDeleteAllConfirmationDialog() {
        return new AlertDialog.Builder(requireActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.settings_delete_downloaded_pdfs_dialog_title)
                .setMessage(R.string.settings_delete_downloaded_pdfs_dialog_text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Clears all attachments and then the shared PDF, unlike the per-selection
                    // delete.
                    ServicesUtils.clearAllAttachments(getActivity());
                    ServicesUtils.deleteSharedPdf(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.delete_downloaded_pdfs), Toast.LENGTH_SHORT).show();
                })
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses an open dialog and sets the flag, so onResume rebuilds it; otherwise the flag
        // is reset so a dialog the user closed does not come back.
        if (deleteConfirmationDialog != null &&  deleteConfirmationDialog.isShowing()) {
            deleteConfirmationDialogShowing = true;
            deleteConfirmationDialog.dismiss();
            deleteConfirmationDialog = null;
        } else {
            deleteConfirmationDialogShowing = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deleteConfirmationDialogShowing) {
            showDeleteConfirmationDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mMode != null) {
            savedInstanceState.putBoolean("saved_action_mode_showing", true);
            // The count is stored so the restored mode's first title matches the selection being
            // restored.
            savedInstanceState.putInt("saved_selected_items_count", getListView().getCheckedItemCount());
        } else {
            savedInstanceState.putBoolean("saved_action_mode_showing", false);
        }
        // Read back in onCreate on recreation.
        savedInstanceState.putBoolean("saved_delete_confirmation_dialog_showing", deleteConfirmationDialogShowing);
    }
}
