/*
 * Lists four pedal actions with the key codes mapped to them, read from the default
 * SharedPreferences. Selecting a row starts an action mode. While the mode is open, a key listener
 * on the ListView takes the next key-up event and stores its code for the selected action, after
 * first unmapping that code from any other action. A menu item clears the selected action's
 * mapping instead. After each write, the holders are rebuilt from preferences, the adapter is
 * refreshed and the mode is finished, which removes the listener and clears the selection.
 */
package com.elrinix.musicstand.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.fragments.BusAwareListFragment;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPedalInputFragment extends BusAwareListFragment {

    private final List<KeyActionHolder> keyActionHolders = new ArrayList<>();

    private SharedPreferences prefs;
    private KeyboardPedalInputAdapter adapter;

    private ActionMode mMode;

    public static KeyboardPedalInputFragment newInstance() {
        return new KeyboardPedalInputFragment();
    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(KeyboardPedalInputFragment.class, "Keyboard Pedal Input", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefs must be set before onViewCreated, because buildKeyActionHolders reads from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears and refills the shared list from preferences, so creating the view again does not
        // add duplicate rows.
        buildKeyActionHolders(keyActionHolders);

        adapter = new KeyboardPedalInputAdapter(getActivity(), 0, keyActionHolders);
        setListAdapter(adapter);

        // Single choice gives the one checked position that getCheckedItemPosition uses to choose
        // the preference to write.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setEmptyText(getString(R.string.keyboard_pedal_input_empty_text));

        if (savedInstanceState != null) {
            boolean actionModeShowingSavedInstance = savedInstanceState.getBoolean("saved_action_mode_showing", false);
            if (actionModeShowingSavedInstance) {
                // Only whether the mode was open is saved; the title is fixed, so no count is
                // needed.
                mMode = requireActivity().startActionMode(new ModeCallback());
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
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

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so onViewCreated can reopen the mode after recreation.
        savedInstanceState.putBoolean("saved_action_mode_showing", mMode != null);
    }

    private final class ModeCallback implements android.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.keyboard_pedal_input_actionmode_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_mode_clear_key_mapping) {
                clearKeyMapping();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            // Removes the key listener so key presses after the mode ends are no longer recorded
            // as mappings.
            getListView().setOnKeyListener(null);
            if (mode == mMode) {
                mMode = null;
            }
            for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
                getListView().setItemChecked(i, false);
            }
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            mode.setTitle(getResources().getString(R.string.keyboard_pedal_action_mode_title));
            // Installed on every prepare; each call replaces the previous listener.
            getListView().setOnKeyListener((view, keyCode, event) -> {
                // Only the key release records a mapping.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // HOME, BACK and MENU keep their default handling and cannot be mapped
                    if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                        return false;
                    }

                    SharedPreferences.Editor editor = prefs.edit();

                    // Just in case key is assigned twice
                    for (KeyActionHolder keyActionHolder : keyActionHolders)
                        if (keyCode == keyActionHolder.keyCode) {
                            // Unmaps every action that already uses this code. For example, if the
                            // key is on "backward" and is pressed for "forward", backward is set
                            // to -1 first.
                            editor.putInt(keyActionHolder.preferenceKey, -1);
                        }

                    // This put comes after the duplicate clearing in the same editor. If the
                    // selected action already had this key, its -1 is overwritten and it keeps the
                    // key.
                    editor.putInt(keyActionHolders.get(getListView().getCheckedItemPosition()).preferenceKey, keyCode);
                    // apply() updates the in-memory preferences at once, so the rebuild below
                    // already reads the new value, while the disk write runs in the background.
                    editor.apply();

                    buildKeyActionHolders(keyActionHolders);
                    adapter.notifyDataSetChanged();

                    // Finishing calls onDestroyActionMode, which removes this listener and
                    // unchecks the row.
                    mMode.finish();
                }
                // Every event not rejected above is consumed, including key-down events.
                return true;
            });
            return true;
        }
    }

    /**
     * The fixed order of the four entries ties list positions to preference keys. A default of -1
     * means the action has no key.
     */
    private void buildKeyActionHolders(final List<KeyActionHolder> actions) {
        actions.clear();

        actions.add(new KeyActionHolder(getString(R.string.keyboard_pedal_page_turn_forward),
                prefs.getInt("saved_input_page_turn_forward", -1),
                "saved_input_page_turn_forward"));

        actions.add(new KeyActionHolder(getString(R.string.keyboard_pedal_page_turn_backward),
                prefs.getInt("saved_input_page_turn_backward", -1),
                "saved_input_page_turn_backward"));

        actions.add(new KeyActionHolder(getString(R.string.keyboard_pedal_toggle_audio),
                prefs.getInt("saved_input_toggle_audio", -1),
                "saved_input_toggle_audio"));

        actions.add(new KeyActionHolder(getString(R.string.keyboard_pedal_toggle_metronome),
                prefs.getInt("saved_input_toggle_metronome", -1),
                "saved_input_toggle_metronome"));

    }

    private void clearKeyMapping() {
        SharedPreferences.Editor editor = prefs.edit();
        // Sets the selected action back to -1, which the adapter shows as an empty key name.
        editor.putInt(keyActionHolders.get(getListView().getCheckedItemPosition()).preferenceKey, -1);
        editor.apply();
        buildKeyActionHolders(keyActionHolders);
        adapter.notifyDataSetChanged();

        mMode.finish();
    }

    /**
     * One row: the action label, its current key code (-1 if none) and the preference key it is
     * stored under.
     */
    static public class KeyActionHolder {
        public String displayString;
        public int keyCode;
        public String preferenceKey;

        public KeyActionHolder(String displayString, int keyCode, String preferenceKey) {
            this.displayString = displayString;
            this.keyCode = keyCode;
            this.preferenceKey = preferenceKey;
        }
    }

}
