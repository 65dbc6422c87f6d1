/*
 * Full-screen metronome control that drives a bound metronome service and mirrors its state back
 * into the views. onCreate loads animations, reads the link (sync) settings and registers on the
 * scoped bus. onCreateView wires every control in a disabled state, and onViewCreated builds the
 * list adapters and starts the service. onStart binds, and the connection callback registers this
 * fragment for service callbacks and enables the controls; onStop removes the callbacks and
 * unbinds. Calls into the service are made only while mBound is true. Link preference changes,
 * heard through the shared-preference listener, decide which tempo controls stay usable. A
 * ViewFlipper switches between the main screen (child 0), sound settings (child 1) and the meter
 * list (child 2).
 */
package com.elrinix.musicstand.metronome.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.metronome.ILocalMetronomeServiceBinder;
import com.elrinix.musicstand.metronome.MetronomeServiceCallbacks;
import com.elrinix.musicstand.metronome.MetronomeServiceClassFactory;
import com.elrinix.musicstand.metronome.MetronomeServiceInterface;
import com.elrinix.musicstand.metronome.events.FullMetronomeUIHiddenEvent;
import com.elrinix.musicstand.metronome.events.FullMetronomeUIShowingEvent;
import com.elrinix.musicstand.metronome.events.StartMetronomeErrorEvent;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;
import com.elrinix.musicstand.metronome.sync.SyncSettingsActivity;
import com.elrinix.musicstand.views.RotaryKnobView;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.songs.Arrangement;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FullMetronomeFragment extends BusAwareFragment implements MetronomeServiceCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * List that trims itself from the head after each successful add, so it keeps at most the last
     * limit elements. For example, with a limit of 10, the eleventh add removes the first element
     * that was added.
     */
    public static class LimitedQueue<E> extends LinkedList<E> {

        private final int limit;

        public LimitedQueue(int limit) {
            this.limit = limit;
        }

        @Override
        public boolean add(E o) {
            boolean added = super.add(o);
            // super.remove() takes the head, the oldest element. The loop runs only when the add
            // succeeded and the size is over the limit, so after one add it normally removes a
            // single element.
            while (added && size() > limit) {
               super.remove();
            }
            return added;
        }
    }

    /**
     * True from onServiceConnected until unbind or disconnect. Every handler that touches
     * metronomeService checks it first, so taps made before binding or after unbinding do nothing.
     */
    private boolean mBound = false;

    private static final String SAVED_VIEW_FLIPPER_INDEX_KEY = "saved_view_flipper_index";

    private View accentDownbeatsToggle;
    private View accentDownbeatsIndicator;
    private CompoundButton sixteenthsToggle;
    private CompoundButton twoXToggle;
    private LinearLayout beatVisualizationContainer;
    /**
     * Set by the service callback. It decides how many beat indicator views updateBeatIndicators
     * builds.
     */
    private int beatsPerMeasure;
    private ViewFlipper metronomeScreenViewFlipper;
    private View syncSettingsButton;
    private View syncLeaderIndicator;
    private View tempoTapTrackingIndicator;
    private View tempoTapTrackingSpinner;
    private TextView currentBpmTextView;
    private MetronomeServiceInterface metronomeService;
    private SettingItemsAdapter soundTypeListAdapter;
    private SettingItemsAdapter meterListAdapter;

    private ImageView playPauseImageView;
    private View soundSettings;
    private SeekBar metronomeVolume;
    private SeekBar mediaPlayerVolume;
    private ListView soundTypeList;
    private ListView meterList;
    private TextView meter;
    private View meterButton;
    private String[] soundTypes;
    private String[] meters;

    private Animation reverseOut;
    private Animation forwardOut;
    private Animation reverseIn;
    private Animation forwardIn;

    private RotaryKnobView tempoKnob;

    /**
     * System.nanoTime() of the previous tempo tap. Zero means tap tracking is idle, and the next
     * tap only starts tracking.
     */
    private long lastBpmClick;

    /**
     * Tempos derived from the last ten tap intervals. doTrackBpmTapping sets the tempo to their
     * average.
     */
    private final LimitedQueue<Float> bpms = new LimitedQueue<>(10);

    /**
     * Runs the repeating one-second inactivity check that ends tap tracking.
     */
    private final Handler tapBpmHandler = new Handler(Looper.getMainLooper());
    private Animation rotateAnimation;
    private Animation fadeOutAnimation;

    private View saveArrangement;
    private View resetArrangement;

    private TextView arrangementName;

    /**
     * Number of inactivity checks since the last tap. A tap resets it to 0, and
     * checkTapBpmActivity stops tracking once it exceeds 1.
     */
    private int tappingInactivityCount;

    private View footerSection;

    /**
     * Cached arrangement values, compared on each onArrangementModified so the reset info text is
     * only reformatted when the tempo or meter actually changes.
     */
    private float originalArrangementBpm;
    private String originalArrangementMeter;
    private String originalArrangementName;

    private LinkSettingsHelper linkSettingsHelper;
    private boolean linkEnabled;
    private boolean linkStartStopSyncEnabled;
    private boolean linkLeaderEnabled;
    private View tempoSyncEnabledIndicator;
    private View bpmTapTempoInput;
    private View saveResetDivider;
    private TextView resetArrangementInfo;
    /**
     * Format string filled with the original tempo and meter to build the reset button's sub text.
     */
    private String resetArrangementInfoString;

    public static FullMetronomeFragment newInstance() {
        FullMetronomeFragment fragment = new FullMetronomeFragment();
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FullMetronomeFragment() {}

    public static final String TAG = "FullMetronomeFragment";

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(FullMetronomeFragment.class, "Metronome", null);
    }

    /**
     * Animations are loaded once per fragment instance and reused across view re-creation. The
     * fade-out listener sets the spinner to INVISIBLE at the end, so it stays hidden after the
     * fade finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reverseOut = AnimationUtils.loadAnimation(getActivity(), R.anim.metronome_reverse_out);
        forwardOut = AnimationUtils.loadAnimation(getActivity(), R.anim.metronome_forward_out);
        reverseIn = AnimationUtils.loadAnimation(getActivity(), R.anim.metronome_reverse_in);
        forwardIn = AnimationUtils.loadAnimation(getActivity(), R.anim.metronome_forward_in);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_short);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tempoTapTrackingSpinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Link settings are captured here, before the view exists, because onCreateView uses them
        // for initial visibility. onSharedPreferenceChanged keeps them current afterwards.
        linkSettingsHelper = new LinkSettingsHelper(getActivity());
        linkEnabled = linkSettingsHelper.getLinkEnabledSetting();
        linkStartStopSyncEnabled = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
        linkLeaderEnabled = linkSettingsHelper.getLinkLeaderEnabledSetting();

        // Registration makes onMetronomeInitializationError receive StartMetronomeErrorEvent posts
        // on the scoped bus.
        getScopedBus().register(this);
    }

    /**
     * Maps a zero-based beat index to that beat's indicator image. updateBeatIndicators rebuilds
     * it, and onMetronomeBeat reads it with beat - 1.
     */
    private final Map<Integer, ImageView> beatTransitionImageViewMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every interactive control starts disabled and is enabled by enableUIElements only after
        // the service connects, so early taps cannot reach a null service.
        View view = inflater.inflate(R.layout.metronome_full_fragment, container, false);
        beatVisualizationContainer = (LinearLayout) view.findViewById(R.id.beat_visualization_container);

        metronomeScreenViewFlipper = (ViewFlipper) view.findViewById(R.id.metronome_screen_view_flipper);
        metronomeScreenViewFlipper.setDisplayedChild(0);

        sixteenthsToggle = (CompoundButton) view.findViewById(R.id.sixteenths_toggle);
        sixteenthsToggle.setEnabled(false);
        sixteenthsToggle.setOnClickListener(v -> doToggleSixteenths());

        twoXToggle = (CompoundButton) view.findViewById(R.id.two_x_toggle);
        twoXToggle.setEnabled(false);
        // INVISIBLE rather than GONE keeps the toggle's layout space while link is enabled.
        twoXToggle.setVisibility(linkEnabled ? View.INVISIBLE : View.VISIBLE);
        twoXToggle.setOnClickListener(v -> doToggleTwoX());

        accentDownbeatsToggle = view.findViewById(R.id.accent_downbeats_toggle);
        accentDownbeatsToggle.setEnabled(false);
        accentDownbeatsToggle.setOnClickListener(v -> doToggleAccentDownbeats());

        accentDownbeatsIndicator = view.findViewById(R.id.accent_downbeats_indicator);
        accentDownbeatsIndicator.setVisibility(View.INVISIBLE);

        currentBpmTextView = (TextView) view.findViewById(R.id.bpm_value);

        tempoSyncEnabledIndicator = view.findViewById(R.id.temp_sync_enabled_indicator);
        tempoSyncEnabledIndicator.setVisibility(View.INVISIBLE);

        tempoTapTrackingIndicator = view.findViewById(R.id.tempo_tap_tracking_indicator);
        tempoTapTrackingIndicator.setEnabled(false);

        tempoTapTrackingSpinner = view.findViewById(R.id.tempo_tap_tracking_spinner);
        tempoTapTrackingSpinner.setVisibility(View.INVISIBLE);

        bpmTapTempoInput = view.findViewById(R.id.bpm_tap_tempo_input);
        bpmTapTempoInput.setEnabled(false);
        bpmTapTempoInput.setOnClickListener(v -> doTrackBpmTapping());

        tempoKnob = (RotaryKnobView) view.findViewById(R.id.tempo_knob);
        tempoKnob.setEnabled(false);

        playPauseImageView = (ImageView) view.findViewById(R.id.playPause);
        playPauseImageView.setEnabled(false);
        playPauseImageView.setOnClickListener(v -> doPlayPause());

        soundSettings = view.findViewById(R.id.sound_settings);
        soundSettings.setEnabled(false);
        soundSettings.setOnClickListener(v -> showSoundSettings());

        meter = (TextView) view.findViewById(R.id.meter);

        meterButton = view.findViewById(R.id.meter_button);
        meterButton.setEnabled(false);
        meterButton.setOnClickListener(v -> doMeterSelection());

        footerSection = view.findViewById(R.id.footer_section);
        // GONE removes the footer from the layout when tempo changes are not allowed, which is
        // when link is on and this device is not the leader.
        footerSection.setVisibility(allowTempoChanges() ? View.VISIBLE : View.GONE);

        arrangementName = (TextView) view.findViewById(R.id.arrangement_name);
        arrangementName.setVisibility(View.INVISIBLE);

        saveArrangement = view.findViewById(R.id.save_arrangement);
        saveArrangement.setVisibility(View.INVISIBLE);
        saveArrangement.setOnClickListener(v -> doSaveArrangement());

        saveResetDivider = view.findViewById(R.id.save_reset_divider);
        saveResetDivider.setVisibility(View.INVISIBLE);

        resetArrangement = view.findViewById(R.id.reset_arrangement);
        resetArrangement.setVisibility(View.INVISIBLE);
        resetArrangement.setOnClickListener(v -> doResetArrangement());

        resetArrangementInfo = (TextView) view.findViewById(R.id.reset_arrangement_info);
        resetArrangementInfoString = getString(R.string.metronome_reset_arrangement_button_sub_text);

        View soundSettingsBackButton = view.findViewById(R.id.sound_settings_back_button);
        soundSettingsBackButton.setOnClickListener(v -> {
            setupReverseAnimations();
            metronomeScreenViewFlipper.setDisplayedChild(0);
        });

        metronomeVolume = (SeekBar) view.findViewById(R.id.metronome_volume);
        metronomeVolume.setEnabled(false);
        metronomeVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Linear mapping to 0..1. For example, with a maximum of 100, progress 25
                    // gives 0.25.
                    float progressFloat = (float) progress / (float) seekBar.getMax();
                    doMetronomeVolumeChange(progressFloat);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mediaPlayerVolume = (SeekBar) view.findViewById(R.id.media_player_volume);
        mediaPlayerVolume.setEnabled(false);
        mediaPlayerVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Slider position maps to volume on a logarithmic scale
                    float progressFloat;
                    // The top position is handled separately because max - progress would be 0,
                    // and log(0) is negative infinity. Worked example with a maximum of 100:
                    // progress 90 gives 1 - ln(10)/ln(100) = 0.5, and progress 0 gives 0.
                    if (progress >= seekBar.getMax()) {
                        progressFloat = 1.0f;
                    } else {
                        progressFloat = (float) (1 - (Math.log(seekBar.getMax() - progress) / Math.log(seekBar.getMax())));
                    }
                    doMediaPlayerVolumeChange(progressFloat);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        soundTypeList = (ListView) view.findViewById(R.id.sound_type_list);
        // The list position is turned into a sound type through getSoundType. Nothing is sent
        // while the service is unbound.
        soundTypeList.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (mBound) {
                int soundType = getSoundType(i);
                metronomeService.setSoundType(soundType);
            }
        });

        View meterBackButton = view.findViewById(R.id.meter_back_button);
        meterBackButton.setOnClickListener(v -> {
            setupReverseAnimations();
            metronomeScreenViewFlipper.setDisplayedChild(0);
        });

        meterList = (ListView) view.findViewById(R.id.meter_list);
        // The meter is sent only when bound, but the flipper returns to the main screen either
        // way.
        meterList.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (mBound) {
                metronomeService.setMeter(meters[i]);
            }
            setupReverseAnimations();
            metronomeScreenViewFlipper.setDisplayedChild(0);
        });

        syncSettingsButton = view.findViewById(R.id.sync_settings_button);
        syncSettingsButton.setOnClickListener(v -> showSyncSettings());

        syncLeaderIndicator = view.findViewById(R.id.sync_leader_indicator);

        // Initial indicator state comes from the link settings read in onCreate.
        updateSyncIndicator();
        updateSyncStartStopSyncIndicator();
        updateSyncLeaderIndicator();

        // A saved flipper index overrides the child 0 set above, so rotation keeps the sound or
        // meter sub-screen open.
        if (savedInstanceState != null) {
            int childIndex = savedInstanceState.getInt(SAVED_VIEW_FLIPPER_INDEX_KEY, 0);
            metronomeScreenViewFlipper.setDisplayedChild(childIndex);
        }

        // The listener is tied to the view's lifetime and unregistered in onDestroyView, because
        // the listener updates views that exist only between these two calls.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * True when link is off, or when link is on and this device is the leader. Only link on
     * without leader blocks tempo and meter changes.
     */
    private boolean allowTempoChanges() {
        return !linkEnabled || linkLeaderEnabled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_VIEW_FLIPPER_INDEX_KEY, metronomeScreenViewFlipper.getDisplayedChild());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the repeat count to 0 lets the endless spinner rotation finish its current
        // cycle instead of running while the fragment is paused.
        rotateAnimation.setRepeatCount(0);
    }

    @Override
    public void onMetronomeMeterUpdated(String meter) {
        this.meter.setText(meter);
        // meterListAdapter exists by now because callbacks are registered only after binding in
        // onStart, which follows onViewCreated.
        meterListAdapter.setSelectedItem(meter);
    }

    /**
     * The text is rounded half-up to one decimal, for example 120.25 is shown as "120.3". The
     * spinner's cycle is set to one beat: at 120 bpm, 120/60/1000 = 0.002 beats per ms, giving 500
     * ms. The check against zero or negative tempo avoids dividing by zero.
     */
    @Override
    public void onMetronomeBpmUpdated(double bpm) {
        BigDecimal bd = new BigDecimal(bpm);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        String bpmValueString = bd.toPlainString();
        currentBpmTextView.setText(bpmValueString);
        if (bpm > 0) {
            double bpsInMillis = bpm / 60.0 / 1000.0;
            long durationInMillis = (long) (1 / bpsInMillis);
            rotateAnimation.setDuration(durationInMillis);
        }
    }

    @Override
    public void onMetronomeBeatsPerMeasureUpdated(int beatsPerMeasure) {
        this.beatsPerMeasure = beatsPerMeasure;
        updateBeatIndicators();
    }

    /**
     * Rebuilds one indicator per beat and refills the index map. It needs the bound service to ask
     * which beats are accented; isAccentBeat takes one-based beats, while the views and map keys
     * are zero-based. When link is enabled the sync variants of the layouts are used. When unbound
     * it does nothing.
     */
    private void updateBeatIndicators() {
        if (mBound) {
            beatVisualizationContainer.removeAllViews();
            beatTransitionImageViewMap.clear();
            Resources resources = getResources();
            int horizontalPadding = resources.getDimensionPixelSize(R.dimen.metronome_full_beat_indicator_horizontal_margin);
            for (int index = 0; index < beatsPerMeasure; index++) {
                LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
                View beatIndicator;
                if (metronomeService.isAccentBeat(index + 1)) {
                    beatIndicator = layoutInflater.inflate(linkEnabled ? R.layout.metronome_accent_beat_indicator_sync : R.layout.metronome_accent_beat_indicator, beatVisualizationContainer, false);
                } else {
                    beatIndicator = layoutInflater.inflate(linkEnabled ? R.layout.metronome_beat_indicator_sync : R.layout.metronome_beat_indicator, beatVisualizationContainer, false);
                }
                beatIndicator.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                beatVisualizationContainer.addView(beatIndicator, index);
                ImageView beatImageView = (ImageView) beatIndicator.findViewById(R.id.beat_indicator);
                beatTransitionImageViewMap.put(index, beatImageView);
            }
        }
    }

    /**
     * The sync button is activated and the tempo sync indicator shown only while link is enabled.
     */
    private void updateSyncIndicator() {
        syncSettingsButton.setActivated(linkEnabled);
        tempoSyncEnabledIndicator.setVisibility(linkEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateSyncStartStopSyncIndicator() {
        // Play/pause is shown as activated only when both link and start/stop sync are enabled.
        playPauseImageView.setActivated(linkEnabled && linkStartStopSyncEnabled);
    }

    private void updateSyncLeaderIndicator() {
        syncLeaderIndicator.setVisibility(linkLeaderEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMetronomeSoundTypeUpdated(int soundType) {
        // soundType is used directly as an index into the sound type names from
        // R.array.metronome_sound_types.
        soundTypeListAdapter.setSelectedItem(soundTypes[soundType]);
    }

    @Override
    public void onMetronomeSixteenthsEnabled(boolean enabled) {
        sixteenthsToggle.setChecked(enabled);
    }

    @Override
    public void onMetronomeAccentDownbeatsEnabled(boolean enabled) {
        if (enabled) {
            accentDownbeatsIndicator.setVisibility(View.VISIBLE);
        } else {
            accentDownbeatsIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMetronomeTwoXEnabled(boolean enabled) {
        twoXToggle.setChecked(enabled);
    }

    /**
     * beat is one-based. After the tone's duration, the indicator's TransitionDrawable jumps to
     * its second layer and then fades back over 450 ms for an accent or 350 ms otherwise. A beat
     * with no mapped view, for example after the meter shrank, is ignored.
     */
    @Override
    public void onMetronomeBeat(int beat, boolean accent, int toneDurationMillis) {
        ImageView transitionImageView = beatTransitionImageViewMap.get(beat - 1);
        if (transitionImageView != null) {
            transitionImageView.postDelayed(() -> {
                ((TransitionDrawable) transitionImageView.getDrawable()).startTransition(0);
                if (accent) {
                    ((TransitionDrawable) transitionImageView.getDrawable()).reverseTransition(450);
                } else {
                    ((TransitionDrawable) transitionImageView.getDrawable()).reverseTransition(350);
                }
            }, toneDurationMillis);
        }
    }

    /**
     * First refreshes the cached name, tempo and meter from the arrangement, then picks which
     * footer items show. With settings shown, save appears when the arrangement is editable and
     * reset appears when its settings differ from the default. The divider stays visible only when
     * both appear, and the name is shown only when neither does. Otherwise all buttons are
     * INVISIBLE and the name is shown.
     */
    @Override
    public void onArrangementModified(boolean metronomeSettingsShown, Arrangement arrangement) {
        if (arrangement != null) {
            if (originalArrangementName == null || (!originalArrangementName.equals(arrangement.getName()))) {
                originalArrangementName = arrangement.getName();
                arrangementName.setText(originalArrangementName);
            }
            boolean updatedResetArrangementInfo = false;
            // A cached tempo of 0 counts as not yet set, so the first non-zero arrangement tempo
            // always triggers a text update.
            if (originalArrangementBpm == 0 || (originalArrangementBpm != arrangement.getBpm())) {
                updatedResetArrangementInfo = true;
                originalArrangementBpm = arrangement.getBpm();
            }
            if (originalArrangementMeter == null || (!originalArrangementMeter.equals(arrangement.getMeter()))) {
                updatedResetArrangementInfo = true;
                originalArrangementMeter = arrangement.getMeter();
            }
            if (updatedResetArrangementInfo) {
                // Float.toString renders the tempo with at least one decimal, for example 120.0f
                // becomes "120.0".
                resetArrangementInfo.setText(String.format(resetArrangementInfoString, Float.toString(originalArrangementBpm), originalArrangementMeter));
            }
        }

        if (metronomeSettingsShown && arrangement != null) {
            arrangementName.setVisibility(View.INVISIBLE);
            boolean showSaveArrangement = arrangement.isEditable();
            if (showSaveArrangement) {
                saveResetDivider.setVisibility(View.VISIBLE);
                saveArrangement.setVisibility(View.VISIBLE);
            } else {
                saveResetDivider.setVisibility(View.GONE);
                saveArrangement.setVisibility(View.GONE);
            }

            boolean canResetArrangement = (!arrangement.isMetronomeSettingsDefault());
            if (canResetArrangement) {
                resetArrangement.setVisibility(View.VISIBLE);
            } else {
                // The divider is hidden here even if save is visible, because there is nothing
                // left to separate.
                saveResetDivider.setVisibility(View.GONE);
                resetArrangement.setVisibility(View.GONE);
                if (!showSaveArrangement) {
                    arrangementName.setVisibility(View.VISIBLE);
                }
            }
        } else {
            saveArrangement.setVisibility(View.INVISIBLE);
            saveResetDivider.setVisibility(View.INVISIBLE);
            resetArrangement.setVisibility(View.INVISIBLE);
            arrangementName.setVisibility(View.VISIBLE);
        }
    }

    private void showSoundSettings() {
        setupForwardAnimations();
        metronomeScreenViewFlipper.setDisplayedChild(1);
    }

    private void showSyncSettings() {
        startActivity(SyncSettingsActivity.createIntent(getActivity()));
    }

    @Override
    public void onMetronomeVolumeUpdated(float volume) {
        // Inverse of the linear slider mapping: volume 0.5 with a maximum of 100 sets progress 50.
        metronomeVolume.setProgress((int) (metronomeVolume.getMax() * volume));
    }

    @Override
    public void onMediaPlayerVolumeUpdated(float volume) {
        int progressValue;
        if (volume >= 1.0f) {
            progressValue = mediaPlayerVolume.getMax();
        } else {
            // Inverse of the logarithmic slider mapping, truncated by the int cast. With a maximum
            // of 100, volume 0.5 gives exp(ln(100) × 0.5) = 10, so progress 90.
            progressValue = mediaPlayerVolume.getMax() - ((int) Math.exp(Math.log(mediaPlayerVolume.getMax()) * (1 - volume)));
        }
        mediaPlayerVolume.setProgress(progressValue);
    }

    @Subscribe
    public void onMetronomeInitializationError(StartMetronomeErrorEvent startMetronomeErrorEvent) {
        UserAlertUtils.showUserAlert(getActivity(), getString(R.string.metronome_start_error_text), null);
    }

    @Override
    public void onMetronomePlaying() {
        playPauseImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.metronome_pause_button_big_selector));
    }

    @Override
    public void onMetronomePaused() {
        playPauseImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.metronome_play_button_big_selector));
    }

    /**
     * Binding happens on every start because onStop unbinds. The showing event is posted before
     * binding begins.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().post(new FullMetronomeUIShowingEvent());
        bindToMetronomeService();
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().post(new FullMetronomeUIHiddenEvent());
        // Callbacks are removed before unbinding so the service stops calling into views that are
        // no longer visible.
        if (mBound) {
            metronomeService.removeMetronomeServiceCallbacks(this);
            unbindFromMetronomeService();
        }
    }

    /**
     * The name arrays are loaded here so that list positions in the click listeners and the
     * callback indexes match the adapter order. Starting the service, not just binding, keeps it
     * running after this fragment unbinds in onStop.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        soundTypes = getResources().getStringArray(R.array.metronome_sound_types);
        meters = getResources().getStringArray(R.array.song_meters);

        List<String> soundTypesList = Arrays.asList(getResources().getStringArray(R.array.metronome_sound_types));
        soundTypeListAdapter = new SettingItemsAdapter(getActivity(), R.layout.metronome_full_settings_list_item, soundTypesList, null);
        soundTypeList.setAdapter(soundTypeListAdapter);

        List<String> meterList = Arrays.asList(getResources().getStringArray(R.array.song_meters));
        meterListAdapter = new SettingItemsAdapter(getActivity(), R.layout.metronome_full_settings_list_item, meterList, null);
        this.meterList.setAdapter(meterListAdapter);

        Intent intent = new Intent(getActivity(), MetronomeServiceClassFactory.getMetronomeServiceClass());
        requireActivity().startService(intent);
    }

    private void bindToMetronomeService() {
        Intent intent = new Intent(getActivity(), MetronomeServiceClassFactory.getMetronomeServiceClass());
        requireActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromMetronomeService() {
        requireActivity().unbindService(mConnection);
        mBound = false;
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // A connection that arrives after the fragment is detached or being removed is
            // ignored, leaving mBound false so no control calls the service.
            if (!isAdded() || isRemoving()) {
                return;
            }
            // Cast the IBinder and get the metronome service instance
            ILocalMetronomeServiceBinder binder = (ILocalMetronomeServiceBinder) service;
            metronomeService = binder.getService();
            mBound = true;

            // Order matters: callbacks are registered first so the service can push state, then
            // the knob listener is attached, and finally the controls are enabled.
            metronomeService.addMetronomeServiceCallbacks(FullMetronomeFragment.this);

            initializeUIElements();
            enableUIElements();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. Controls stay enabled, but their handlers do nothing until
            // a new connection.
            mBound = false;
        }
    };

    /**
     * Knob movement is summed, and each time the total reaches 15 in either direction one tempo
     * step is sent and the total is reset, discarding any remainder. A single delta of 9 or more
     * switches to accelerated mode until release; in that mode the steps are sent with false,
     * otherwise with true. Example: deltas 6, 6, 6 reach 18 on the third and send one
     * increase(true). Deltas 10 and 10 enter accelerated mode and send increase(false) at 20.
     */
    private final RotaryKnobView.RotaryKnobListener  tempoKnobListener
            = new RotaryKnobView.RotaryKnobListener() {
        @Override
        public void onKnobChanged(float deltaValue, float value) {
            tempoKnobDeltaAcumulator += deltaValue;
            if (tempoKnobAcceleratedModeEnabled || Math.abs(deltaValue) >= 9.0f) {
                tempoKnobAcceleratedModeEnabled = true;
                if (Math.abs(tempoKnobDeltaAcumulator) >= 15.0f) {
                    if (tempoKnobDeltaAcumulator > 0.0f) {
                        doIncreaseBpm(false);
                    } else {
                        doDecreaseBpm(false);
                    }
                    tempoKnobDeltaAcumulator = 0.0f;
                }
            } else {
                if (Math.abs(tempoKnobDeltaAcumulator) >= 15.0f) {
                    if (tempoKnobDeltaAcumulator > 0.0f) {
                        doIncreaseBpm(true);
                    } else {
                        doDecreaseBpm(true);
                    }
                    tempoKnobDeltaAcumulator = 0.0f;
                }
            }
        }

        // Release ends the tempo change and leaves accelerated mode. The accumulator is not
        // cleared, so any leftover carries into the next gesture.
        @Override
        public void onKnobReleased() {
            doBpmChangeDone();
            tempoKnobAcceleratedModeEnabled = false;
        }

        @Override
        public void onKnobTouched() {
            doBpmChangeStarted();
        }
    };

    /**
     * The in and out animations must be set before setDisplayedChild for the flip to use them.
     */
    private void setupReverseAnimations() {
        metronomeScreenViewFlipper.setOutAnimation(reverseOut);
        metronomeScreenViewFlipper.setInAnimation(reverseIn);
    }

    private void setupForwardAnimations() {
        metronomeScreenViewFlipper.setOutAnimation(forwardOut);
        metronomeScreenViewFlipper.setInAnimation(forwardIn);
    }

    private void doPlayPause() {
        if (mBound) {
            metronomeService.togglePlayPause();
        }
    }

    private void doToggleTwoX() {
        if (mBound) {
            metronomeService.toggleTwoX();
        }
    }

    private void doToggleSixteenths() {
        if (mBound) {
            metronomeService.toggleSixteenths();
        }
    }

    private void doMetronomeVolumeChange(float volume) {
        if (mBound) {
            metronomeService.setMetronomeVolume(volume);
        }
    }

    private void doMediaPlayerVolumeChange(float volume) {
        if (mBound) {
            metronomeService.setMediaPlayerVolume(volume);
        }
    }

    /**
     * Maps positions 0 through 6 to the same value; any other position falls back to 0.
     */
    private int getSoundType(int index) {
        switch (index) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
        }
    }

    private void doMeterSelection() {
        setupForwardAnimations();
        metronomeScreenViewFlipper.setDisplayedChild(2);
    }

    private void doIncreaseBpm(boolean accelerated) {
        if (mBound) {
            metronomeService.increaseBpm(accelerated);
        }
    }

    private void doDecreaseBpm(boolean accelerated) {
        if (mBound) {
            metronomeService.decreaseBpm(accelerated);
        }
    }

    private void doBpmChangeStarted() {
        if (mBound) {
            metronomeService.bpmChangeStarted();
        }
    }

    private void doBpmChangeDone() {
        if (mBound) {
            metronomeService.bpmChangeDone();
        }
    }

    private void doToggleAccentDownbeats() {
        if (mBound) {
            metronomeService.toggleAccentDownbeats();
        }
    }

    /**
     * The first tap only records the time and starts tracking. Each later tap turns the interval
     * into a tempo: 60 divided by the interval in seconds, held in millis. For example, 0.5 s
     * gives 120. It then sets the average of up to ten recent values, rounded half-up to one
     * decimal and clamped to 20–999.
     */
    private void doTrackBpmTapping() {
        if (lastBpmClick == 0) {
            lastBpmClick = System.nanoTime();
            setTapBpmTrackingState(true);
            checkTapBpmActivity();
        } else {
            // A tap resets the inactivity count, so tracking continues while taps keep arriving.
            tappingInactivityCount = 0;
            final long timestamp = System.nanoTime();
            final long diff = timestamp - lastBpmClick;
            final float seconds = diff / 1000000000.0f;
            final float millis = 60.0f / seconds;
            lastBpmClick = timestamp;
            bpms.add(millis);

            float totalBpms = 0;
            Iterator<Float> bpmItr = bpms.iterator();
            while (bpmItr.hasNext()) {
                totalBpms += bpmItr.next();
            }

            // bpms has at least one element here because a value was just added, so the division
            // is never by zero.
            float newBpm = new BigDecimal(totalBpms / bpms.size()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (mBound) {
                // Tap values are recorded even when unbound, but the tempo is only sent while
                // bound.
                if (newBpm < 20.0f) {
                    metronomeService.setBeatsPerMinute(20.0f);
                } else if (newBpm > 999.0f) {
                    metronomeService.setBeatsPerMinute(999.0f);
                } else {
                    metronomeService.setBeatsPerMinute(newBpm);
                }
            }
        }
    }

    private void doSaveArrangement() {
        if (mBound) {
            metronomeService.saveArrangement();
        }
    }

    private void doResetArrangement() {
        if (mBound) {
            metronomeService.resetArrangement();
        }
        // The knob position is reset even when the service is not bound.
        tempoKnob.resetPosition();
    }

    /**
     * Turning on clears any pending fade listener and spins the indicator endlessly. Turning off
     * lets the current rotation finish; its end listener then starts the fade-out, whose own
     * listener hides the spinner.
     */
    private void setTapBpmTrackingState(boolean on) {
        if (on) {
            tempoTapTrackingIndicator.setEnabled(true);
            tempoTapTrackingSpinner.setVisibility(View.VISIBLE);
            rotateAnimation.setAnimationListener(null);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            tempoTapTrackingSpinner.startAnimation(rotateAnimation);
        } else {
            tempoTapTrackingIndicator.setEnabled(false);
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tempoTapTrackingSpinner.startAnimation(fadeOutAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Reposts itself every second. Each check increments the count, and the check that finds it
     * above 1 stops. That happens 2 to 3 seconds after the last tap. Stopping clears lastBpmClick
     * and the stored tempos, so the next tap starts a fresh measurement.
     */
    private void checkTapBpmActivity() {
        if (tappingInactivityCount > 1) {
            tappingInactivityCount = 0;
            lastBpmClick = 0;
            bpms.clear();
            setTapBpmTrackingState(false);
        } else {
            tappingInactivityCount++;
            Runnable tapCheckRunnable = () -> checkTapBpmActivity();
            tapBpmHandler.postDelayed(tapCheckRunnable, 1000);
        }
    }

    /**
     * Knob gesture state used by tempoKnobListener: the running sum of deltas, and whether
     * accelerated stepping is active until the knob is released.
     */
    private float tempoKnobDeltaAcumulator = 0.0f;
    private boolean tempoKnobAcceleratedModeEnabled = false;

    /**
     * Controls that change tempo or meter follow allowTempoChanges, and the rest are always
     * enabled. It is called on connect and again on link preference changes, so it also disables
     * tempo controls when needed.
     */
    private void enableUIElements() {
        sixteenthsToggle.setEnabled(true);
        twoXToggle.setEnabled(true);
        accentDownbeatsToggle.setEnabled(true);
        playPauseImageView.setEnabled(true);
        bpmTapTempoInput.setEnabled(allowTempoChanges());
        tempoTapTrackingIndicator.setVisibility(allowTempoChanges() ? View.VISIBLE : View.INVISIBLE);
        tempoKnob.setEnabled(allowTempoChanges());
        soundSettings.setEnabled(true);
        meterButton.setEnabled(allowTempoChanges());
        metronomeVolume.setEnabled(true);
        mediaPlayerVolume.setEnabled(true);
    }

    /**
     * The knob listener is attached only after binding, so knob moves before then send nothing.
     */
    private void initializeUIElements() {

        tempoKnob.setKnobListener(tempoKnobListener);
    }

    /**
     * Each link key is handled only when its stored value actually differs from the cached one. A
     * link on/off change refreshes the indicators, the 2x visibility, the knob position, the
     * footer and control enablement, and rebuilds the beat indicators with the matching layout;
     * the rebuild does nothing while unbound.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (linkSettingsHelper.getLinkEnabledKey().equals(key)) {
            boolean newLinkEnabledValue = linkSettingsHelper.getLinkEnabledSetting();
            if (linkEnabled != newLinkEnabledValue) {
                linkEnabled = newLinkEnabledValue;
                updateSyncIndicator();
                twoXToggle.setVisibility(linkEnabled ? View.INVISIBLE : View.VISIBLE);
                tempoKnob.resetPosition();
                footerSection.setVisibility(allowTempoChanges() ? View.VISIBLE : View.GONE);
                enableUIElements();
                updateSyncStartStopSyncIndicator();
                updateBeatIndicators();
            }
        } else if (linkSettingsHelper.getLinkStartStopSyncEnabledKey().equals(key)) {
            boolean newStartStopSyncEnabledValue = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
            if (linkStartStopSyncEnabled != newStartStopSyncEnabledValue) {
                linkStartStopSyncEnabled = newStartStopSyncEnabledValue;
                updateSyncStartStopSyncIndicator();
            }
        } else if (linkSettingsHelper.getLinkLeaderEnabledKey().equals(key)) {
            boolean newLinkLeaderValue = linkSettingsHelper.getLinkLeaderEnabledSetting();
            if (linkLeaderEnabled != newLinkLeaderValue) {
                linkLeaderEnabled = newLinkLeaderValue;
                updateSyncLeaderIndicator();
                footerSection.setVisibility(allowTempoChanges() ? View.VISIBLE : View.GONE);
                enableUIElements();
            }
        }
    }

    /**
     * Returns true only when a sub-screen was showing and the flipper was sent back to the main
     * screen; on the main screen it returns false and changes nothing.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (metronomeScreenViewFlipper.getDisplayedChild() != 0) {
            setupReverseAnimations();
            metronomeScreenViewFlipper.setDisplayedChild(0);
            handled = true;
        }
        return handled;
    }
}
