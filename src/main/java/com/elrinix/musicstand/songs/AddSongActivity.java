/*
 * Runs the add-song dialog. It picks a theme from a dark-mode preference, reads the song details
 * from the launching intent, and then either finishes at once, shows the key list, or shows the
 * arrangement list. Child fragments post selection events on a scoped bus. The handlers here
 * decide whether a key choice is still needed, then finish with result code 1 and the chosen ids,
 * or with code 2 on cancel. A connectivity receiver, registered in onResume and unregistered in
 * onPause, cancels the flow when the network is lost.
 */
package com.elrinix.musicstand.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.BaseMusicStandActivity;
import com.elrinix.musicstand.application.ScopedBus;
import com.elrinix.musicstand.songs.events.AddSongArrangementSelectedEvent;
import com.elrinix.musicstand.songs.events.AddSongCancelledEvent;
import com.elrinix.musicstand.songs.events.AddSongKeySelectedEvent;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;

import com.squareup.otto.Subscribe;

public class AddSongActivity extends BaseMusicStandActivity {

    /**
     * Registered in onCreate and paused and resumed alongside the activity, so fragment events
     * reach the Subscribe handlers below.
     */
    private final ScopedBus scopedBus = new ScopedBus();

    private String songTitle;
    private int songId;
    /**
     * Holds -1 until an arrangement is known. The value comes from the intent or from an
     * arrangement selection.
     */
    private int arrangementId;
    private int length;
    /**
     * Holds -1 when no key is chosen. It is echoed back in the result unchanged.
     */
    private int keyId;
    private int sequence;
    private String selectedAttachmentId;
    private Arrangement arrangement;

    private Key key;

    /**
     * Used only to request an arrangement's keys from the API before the key list is shown.
     */
    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preference defaults to true, so the dark theme applies when the setting was never
        // stored. The theme must be set before super.onCreate and setContentView to take effect on
        // the views.
        boolean darkMode =
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            setTheme(R.style.MusicStandDialogStyleActivityDark);
        } else {
            setTheme(R.style.MusicStandDialogStyleActivity);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.song_arrangements_dialog_fragment);

        songTitle = getIntent().getStringExtra("title");
        // A missing song, arrangement or key id reads as -1, while a missing length or sequence
        // reads as 0.
        songId = getIntent().getIntExtra("song_id", -1);
        arrangementId = getIntent().getIntExtra("arrangement_id", -1);
        keyId = getIntent().getIntExtra("key_id", -1);
        length = getIntent().getIntExtra("length", 0);
        sequence = getIntent().getIntExtra("sequence", 0);
        selectedAttachmentId = getIntent().getStringExtra("selected_attachment_id");

        // This runs only on first creation. On recreation the fragment manager restores the
        // existing fragments, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            // For example, arrangement 5 with key 7 finishes immediately. Arrangement 5 with key
            // -1 shows the key list. Arrangement -1 shows the arrangement list.
            if (arrangementId != -1) {
                if (keyId != -1) {
                    addSongComplete(keyId);
                } else {
                    showSongKeys(arrangementId);
                }
            } else {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment arrangementsFragment = AddSongArrangementsFragment.newInstance(songId);
                transaction.add(R.id.song_arrangements_container, arrangementsFragment, AddSongArrangementsFragment.TAG);
                transaction.commit();
            }
        }

        scopedBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scopedBus.paused();
        // unregister BroadcastReceivers
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        scopedBus.resumed();
        // register BroadcastReceivers
        registerReceivers();
    }

    /**
     * Starts the API key fetch with abbreviated set to true, then swaps in the key list. The swap
     * is added to the back stack, so Back returns to the arrangement list. commitAllowingStateLoss
     * lets the swap run from a bus event even after the state is saved, at the cost of losing it
     * if the activity is then recreated.
     */
    private void showSongKeys(int arrangementId) {
        getSongKeys(arrangementId, true);
        Fragment fragment = AddSongKeysFragment.newInstance(arrangementId, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.song_arrangements_container, fragment, AddSongKeysFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns every intent field to the caller, plus the chosen key id, where -1 means no key.
     * Result code 1 marks success, and cancellation uses 2.
     */
    private void addSongComplete(int keyId) {
        Intent resultData = new Intent();
        resultData.putExtra("title", songTitle);
        resultData.putExtra("song_id", songId);
        resultData.putExtra("arrangement_id", arrangementId);
        resultData.putExtra("length", length);
        resultData.putExtra("key_id", keyId);
        resultData.putExtra("sequence", sequence);
        resultData.putExtra("selected_attachment_id", selectedAttachmentId);
        setResult(1, resultData);
        finish();
    }

    private void getSongKeys(int arrangementId, boolean abbreviated) {
        apiServiceHelper.getKeys(this, songId, arrangementId, abbreviated);
    }

    /**
     * Cancellation returns code 2 with an empty intent, so the caller gets none of the song
     * fields.
     */
    private void cancelAddSong() {
        Intent resultData = new Intent();
        setResult(2, resultData);
        finish();
    }

    /**
     * Branches on the arrangement's key count. Zero keys finish with key -1. One key finishes with
     * that key's id. Two or more show the key list. The id and length of the selected arrangement
     * replace any values taken from the intent.
     */
    @Subscribe
    public void onAddSongArrangementSelected(AddSongArrangementSelectedEvent event) {
        arrangement = event.arrangement;
        arrangementId = arrangement.getId();
        length = event.arrangement.getLength();
        if (arrangement.getKeys().size() == 0) {
            addSongComplete(-1);
        } else if (arrangement.getKeys().size() == 1) {
            // With exactly one key, size minus 1 is index 0, the only key.
            key = event.arrangement.getKeys().get(event.arrangement.getKeys().size() - 1);
            addSongComplete(key.getId());
        } else {
            showSongKeys(event.arrangement.getId());
        }
    }

    @Subscribe
    public void onAddSongKeySelectedEvent(AddSongKeySelectedEvent event) {
        key = event.key;
        addSongComplete(key.getId());
    }

    @Subscribe
    public void onAddSongCancelled(AddSongCancelledEvent event) {
        cancelAddSong();
    }

    /**
     * Reacts to every connectivity broadcast, but acts only when the network check reports no
     * connection.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ApiUtils.getInstance().isNetworkAvailable(AddSongActivity.this)) {
                onNetworkUnavailable(AddSongActivity.this);
            }
        }
    };

    /**
     * Ends the flow as a cancellation with result code 2.
     */
    static void onNetworkUnavailable(AddSongActivity addSongActivity) {
        addSongActivity.cancelAddSong();
    }

    /**
     * Must stay paired with unregisterReceivers. Unregistering a receiver that is not registered
     * throws, so both are tied to onResume and onPause.
     */
    private void registerReceivers() {
        registerReceiver(mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        unregisterReceiver(mConnReceiver);
    }
}
