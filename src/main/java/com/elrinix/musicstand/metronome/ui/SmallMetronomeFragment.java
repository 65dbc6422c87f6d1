/*
 * Shows a compact metronome panel whose controls drive a separately running metronome service. The
 * service is started once the view exists, bound in onStart and unbound in onStop. Controls stay
 * disabled until the binding arrives; after that the service reports tempo, meter, toggles, beats
 * and play state through the callback methods, which redraw the panel. A shared-preferences
 * listener keeps the cached flash and link (sync) flags in step with the controls and indicators.
 * Bus events announce when the panel is shown or hidden and ask for the full metronome.
 */
package com.elrinix.musicstand.metronome.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.musicstand.metronome.ILocalMetronomeServiceBinder;
import com.elrinix.musicstand.metronome.MetronomeServiceCallbacks;
import com.elrinix.musicstand.metronome.MetronomeServiceClassFactory;
import com.elrinix.musicstand.metronome.MetronomeServiceInterface;
import com.elrinix.musicstand.metronome.MetronomeSettingsHelper;
import com.elrinix.musicstand.metronome.events.ShowFullMetronomeEvent;
import com.elrinix.musicstand.metronome.events.SmallMetronomeUIHiddenEvent;
import com.elrinix.musicstand.metronome.events.SmallMetronomeUIShowingEvent;
import com.elrinix.musicstand.metronome.events.StartMetronomeErrorEvent;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;
import com.elrinix.musicstand.metronome.sync.SyncSettingsActivity;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.songs.Arrangement;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts both as the service's callback target, registered only while bound, and as a preference
 * listener, registered only while its view exists.
 */
public class SmallMetronomeFragment extends BusAwareFragment implements MetronomeServiceCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "SmallMetronomeFragment";

    /**
     * Assigned only in onServiceConnected and null before the first connection, so every use is
     * guarded by mBound.
     */
    private MetronomeServiceInterface metronomeService;

    private View metronomeContainer;
    private TextView currentBpmTextView;
    private TextView meter;
    private View playPauseButton;
    private CompoundButton sixteenthsToggle;
    private CompoundButton twoXToggle;
    private View showFullMetronome;
    private CompoundButton flashToggle;
    /**
     * Cached copy of the flash preference. The toggle writes the inverse of this value, and
     * onSharedPreferenceChanged then updates both this field and the checkbox.
     */
    private boolean flashEnabled;
    private LinearLayout beatVisualizationContainer;
    private View closeMetronome;

    /**
     * Loaded from the same R.array.song_meters resource as the popup adapter, so a popup position
     * indexes straight into this array.
     */
    private String[] meters;
    /**
     * Format string with one placeholder that receives the rounded bpm text.
     */
    private String bpmInfoString;

    private MetronomeSettingsHelper metronomeSettingsHelper;
    private SharedPreferences preferences;
    private LinkSettingsHelper linkSettingsHelper;

    /**
     * Number of beat indicators that updateBeatIndicators builds; it is set only by the service
     * callback.
     */
    private int beatsPerMeasure;

    /**
     * True from onServiceConnected until onServiceDisconnected or unbindFromMetronomeService.
     * Click handlers and service calls check it because metronomeService may be null or stale.
     */
    private boolean mBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The connection can arrive after the fragment has been detached or while it is being
            // removed. Returning here leaves mBound false and the controls disabled, and registers
            // no callbacks.
            if (!SmallMetronomeFragment.this.isAdded() || SmallMetronomeFragment.this.isRemoving()) {
                return;
            }
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            ILocalMetronomeServiceBinder binder = (ILocalMetronomeServiceBinder) service;
            // The cast holds only for a local, same-process binding whose binder implements
            // ILocalMetronomeServiceBinder.
            metronomeService = binder.getService();
            mBound = true;
            // From here on, the service's updates reach the callback methods below; onStop removes
            // this registration before unbinding.
            metronomeService.addMetronomeServiceCallbacks(SmallMetronomeFragment.this);
            initializeUIElements();
            // Runs after mBound is set, because enableUIElements and later preference changes rely
            // on the bound state.
            enableUIElements();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the service reference and the callback registration are
            // left as they are, and click handlers stop calling the service.
            mBound = false;
        }
    };

    /**
     * Keys are zero-based beat indexes from 0 to beatsPerMeasure - 1, rebuilt by
     * updateBeatIndicators; onMetronomeBeat converts its one-based beat number before lookup.
     */
    private final Map<Integer, ImageView> beatTransitionImageViewMap = new HashMap<Integer, ImageView>();

    private ImageView playPauseImageView;
    private ListPopupWindow meterPopupWindow;

    public static SmallMetronomeFragment newInstance() {
        return new SmallMetronomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers need the activity context. The link flags are read here so that onCreateView
        // can set the sync indicators before any preference change arrives.
        metronomeSettingsHelper = new MetronomeSettingsHelper(getActivity());
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        linkSettingsHelper = new LinkSettingsHelper(getActivity());

        linkEnabled = linkSettingsHelper.getLinkEnabledSetting();
        linkStartStopSyncEnabled = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
        linkLeaderEnabled = linkSettingsHelper.getLinkLeaderEnabledSetting();
        // Flash is off when the preference has never been written.
        flashEnabled = preferences.getBoolean("com.elrinix.musicstand.metronome.ui.FLASH_KEY", false);

        // Registering on the scoped bus is what lets onStartMetronomeError receive
        // StartMetronomeErrorEvent.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.metronome_small_fragment, container, false);

        metronomeContainer = view;

        beatVisualizationContainer = view.findViewById(R.id.beat_visualization_container);

        playPauseButton = view.findViewById(R.id.playPauseButton);
        // disable on first load, reenable when service bound
        playPauseButton.setEnabled(false);
        // Taps are ignored inside doPlayPause until the service is bound, even if the button were
        // enabled.
        playPauseButton.setOnClickListener(v -> doPlayPause());

        playPauseImageView = view.findViewById(R.id.playPauseImage);

        // Opens the sync settings screen; this button is never disabled, since it does not need
        // the service.
        syncSettingsButton = view.findViewById(R.id.sync_settings_button);
        syncSettingsButton.setOnClickListener(v -> showSyncSettings());
        syncLeaderIndicator = view.findViewById(R.id.sync_leader_indicator);
        syncText = view.findViewById(R.id.sync_text);

        currentBpmTextView = view.findViewById(R.id.bpm);
        // disable on first load, reenable when service bound
        currentBpmTextView.setEnabled(false);
        // Tapping the bpm text does the same as the show-full-metronome button.
        currentBpmTextView.setOnClickListener((v) -> {
            getScopedBus().post(new ShowFullMetronomeEvent());
        });

        meter = view.findViewById(R.id.meter);
        // disable on first load, reenable when service bound
        meter.setEnabled(false);
        // Passes the tapped view so the popup can anchor to it.
        meter.setOnClickListener((v) -> doMeterSelection(v));

        sixteenthsToggle = view.findViewById(R.id.sixteenths_toggle);
        // disable on first load, reenable when service bound
        sixteenthsToggle.setEnabled(false);
        sixteenthsToggle.setOnClickListener((v) -> doToggleSixteenths());

        twoXToggle = view.findViewById(R.id.two_x_toggle);
        // disable on first load, reenable when service bound
        twoXToggle.setEnabled(false);
        twoXToggle.setOnClickListener((v) -> doToggleTwoX());

        flashToggle = view.findViewById(R.id.flash_toggle);
        flashToggle.setChecked(flashEnabled);
        flashToggle.setOnClickListener((v) -> doToggleFlash());
        // Unregistered in onDestroyView, so preference changes touch these views only while they
        // exist.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);

        closeMetronome = view.findViewById(R.id.close);
        // disable on first load, reenable when service bound
        closeMetronome.setEnabled(false);
        closeMetronome.setOnClickListener((v) -> doCloseMetronome());

        showFullMetronome = view.findViewById(R.id.show_full_metronome);
        // disable on first load, reenable when service bound
        showFullMetronome.setEnabled(false);
        showFullMetronome.setOnClickListener((v) -> {
            getScopedBus().post(new ShowFullMetronomeEvent());
        });

        bpmInfoString = getResources().getString(R.string.metronome_small_bpm_text);

        // These read the link flags cached in onCreate. playPauseImageView must already be found,
        // because updateSyncStartStopSyncIndicator activates it.
        updateSyncIndicator();
        updateSyncStartStopSyncIndicator();
        updateSyncLeaderIndicator();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meters = getResources().getStringArray(R.array.song_meters);
        Intent serviceIntent = new Intent(getActivity(), MetronomeServiceClassFactory.getMetronomeServiceClass());
        // Starting the service, not only binding to it, keeps it running after onStop unbinds, as
        // Android keeps a started service alive until it is stopped.
        requireActivity().startService(serviceIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The meter popup is a separate window anchored to a view, so it is closed rather than
        // left open across a pause.
        if (meterPopupWindow != null && meterPopupWindow.isShowing()) {
            meterPopupWindow.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted on the global bus rather than the scoped one, so subscribers outside this
        // fragment's scope learn that the panel is visible.
        BusProvider.getInstance().post(new SmallMetronomeUIShowingEvent());
        bindToMetronomeService();
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().post(new SmallMetronomeUIHiddenEvent());
        // Callbacks are removed only when bound, since metronomeService may still be null.
        if (mBound) {
            metronomeService.removeMetronomeServiceCallbacks(this);
        }
        unbindFromMetronomeService();
    }

    @Subscribe
    public void onStartMetronomeError(StartMetronomeErrorEvent event) {
        // tell the user that the metronome could not be started
        UserAlertUtils.showUserAlert(getActivity(), getString(R.string.metronome_start_error_text), null);
    }

    private void initializeUIElements() {
    }

    /**
     * Meter selection is allowed only when tempo changes are allowed, and the 2x toggle is
     * disabled while link is on.
     */
    private void enableUIElements() {
        playPauseButton.setEnabled(true);
        currentBpmTextView.setEnabled(true);
        meter.setEnabled(allowTempoChanges());
        sixteenthsToggle.setEnabled(true);
        twoXToggle.setEnabled(!linkEnabled);
        showFullMetronome.setEnabled(true);
        closeMetronome.setEnabled(true);
    }

    /**
     * Example: link on with leader off gives false; link off gives true whatever the leader
     * setting is.
     */
    private boolean allowTempoChanges() {
        return !linkEnabled || linkLeaderEnabled;
    }

    private void doPlayPause() {
        if (mBound) {
            metronomeService.togglePlayPause();
        }
    }

    /**
     * Cases: not bound, only hide the panel; bound and playing, hide but keep playing; bound and
     * stopped with link on, warn and keep the panel; bound and stopped with link off, hide and
     * stop the service. The link setting is read fresh here, not from the cached field.
     */
    private void doCloseMetronome() {
        if (mBound) {
            if (!metronomeService.isMetronomePlaying()) {

                if (linkSettingsHelper.getLinkEnabledSetting()) {
                    showSyncEnabledWarning();
                } else {
                    metronomeSettingsHelper.setShowSmallMetronomePreference(false);
                    metronomeService.stopMetronome();
                }

            } else {
                metronomeSettingsHelper.setShowSmallMetronomePreference(false);
            }
        } else {
            metronomeSettingsHelper.setShowSmallMetronomePreference(false);
        }
    }

    private void showSyncEnabledWarning() {
        // Shown through the child fragment manager so the dialog is tied to this fragment.
        MusicStandAlertDialogFragment.newInstance(R.string.metronome_sync_enabled_warning_title, R.string.metronome_sync_enabled_warning_message)
                .show(getChildFragmentManager(), MusicStandAlertDialogFragment.TAG);
    }

    private void showSyncSettings() {
        startActivity(SyncSettingsActivity.createIntent(getActivity()));
    }

    private void doToggleSixteenths() {
        if (mBound) {
            metronomeService.toggleSixteenths();
        }
    }

    private void doToggleTwoX() {
        if (mBound) {
            metronomeService.toggleTwoX();
        }
    }

    /**
     * Only the preference is written; the field and checkbox change later, when
     * onSharedPreferenceChanged sees the new value.
     */
    private void doToggleFlash() {
        preferences
                .edit()
                .putBoolean("com.elrinix.musicstand.metronome.ui.FLASH_KEY", !flashEnabled)
                .apply();
    }

    private void doMeterSelection(View v) {
        // A new popup is built on each tap and kept in a field so onPause can dismiss it.
        meterPopupWindow = new ListPopupWindow(requireActivity());
        meterPopupWindow.setModal(true);
        meterPopupWindow.setAdapter(ArrayAdapter.createFromResource(requireActivity(), R.array.song_meters,
                R.layout.metronome_small_meter_list_item));
        meterPopupWindow.setAnchorView(v);
        meterPopupWindow.setOnItemClickListener((view, itemView, position, id) -> {
            if (mBound) {
                // Example: choosing the third row sends meters[2], because the adapter and the
                // array come from the same resource.
                metronomeService.setMeter(meters[position]);
            }
            // The popup closes even when unbound, in which case the choice is dropped.
            meterPopupWindow.dismiss();
        });
        // Showing is posted to the anchor's message queue so it runs after the current click
        // finishes; the list view is read only after show.
        v.post(() -> {
            meterPopupWindow.show();
            // The dark-mode preference defaults to true, so the light background is used only when
            // dark mode was explicitly turned off.
            if (meterPopupWindow.getListView() != null
                    && !preferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
                meterPopupWindow.getListView().setBackgroundResource(R.color.metronome_small_dropdown_background_color);
            } else {
                meterPopupWindow.getListView().setBackgroundResource(R.color.metronome_small_dropdown_background_color_dark);
            }
        });
    }

    // Metronome service callbacks

    @Override
    public void onMetronomeBpmUpdated(double bpm) {
        // Example: a bpm of 97.26 becomes 97.3 with HALF_UP at one decimal place. toPlainString
        // keeps the text free of exponent notation.
        BigDecimal decimal = new BigDecimal(bpm);
        currentBpmTextView.setText(String.format(bpmInfoString,
                decimal.setScale(1, RoundingMode.HALF_UP).toPlainString()));
    }

    @Override
    public void onMetronomeMeterUpdated(String meter) {
        // The field is qualified with this because the parameter has the same name.
        this.meter.setText(meter);
    }

    @Override
    public void onMetronomeSixteenthsEnabled(boolean sixteenthsEnabled) {
        sixteenthsToggle.setChecked(sixteenthsEnabled);
    }

    @Override
    public void onMetronomeTwoXEnabled(boolean twoXEnabled) {
        twoXToggle.setChecked(twoXEnabled);
    }

    @Override
    public void onMetronomeBeat(int beatNumber, boolean isAccentBeat, int delayMs) {
        // Example: beat 1 looks up key 0. A beat with no indicator, such as before
        // updateBeatIndicators has run, gives null and is skipped.
        final ImageView imageView = beatTransitionImageViewMap.get(beatNumber - 1);
        if (imageView != null) {
            // The drawable is assumed to be a TransitionDrawable. startTransition(0) jumps
            // straight to its second layer, and reverseTransition then fades back over 450 ms for
            // accents or 350 ms otherwise. Posting with delayMs defers the flash by the delay the
            // service passes.
            imageView.postDelayed(() -> {
                ((TransitionDrawable) imageView.getDrawable()).startTransition(0);
                if (isAccentBeat) {
                    ((TransitionDrawable) imageView.getDrawable()).reverseTransition(450);
                } else {
                    ((TransitionDrawable) imageView.getDrawable()).reverseTransition(350);
                }
            }, delayMs);
        }

        // The flash follows the checkbox state, and the container's background must be a
        // TransitionDrawable; it fades back over 150 ms.
        if (flashToggle.isChecked() && metronomeContainer != null) {
            metronomeContainer.postDelayed(() -> {
                ((TransitionDrawable) metronomeContainer.getBackground()).startTransition(0);
                ((TransitionDrawable) metronomeContainer.getBackground()).reverseTransition(150);
            }, delayMs);
        }
    }

    @Override
    public void onArrangementModified(boolean isModified, Arrangement modifiedArrangement) {
        // ignore, not necessary for small metronome
    }

    @Override
    public void onMetronomePlaying() {
        // The pause image is shown while playing, and the play image while paused.
        playPauseImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.metronome_pause_button_small_selector));
    }

    @Override
    public void onMetronomePaused() {
        playPauseImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.metronome_play_button_small_selector));
    }

    @Override
    public void onMetronomeVolumeUpdated(float volume) {
        // no-op
    }

    @Override
    public void onMediaPlayerVolumeUpdated(float volume) {
        // no-op
    }

    @Override
    public void onMetronomeSoundTypeUpdated(int soundType) {
        // no-op
    }

    @Override
    public void onMetronomeAccentDownbeatsEnabled(boolean accentDownbeatsEnabled) {
        // no-op
    }

    @Override
    public void onMetronomeBeatsPerMeasureUpdated(int beatsPerMeasure) {
        // The count is stored even when unbound, so a later rebuild uses it.
        this.beatsPerMeasure = beatsPerMeasure;
        updateBeatIndicators();
    }

    private void updateBeatIndicators() {
        // Rebuilding needs the service to say which beats are accented, so nothing is redrawn
        // until bound.
        if (!mBound) {
            return;
        }
        beatVisualizationContainer.removeAllViews();
        beatTransitionImageViewMap.clear();
        // The margin dimension is applied as horizontal padding on each indicator.
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.metronome_beat_indicator_horizontal_margin);
        for (int beatNum = 0; beatNum < beatsPerMeasure; beatNum++) {
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            // The service is asked with one-based beat numbers, and the sync layouts are used
            // while link is on.
            View beatIndicatorView = metronomeService.isAccentBeat(beatNum + 1)
                    ? layoutInflater.inflate(linkEnabled ? R.layout.metronome_accent_beat_indicator_sync : R.layout.metronome_accent_beat_indicator, beatVisualizationContainer, false)
                    : layoutInflater.inflate(linkEnabled ? R.layout.metronome_beat_indicator_sync : R.layout.metronome_beat_indicator, beatVisualizationContainer, false);
            beatIndicatorView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
            // Inserting at beatNum keeps the indicators in beat order, matching the map keys.
            beatVisualizationContainer.addView(beatIndicatorView, beatNum);
            ImageView beatIndicator = beatIndicatorView.findViewById(R.id.beat_indicator);
            beatTransitionImageViewMap.put(beatNum, beatIndicator);
        }
    }

    /**
     * SharedPreferences.OnSharedPreferenceChangeListener callback (UI Thread)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Each branch acts only when the new value differs from the cached flag, which avoids
        // redundant view updates and rebuilds.
        if ("com.elrinix.musicstand.metronome.ui.FLASH_KEY".equals(key)) {
            boolean isFlashEnabled = sharedPreferences.getBoolean("com.elrinix.musicstand.metronome.ui.FLASH_KEY", false);
            if (flashEnabled != isFlashEnabled) {
                flashEnabled = isFlashEnabled;
                flashToggle.setChecked(isFlashEnabled);
            }
        } else if (linkSettingsHelper.getLinkEnabledKey().equals(key)) {
            boolean linkEnabledPref = linkSettingsHelper.getLinkEnabledSetting();
            if (linkEnabled != linkEnabledPref) {
                linkEnabled = linkEnabledPref;
                // Meter selection also requires a bound service here, matching enableUIElements.
                meter.setEnabled(mBound && allowTempoChanges());
                twoXToggle.setEnabled(!linkEnabledPref);
                updateSyncStartStopSyncIndicator();
                updateSyncIndicator();
                // The beat indicators are rebuilt so they switch between the sync and normal
                // layouts.
                updateBeatIndicators();
            }
        } else if (linkSettingsHelper.getLinkStartStopSyncEnabledKey().equals(key)) {
            boolean linkStartStopSyncEnabledPref = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
            if (linkStartStopSyncEnabled != linkStartStopSyncEnabledPref) {
                linkStartStopSyncEnabled = linkStartStopSyncEnabledPref;
                updateSyncStartStopSyncIndicator();
            }
        } else if (linkSettingsHelper.getLinkLeaderEnabledKey().equals(key)) {
            boolean linkLeaderEnabledPref = linkSettingsHelper.getLinkLeaderEnabledSetting();
            if (linkLeaderEnabled != linkLeaderEnabledPref) {
                linkLeaderEnabled = linkLeaderEnabledPref;
                // Becoming leader under link re-enables meter selection; losing leadership
                // disables it.
                meter.setEnabled(mBound && allowTempoChanges());
                updateSyncLeaderIndicator();
            }
        }
    }

    /**
     * Assigned in onCreate and changed afterwards only by onSharedPreferenceChanged.
     */
    private boolean linkEnabled;
    private boolean linkStartStopSyncEnabled;
    private boolean linkLeaderEnabled;

    private View syncSettingsButton;
    private View syncLeaderIndicator;
    private View syncText;

    private void updateSyncIndicator() {
        syncText.setActivated(linkEnabled);
    }

    private void updateSyncStartStopSyncIndicator() {
        // The play/pause image is marked active only when link and start/stop sync are both on.
        playPauseImageView.setActivated(linkEnabled && linkStartStopSyncEnabled);
    }

    private void updateSyncLeaderIndicator() {
        // The leader indicator depends only on the leader setting, not on whether link is enabled.
        syncLeaderIndicator.setVisibility(linkLeaderEnabled ? View.VISIBLE : View.GONE);
    }

    private void bindToMetronomeService() {
        // Bind to LocalService
        Intent intent = new Intent(getActivity(), MetronomeServiceClassFactory.getMetronomeServiceClass());
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously,
        // which is why the controls stay disabled until onServiceConnected.
        requireActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromMetronomeService() {
        // Unbind from the service
        requireActivity().unbindService(mConnection);
        // Clearing the flag here makes later clicks no-ops until the next bind.
        mBound = false;
    }

}
