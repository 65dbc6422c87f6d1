/*
 * Shows saved logins in a titleless dialog list and passes the tapped one to the host activity.
 * onViewCreated attaches an empty adapter and starts loader 0, whose callbacks swap in the cursor
 * built by the shared data helper; that helper also turns a tapped row into a SavedLogin.
 */
package com.elrinix.pco.fragments;

import androidx.loader.content.Loader;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.library.R$id;
import com.elrinix.pco.library.R$layout;
import com.elrinix.pco.models.SavedLogin;

public class SavedUsersFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "SavedUsersFragment";

    /**
     * The same helper is handed to the adapter, so list rows and clicks map cursor rows alike.
     */
    private final SavedLoginsDataHelper savedLoginsDataHelper = SharedDataHelperFactory.getInstance().createSavedLoginsDataHelper();

    private SavedUsersListAdapter savedUsersListAdapter;
    private ListView savedUsersList;

    public SavedUsersFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R$layout.saved_users, container, false);

        savedUsersList = rootView.findViewById(R$id.saved_users_list);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // CursorAdapter.getItem moves the cursor to the clicked position and returns it, so the
        // conversion reads that row.
        Cursor savedLoginCursor = (Cursor) savedUsersListAdapter.getItem(position);
        SavedLogin savedLogin = savedLoginsDataHelper.cursorToSavedLogin(savedLoginCursor);
        //TODO: these checks are pretty ugly
        if (getActivity() instanceof SelectSavedUserListener) {
            ((SelectSavedUserListener) getActivity()).onSelectSavedUser(savedLogin);
            // Dismissed only after a listener took the pick; otherwise the click is ignored and
            // the dialog stays open.
            this.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedUsersListAdapter = new SavedUsersListAdapter(getActivity(), null, 0, savedLoginsDataHelper);
        savedUsersList.setAdapter(savedUsersListAdapter);
        savedUsersList.setOnItemClickListener(this);

        // Loader id 0 is the only one; on recreation initLoader reuses the existing loader instead
        // of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, savedLoginLoaderHandler);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> savedLoginLoaderHandler =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // ignore the id as this is the only Loader we use
                    return savedLoginsDataHelper.createSavedLoginsLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // A null or empty result is not swapped in, so the list keeps its earlier
                    // cursor or stays empty.
                    if (data != null && data.getCount() > 0) {
                        savedUsersListAdapter.swapCursor(data);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Drops the cursor reference so the list no longer reads a cursor the loader
                    // is releasing.
                    savedUsersListAdapter.swapCursor(null);
                }
            };

    public interface SelectSavedUserListener {
        public void onSelectSavedUser(SavedLogin savedLogin);
    }
}
