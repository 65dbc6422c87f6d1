/*
 * Connects the shared metronome service base to an AudioTrack-backed metronome and passes Otto bus
 * events into it. Each @Subscribe handler forwards one event to the matching base-class method: a
 * UI panel showing or hiding, a pause, a key toggle or a logout. The metronome reports beats
 * through MetronomeCallbacks. Each beat goes on to every non-null MetronomeServiceCallbacks in the
 * inherited list, together with the metronome's current audio buffer delay. A start error pauses
 * the metronome and swaps in a new instance from createMetronome.
 */
package com.elrinix.musicstand.metronome.audiotrackmetronome;

import com.elrinix.musicstand.events.LogoutEvent;
import com.elrinix.musicstand.events.TogglePlayPauseMetronomeEvent;
import com.elrinix.musicstand.metronome.BaseMetronomeService;
import com.elrinix.musicstand.metronome.MetronomeCallbacks;
import com.elrinix.musicstand.metronome.MetronomeInterface;
import com.elrinix.musicstand.metronome.MetronomeServiceCallbacks;
import com.elrinix.musicstand.metronome.events.FullMetronomeUIHiddenEvent;
import com.elrinix.musicstand.metronome.events.FullMetronomeUIShowingEvent;
import com.elrinix.musicstand.metronome.events.PauseMetronomeEvent;
import com.elrinix.musicstand.metronome.events.SmallMetronomeUIHiddenEvent;
import com.elrinix.musicstand.metronome.events.SmallMetronomeUIShowingEvent;
import com.elrinix.musicstand.metronome.events.StartMetronomeErrorEvent;

import com.squareup.otto.Subscribe;

public class AudioTrackMetronomeService extends BaseMetronomeService implements MetronomeCallbacks {

    private String TAG = AudioTrackMetronomeService.class.getSimpleName();

    @Override
    protected MetronomeInterface createMetronome() {
        // The service is passed for both constructor arguments, since it is both a
        // BaseMetronomeService and the MetronomeCallbacks receiver.
        return new AudioTrackMetronome(this, this);
    }

    @Subscribe
    public void onFullMetronomUIHidden(FullMetronomeUIHiddenEvent event) {
        fullMetronomeUIHidden();
    }

    @Subscribe
    public void onFullMetronomUIShowing(FullMetronomeUIShowingEvent event) {
        fullMetronomeUIShowing();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logout();
    }

    @Override
    public void onMetronomeBeat(int beatCount, boolean isStartOfMeasure) {
        // Null slots in the listener list are skipped rather than removed, and the buffer delay is
        // read from the current metronome once per listener.
        for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
            if (metronomeServiceCallbacks != null) {
                metronomeServiceCallbacks.onMetronomeBeat(beatCount, isStartOfMeasure, metronome.getAudioBufferDelay());
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Subscribe
    public void onPauseMetronome(PauseMetronomeEvent event) {
        pauseMetronome();
    }

    @Override
    public void onPlay() {

    }

    @Subscribe
    public void onSmallMetronomeUIHidden(SmallMetronomeUIHiddenEvent event) {
        smallMetronomeUIHidden();
    }

    @Subscribe
    public void onSmallMetronomeUIShowing(SmallMetronomeUIShowingEvent event) {
        smallMetronomeUIShowing();
    }

    @Subscribe
    public void onStartMetronomeError(StartMetronomeErrorEvent event) {
        // Pausing runs before the swap, so it acts on the failed instance while metronome still
        // points to it.
        pauseMetronome();
        // replace the failed metronome with a fresh instance
        metronome = createMetronome();
    }

    @Override
    public void onStop() {
    }

    @Subscribe
    public void onTogglePlayPauseMetronomeKeyEvent(TogglePlayPauseMetronomeEvent event) {
        togglePlayPauseFromKey();
    }
}
