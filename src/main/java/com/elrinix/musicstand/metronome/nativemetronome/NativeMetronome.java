/*
 * Implements the metronome on top of a native audio engine reached through AudioEngineHelper. It
 * keeps tempo, play state and sound choice itself and forwards meter, subdivision, accent, volume
 * and delay settings to the engine. The constructor starts the engine, restores saved settings
 * from the default SharedPreferences and queues a sample load. Most setters write a value back to
 * those preferences only when it really changed. While an attached LinkServiceInterface reports
 * Link active, tempo changes and play/pause also go to it, and tempo steps start from the last
 * tempo Link reported.
 */
package com.elrinix.musicstand.metronome.nativemetronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.elrinix.metronome.audioengine.AudioEngineHelper;
import com.elrinix.musicstand.metronome.BaseMetronome;
import com.elrinix.musicstand.metronome.MetronomeCallbacks;
import com.elrinix.musicstand.metronome.link.LinkServiceInterface;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeMetronome extends BaseMetronome {

    private boolean isPlaying;
    /**
     * Tempo in beats per minute as last set here; it stays 0 until the first setBpm or tempo step.
     */
    private float bpm;
    private int soundType;
    private AssetManager assetManager;

    private SharedPreferences preferences;
    private LinkServiceInterface linkServiceInterface;
    final private AudioEngineHelper audioEngineHelper;

    /**
     * Last tempo reported by Link; it stays 0 until the first report, and getLinkBpm treats that
     * as no Link tempo.
     */
    private double linkTempo;
    private final LinkSettingsHelper linkSettingsHelper;
    private MetronomeCallbacks metronomeCallbacks;
    private final ExecutorService soundLoadExecutor = Executors.newSingleThreadExecutor();

    public NativeMetronome(AudioEngineHelper audioEngineHelper, MetronomeCallbacks metronomeCallbacks, Context context) {
        this.audioEngineHelper = audioEngineHelper;
        this.metronomeCallbacks = metronomeCallbacks;
        assetManager = context.getAssets();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        linkSettingsHelper = new LinkSettingsHelper(context);

        // The engine is started first, because every following step in the constructor sends data
        // to it.
        audioEngineHelper.startAudioEngine();

        soundType = getSoundTypePreference(preferences);
        setupSoundData();

        audioEngineHelper.setPlaySixteenths(getSixteenthsPreference(preferences));
        // The stored 2× preference becomes a tempo multiplier of 2, otherwise 1.
        audioEngineHelper.setBeatsPerMinuteMultiplier(getTwoXPreference(preferences) ? 2 : 1);
        audioEngineHelper.setAccentDownbeats(getAccentDownbeatsPreference(preferences));
        audioEngineHelper.setMixerVolume(getVolumePreference(preferences));
        // The manual delay comes from the Link settings, which store only -500..500 and default to
        // 0.
        audioEngineHelper.setManualDelayMs(linkSettingsHelper.getLinkDelaySetting());
    }

    /**
     * Maps a sound index to an asset path: indexes 0–6 each name an accented and an unaccented
     * sample, 100 names the stereo sixteenths shaker whatever accented is, and any other index
     * gets the same pair as 0.
     */
    private String getSoundFilename(int sound, boolean accented) {
        switch (sound) {
            case 0:
                return accented ? "metronome/bell_48000.raw" : "metronome/click_48000.raw";
            case 1:
                return accented ? "metronome/block_hi_48000.raw" : "metronome/block_low_48000.raw";
            case 2:
                return accented ? "metronome/hh_open_48000.raw" : "metronome/hh_closed_48000.raw";
            case 3:
                return accented ? "metronome/kick_48000.raw" : "metronome/snare_soft_48000.raw";
            case 4:
                return accented ? "metronome/shaker_loud_48000.raw" : "metronome/shaker_soft_48000.raw";
            case 5:
                return accented ? "metronome/snare_loud_48000.raw" : "metronome/snare_soft_48000.raw";
            case 6:
                return accented ? "metronome/stick_loud_48000.raw" : "metronome/stick_soft_48000.raw";
            case 100:
                return "metronome/shaker_16ths_stereo_48000.raw";
            default:
                return accented ? "metronome/bell_48000.raw" : "metronome/click_48000.raw";
        }
    }

    /**
     * Link counts as active only when an interface is attached and that interface also reports
     * itself active.
     */
    private boolean isLinkActive() {
        return linkServiceInterface != null && linkServiceInterface.isLinkActive();
    }

    private void setLinkIsPlaying(boolean isPlaying) {
        if (linkServiceInterface != null) {
            linkServiceInterface.setIsPlaying(isPlaying);
        }
    }

    private void setLinkTempo(double tempo) {
        if (linkServiceInterface != null) {
            linkServiceInterface.setTempo(tempo);
        }
    }

    private void setupSoundData() {
        Runnable soundSetupRunnable = new Runnable() {
            @Override
            public void run() {
                // soundType is read when the task runs, not when it is queued, so a setSoundType
                // made before the task starts decides what is loaded.
                audioEngineHelper.loadSamples(
                        assetManager,
                        getSoundFilename(soundType, true),
                        getSoundFilename(soundType, false),
                        getSoundFilename(100, false));
            }
        };
        // Loads run one at a time in call order on a single loader thread, so the latest change
        // finishes last.
        soundLoadExecutor.execute(soundSetupRunnable);
    }

    @Override
    public boolean decreaseBpm(boolean isDecimal) {
        // Already at the 20 BPM floor: nothing changes, and false tells the caller so.
        if (bpm == 20.0f) {
            return false;
        }
        // With Link active, the step starts from the Link tempo rather than from the local bpm.
        float startingBpm = isLinkActive() ? getLinkBpm() : bpm;
        // new BigDecimal(float) holds the float's exact binary value; setScale below rounds that
        // residue away.
        BigDecimal bpmDecimal = new BigDecimal(startingBpm);
        BigDecimal minBpm = new BigDecimal(20.0);
        BigDecimal increment;
        int scale;
        int roundingMode;
        if (!isDecimal) {
            increment = new BigDecimal("1");
            scale = 0;
            // Whole steps truncate, so 120.5 becomes 119.5 and then 119.
            roundingMode = BigDecimal.ROUND_DOWN;
        } else {
            increment = new BigDecimal("0.1");
            scale = 1;
            // Decimal steps round to one place: 120.3f is about 120.3000031, minus 0.1 gives
            // 120.2000031, which rounds to 120.2.
            roundingMode = BigDecimal.ROUND_HALF_UP;
        }
        bpmDecimal = bpmDecimal.subtract(increment);
        bpmDecimal = bpmDecimal.setScale(scale, roundingMode);
        // Results below the floor clamp to 20: 20.5 − 1 = 19.5, which truncates to 19 and is then
        // raised to 20.
        if (bpmDecimal.compareTo(minBpm) < 0) {
            bpm = 20.0f;
        } else {
            bpm = bpmDecimal.floatValue();
        }
        if (isLinkActive()) {
            setLinkTempo(getBpm());
        }
        audioEngineHelper.setBeatsPerMinute(bpm);
        return true;
    }

    @Override
    public int getAudioBufferDelay() {
        return audioEngineHelper.getOutputLatency();
    }

    @Override
    public int getBeatsPerMeasure() {
        return audioEngineHelper.getBeatsPerMeasure();
    }

    @Override
    public float getBpm() {
        return bpm;
    }

    @Override
    protected float getDefaultMetronomeVolume() {
        return 1.0f;
    }

    @Override
    public float getLinkBpm() {
        // A linkTempo of 0 or below means no Link tempo has arrived, so the local bpm is returned
        // instead.
        return linkTempo <= 0 ? bpm : (float) linkTempo;
    }

    @Override
    public String getMeter() {
        // The engine's values are joined as "beats/note", so 7 beats of eighth notes gives "7/8".
        float[] meter = {audioEngineHelper.getBeatsPerMeasure(), audioEngineHelper.getBeatNoteType()};
        String meterTxt = (int) meter[0] + "/" + (int) meter[1];
        return meterTxt;
    }

    @Override
    public float getMetronomeVolume() {
        return audioEngineHelper.getMixerVolume();
    }

    @Override
    public int getSoundType() {
        return soundType;
    }

    @Override
    public boolean increaseBpm(boolean isDecimal) {
        if (bpm == 999.0f) {
            return false;
        }
        float startingBpm = isLinkActive() ? getLinkBpm() : bpm;
        BigDecimal bpmDecimal = new BigDecimal(startingBpm);
        BigDecimal maxBpm = new BigDecimal(999.0);
        BigDecimal increment;
        int scale;
        int roundingMode;
        if (!isDecimal) {
            increment = new BigDecimal("1");
            scale = 0;
            // Whole steps truncate after adding, so 120.5 goes to 121.5 and then 121, landing on
            // the next whole number.
            roundingMode = BigDecimal.ROUND_DOWN;
        } else {
            increment = new BigDecimal("0.1");
            scale = 1;
            roundingMode = BigDecimal.ROUND_HALF_UP;
        }
        bpmDecimal = bpmDecimal.add(increment);
        bpmDecimal = bpmDecimal.setScale(scale, roundingMode);
        // Results above 999 clamp to the ceiling: 998.96 + 0.1 rounds to 999.1, which becomes 999.
        if (bpmDecimal.compareTo(maxBpm) > 0) {
            bpm = 999.0f;
        } else {
            bpm = bpmDecimal.floatValue();
        }
        if (isLinkActive()) {
            setLinkTempo(getBpm());
        }
        audioEngineHelper.setBeatsPerMinute(bpm);
        return true;
    }

    @Override
    public boolean isAccentBeat(int currentBeat) {
        // Callers count beats from 1 while the engine counts from 0, so beat 1 is checked as
        // engine beat 0.
        return audioEngineHelper.isAccentBeat(currentBeat - 1);
    }

    @Override
    public boolean isAccentDownbeats() {
        return audioEngineHelper.isAccentDownbeats();
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public boolean isSixteenths() {
        return audioEngineHelper.isPlaySixteenths();
    }

    @Override
    public boolean isTwoX() {
        return audioEngineHelper.getBeatsPerMinuteMultiplier() == 2;
    }

    @Override
    public void onLinkDelayUpdated(int delay) {
        audioEngineHelper.setManualDelayMs(delay);
    }

    @Override
    public void onLinkTempoUpdated(double tempo) {
        // This only records the tempo; it reaches the engine when a tempo step starts from
        // getLinkBpm.
        if (linkTempo != tempo) {
            linkTempo = tempo;
        }
    }

    @Override
    public void pause() {
        isPlaying = false;
        audioEngineHelper.pause();
        metronomeCallbacks.onPause();
        if (isLinkActive()) {
            setLinkIsPlaying(false);
        }
    }

    @Override
    public void play() {
        isPlaying = true;
        audioEngineHelper.play();
        metronomeCallbacks.onPlay();
        if (isLinkActive()) {
            setLinkIsPlaying(true);
        }
    }

    @Override
    public void restartMetronome() {
        audioEngineHelper.resetBeatState();
    }

    @Override
    public boolean setAccentDownbeats(boolean isAccentDownbeats) {
        boolean beatsUpdated = false;
        // The engine's current value is the reference and the preference is written only on a real
        // change, so a repeated call returns false and leaves storage untouched.
        if (audioEngineHelper.isAccentDownbeats() != isAccentDownbeats) {
            audioEngineHelper.setAccentDownbeats(isAccentDownbeats);
            beatsUpdated = true;
        }
        if (beatsUpdated) {
            setAccentDownbeatsPreference(preferences, isAccentDownbeats);
        }
        return beatsUpdated;
    }

    @Override
    public boolean setBpm(float bpm) {
        // A tempo of 0 is taken as 120 BPM, so setBpm(0) while already at 120 returns false.
        if (bpm == 0) {
            bpm = 120;
        }
        boolean didUpdateBpm = false;
        // Unchanged values and tempos outside 20..999 are rejected with false, and neither Link
        // nor the engine is touched.
        if (this.bpm != bpm && bpm >= 20.0f && bpm <= 999.0f) {
            this.bpm = bpm;
            didUpdateBpm = true;
        }
        if (didUpdateBpm) {
            if (isLinkActive()) {
                setLinkTempo(getBpm());
            }
            audioEngineHelper.setBeatsPerMinute(bpm);
        }
        return didUpdateBpm;
    }

    @Override
    public void setLinkServiceInterface(LinkServiceInterface linkServiceInterface) {
        this.linkServiceInterface = linkServiceInterface;
    }

    @Override
    public boolean setMeter(String meter) {
        boolean meterUpdated = false;
        // Starts from 4/4, which is kept for null input, input that does not split into exactly
        // two parts on '/', or a part that is not an integer.
        int beatsPerMeasure = 4;
        int beatNoteType = 4;
        if (meter != null && meter.contains("/")) {
            String[] beatSplit = meter.split("/");
            if (beatSplit.length == 2) {
                try {
                    int parsedBeatsPerMeasure = Integer.valueOf(beatSplit[0]);
                    beatNoteType = Integer.valueOf(beatSplit[1]);
                    // Assigned only after both parts parse, so "6/x" still leaves 4 beats per
                    // measure.
                    beatsPerMeasure = parsedBeatsPerMeasure;
                } catch (NumberFormatException nfe) {
                    // Fall back to 4/4
                    beatNoteType = 4;
                }
            }
        }
        // Each part is sent only if it differs from the engine, and the result is true if either
        // changed; unlike the other setters, nothing is saved to preferences.
        if (beatsPerMeasure != audioEngineHelper.getBeatsPerMeasure()) {
            audioEngineHelper.setBeatsPerMeasure(beatsPerMeasure);
            meterUpdated = true;
        }
        if (beatNoteType != audioEngineHelper.getBeatNoteType()) {
            audioEngineHelper.setBeatNoteType(beatNoteType);
            meterUpdated = true;
        }
        return meterUpdated;
    }

    @Override
    public boolean setMetronomeVolume(float volume) {
        boolean volumeUpdated = false;
        // Exact float comparison with the engine's volume; only a different value is applied and
        // saved.
        if (audioEngineHelper.getMixerVolume() != volume) {
            audioEngineHelper.setMixerVolume(volume);
            volumeUpdated = true;
        }
        if (volumeUpdated) {
            setVolumePreference(preferences, volume);
        }
        return volumeUpdated;
    }

    @Override
    public boolean setSixteenths(boolean isSixteenths) {
        boolean areSixteenthsUpdated = false;
        if (audioEngineHelper.isPlaySixteenths() != isSixteenths) {
            audioEngineHelper.setPlaySixteenths(isSixteenths);
            areSixteenthsUpdated = true;
        }
        if (areSixteenthsUpdated) {
            setSixteenthsPreference(preferences, isSixteenths);
        }
        return areSixteenthsUpdated;
    }

    @Override
    public boolean setSoundType(int soundType) {
        boolean didUpdateSound = false;
        // No range check is made: an index with no case in getSoundFilename plays the default bell
        // and click pair.
        if (this.soundType != soundType) {
            this.soundType = soundType;
            didUpdateSound = true;
        }
        if (didUpdateSound) {
            setSoundTypePreference(preferences, soundType);
            // The preference is saved before the reload is queued; the load runs later on the
            // loader thread, so this returns before the new samples are in place.
            setupSoundData();
        }
        return didUpdateSound;
    }

    @Override
    public boolean setTwoX(boolean isTwoX) {
        // Starts true and drops to false when the multiplier already matches the request, so only
        // a change is saved.
        boolean setTwoX = true;
        if (isTwoX) {
            if (audioEngineHelper.getBeatsPerMinuteMultiplier() != 2) {
                audioEngineHelper.setBeatsPerMinuteMultiplier(2);
            } else {
                setTwoX = false;
            }
        } else {
            if (audioEngineHelper.getBeatsPerMinuteMultiplier() != 1) {
                audioEngineHelper.setBeatsPerMinuteMultiplier(1);
            } else {
                setTwoX = false;
            }
        }
        if (setTwoX) {
            setTwoXPreference(preferences, isTwoX);
        }
        return setTwoX;
    }

    @Override
    public void stop() {
        // pause() runs first, so callbacks and Link learn that playback stopped before the engine
        // is deleted. After shutdown() the executor rejects further loads, so no sound change may
        // follow this call.
        pause();
        audioEngineHelper.stop();
        audioEngineHelper.deleteAudioEngine();
        soundLoadExecutor.shutdown();
        metronomeCallbacks.onStop();
    }

}
