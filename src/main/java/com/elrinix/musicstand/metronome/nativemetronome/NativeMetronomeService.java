/*
 * Runs a native audio engine as the app's metronome service and passes each beat on to the
 * registered service callbacks. createMetronome creates the settings helper and the engine, gives
 * the engine the device's output sample rate and buffer size, and then either measures output
 * latency or applies the stored value. onPlay starts a polling thread that reads beats from the
 * Link phase or from the engine's beat events. onPause and onStop end that thread by clearing a
 * shared volatile flag. Latency is measured by the engine's own detector, which a watcher thread
 * monitors, or otherwise by a LatencyCalculator whose listener stores the result.
 */
package com.elrinix.musicstand.metronome.nativemetronome;

import android.media.AudioManager;

import com.elrinix.metronome.audioengine.AudioEngineHelper;
import com.elrinix.musicstand.events.LogoutEvent;
import com.elrinix.musicstand.events.TogglePlayPauseMetronomeEvent;
import com.elrinix.musicstand.metronome.BaseMetronomeService;
import com.elrinix.musicstand.metronome.MetronomeCallbacks;
import com.elrinix.musicstand.metronome.MetronomeInterface;
import com.elrinix.musicstand.metronome.MetronomeServiceCallbacks;
import com.elrinix.musicstand.metronome.MetronomeSettingsHelper;
import com.elrinix.musicstand.metronome.events.FullMetronomeUIHiddenEvent;
import com.elrinix.musicstand.metronome.events.FullMetronomeUIShowingEvent;
import com.elrinix.musicstand.metronome.events.PauseMetronomeEvent;
import com.elrinix.musicstand.metronome.events.SmallMetronomeUIHiddenEvent;
import com.elrinix.musicstand.metronome.events.SmallMetronomeUIShowingEvent;
import com.elrinix.musicstand.metronome.events.StartMetronomeErrorEvent;

import com.squareup.otto.Subscribe;

public class NativeMetronomeService extends BaseMetronomeService implements MetronomeCallbacks {


    private String TAG = NativeMetronomeService.class.getSimpleName();

    /**
     * Stays null until createMetronome runs, so runLatencyDetection and both latency completions
     * work only after the metronome has been created.
     */
    private MetronomeSettingsHelper metronomeSettingsHelper;
    private final AudioEngineHelper audioEngineHelper = new AudioEngineHelper();

    /**
     * Stays 0 when no AudioManager is available, and that value is then passed on to the fallback
     * LatencyCalculator.
     */
    private int defaultSampleRate;

    /**
     * Each path starts only when nothing is already running: the engine's detector is checked for
     * a run in progress, and the fallback checks for an existing calculator. The settings running
     * flag is set to true here and cleared by whichever completion path finishes.
     */
    @Override
    public void runLatencyDetection() {
        if (audioEngineHelper.isLatencyDetectionSupported()) {
            if (!audioEngineHelper.isLatencyDetectionRunning()) {
                audioEngineHelper.runLatencyDetection();
                metronomeSettingsHelper.setLatencyCheckRunning(true);
                // The watcher thread polls the engine and persists the result once detection ends.
                new Thread(latencyDetectionRunningCheck).start();
            }
        } else {
            if (latencyCalculator == null) {
                latencyCalculator = new LatencyCalculator(defaultSampleRate, latencyListener);
                metronomeSettingsHelper.setLatencyCheckRunning(true);
                latencyCalculator.start();
            }
        }
    }

    /**
     * Non-null from start until the listener reports a result, which blocks a second fallback
     * measurement during that time.
     */
    private LatencyCalculator latencyCalculator;

    private LatencyListener latencyListener = new LatencyListener() {
        @Override
        public void onLatencyUpdated(int latencyMs) {
            // Clearing the reference lets a later runLatencyDetection start a new calculator.
            latencyCalculator = null;
            audioEngineHelper.setOutputLatency(latencyMs);
            metronomeSettingsHelper.setLatencyCheckRunning(false);
            metronomeSettingsHelper.setLatencyInitialized(true);
            // Stores the value read back from the engine, not latencyMs itself, so the persisted
            // setting matches what the engine keeps.
            metronomeSettingsHelper.setLatencySetting(audioEngineHelper.getOutputLatency());
        }
    };

    /**
     * This is the zero-based Link beat last reported, or -1 before any has been reported.
     */
    private int currentBeat = -1;
    private int beatEvent = -1;
    /**
     * The flag and the thread reference are written by onPlay, onPause and onStop and read by the
     * polling thread. Making them volatile lets the loop see those writes.
     */
    private volatile boolean observeBeatEvents;
    private volatile Thread beatEventThread;

    private Runnable beatEventRunnable = new Runnable() {
        @Override
        public void run() {
            // When a Link session is active, start from its current phase
            if (getLinkServiceInterface() != null && getLinkServiceInterface().isLinkActive()) {
                // Seeding with the current phase means the beat already in progress is not
                // announced again. A report happens only when the truncated phase changes, for
                // example from 2.9 (beat 2) to 3.0 (beat 3, reported as 4).
                currentBeat = (int) getLinkServiceInterface().getPhase(audioEngineHelper.getBeatsPerMeasure());
            }
            // Runs until onPause or onStop clears the flag, or a later onPlay starts a fresh thread.
            while (observeBeatEvents && Thread.currentThread() == beatEventThread) {
                if (getLinkServiceInterface() != null && getLinkServiceInterface().isLinkActive()) {
                    int newBeat = (int) getLinkServiceInterface().getPhase(audioEngineHelper.getBeatsPerMeasure());
                    if (currentBeat != newBeat) {
                        currentBeat = newBeat;
                        for (MetronomeServiceCallbacks callbacks : metronomeServiceCallbacksList) {
                            if (callbacks != null) {
                                // In Link mode, callbacks receive one-based beat numbers and a
                                // delay of 0.
                                callbacks.onMetronomeBeat(currentBeat + 1,
                                        audioEngineHelper.isAccentBeat(currentBeat),
                                        0);
                            }
                        }
                    }
                } else {
                    beatEvent = audioEngineHelper.getBeatEvent();
                    // Only engine beat events of zero or more are forwarded, again converted to
                    // one-based numbers.
                    if (beatEvent >= 0) {
                        for (MetronomeServiceCallbacks callbacks : metronomeServiceCallbacksList) {
                            if (callbacks != null) {
                                callbacks.onMetronomeBeat(beatEvent + 1,
                                        audioEngineHelper.isAccentBeat(beatEvent),
                                        audioEngineHelper.getDelayMs());
                            }
                        }
                    }
                }
                try {
                    // The 4 ms sleep limits how late a beat can be noticed. An interrupt is
                    // ignored, and the loop goes back to checking its exit condition.
                    Thread.sleep(4);
                } catch (InterruptedException e) {

                }
            }
        }
    };

    private Runnable latencyDetectionRunningCheck = new Runnable() {
        @Override
        public void run() {
            // Checks every 100 ms until the engine reports that detection has finished.
            while(audioEngineHelper.isLatencyDetectionRunning()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
            metronomeSettingsHelper.setLatencyCheckRunning(false);
            metronomeSettingsHelper.setLatencyInitialized(true);
            metronomeSettingsHelper.setLatencySetting(audioEngineHelper.getOutputLatency());
        }
    };


    /**
     * The settings helper has to exist before runLatencyDetection is called below, because that
     * method writes the running flag.
     */
    @Override
    protected MetronomeInterface createMetronome() {
        metronomeSettingsHelper = new MetronomeSettingsHelper(this);

        audioEngineHelper.createAudioEngine();
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (am != null) {
            // Both AudioManager properties are returned as strings and parsed into integers.
            String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            defaultSampleRate = Integer.parseInt(sampleRate);
            int framesPerBurst = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            audioEngineHelper.setDefaultSampleRate(defaultSampleRate);
            audioEngineHelper.setDefaultFramesPerBurst(framesPerBurst);
        }

        NativeMetronome mm = new NativeMetronome(audioEngineHelper, this, this);
        // Run the latency detection if it hasn't been initialized yet,
        // otherwise apply the stored latency setting
        if (!metronomeSettingsHelper.getLatencyInitialized()) {
            runLatencyDetection();
        } else {
            audioEngineHelper.setOutputLatency(metronomeSettingsHelper.getLatencySetting());
        }
        return mm;
    }

    @Override
    public void onPlay() {
        observeBeatEvents = true;
        Thread thread = new Thread(beatEventRunnable);
        // Publishing the new thread before it starts makes any older poller fail its identity
        // check and exit, so only one thread reports beats.
        beatEventThread = thread;
        thread.start();
    }

    @Override
    public void onPause() {
        // The poller stops on its next loop check, within about one sleep interval.
        observeBeatEvents = false;
    }

    @Override
    public void onStop() {
        observeBeatEvents = false;
    }

    @Subscribe
    public void onFullMetronomUIHidden(final FullMetronomeUIHiddenEvent event) {
        fullMetronomeUIHidden();
    }

    @Subscribe
    public void onStartMetronomeError(final StartMetronomeErrorEvent event) {
        // bring down the metronome so we can create another one
        pauseMetronome();
        // re-instantiate
        metronome = createMetronome();
    }

    @Subscribe
    public void onFullMetronomUIShowing(final FullMetronomeUIShowingEvent event) {
        fullMetronomeUIShowing();
    }

    @Subscribe
    public void onSmallMetronomeUIHidden(final SmallMetronomeUIHiddenEvent event) {
        smallMetronomeUIHidden();
    }

    @Subscribe
    public void onSmallMetronomeUIShowing(final SmallMetronomeUIShowingEvent event) {
        smallMetronomeUIShowing();
    }

    @Subscribe
    public void onTogglePlayPauseMetronomeKeyEvent(final TogglePlayPauseMetronomeEvent e) {
        togglePlayPauseFromKey();
    }

    @Subscribe
    public void onLogout(final LogoutEvent event) {
        logout();
    }

    @Subscribe
    public void onPauseMetronome(final PauseMetronomeEvent event) {
        pauseMetronome();
    }

    @Override
    public void onLinkConnected(boolean connected) {
         // Passes 0 as the handle when Link is disconnected or no Link service is bound.
         audioEngineHelper.setLinkManagerHandle(connected && getLinkServiceInterface() != null ? getLinkServiceInterface().getLinkManagerHandle() : 0);
    }

    @Override
    public void onMetronomeBeat(int beatNumber, boolean hasAccent) {
        for (MetronomeServiceCallbacks callback : metronomeServiceCallbacksList) {
            if (callback != null) {
                callback.onMetronomeBeat(beatNumber, hasAccent, metronome.getAudioBufferDelay());
            }
        }
    }
}
