/*
 * Wraps a native audio engine from the metronome-lib library behind Java methods, holding it as a
 * long handle that native creation returns and every later call passes back. createAudioEngine
 * must succeed first; before that, and after deleteAudioEngine, each public method skips the
 * native call and does nothing or returns a fixed fallback. Setters push tempo, meter, accent,
 * sixteenth, volume, latency and device settings into the engine, loadSamples hands it asset file
 * names, and the transport methods start, play, pause and stop it. Getters read state back from
 * the engine, so the Java side keeps nothing but the handle.
 */
package com.elrinix.metronome.audioengine;

import android.content.res.AssetManager;

/**
 * Each instance holds its own handle, so separate instances manage separate engines.
 */
public class AudioEngineHelper {

    /**
     * Zero means no engine; any other value is whatever nativeCreateAudioEngine returned and has
     * meaning only to the native side.
     */
    private long audioEngineHandle;

    static {
        // Runs once when the class is initialized, so the native methods are bound before any
        // instance exists; LinkHelper loads the same library, and a repeated load by the same
        // class loader is ignored.
        System.loadLibrary("metronome-lib");
    }

    public AudioEngineHelper() {
        // Starting at 0 makes every call before createAudioEngine fall through to its fallback.
        audioEngineHandle = 0;
    }

    public boolean createAudioEngine() {
        // Creates an engine only when none exists: a second call keeps the current handle and
        // returns true without creating another, while a native result of 0 leaves the handle at
        // 0, returns false and lets a later call try again.
        if (audioEngineHandle == 0) {
            audioEngineHandle = nativeCreateAudioEngine();
        }
        return audioEngineHandle != 0;
    }

    public void deleteAudioEngine() {
        if (audioEngineHandle != 0) {
            nativeDeleteAudioEngine(audioEngineHandle);
        }
        // The handle is cleared even when no engine existed, so repeated calls make no further
        // native call and later calls use their fallbacks until createAudioEngine runs again.
        audioEngineHandle = 0;
    }

    public int getBeatEvent() {
        if (audioEngineHandle != 0) {
            return nativeGetBeatEvent(audioEngineHandle);
        }
        // Returns -1 without an engine, unlike the other int getters, which return 0.
        return -1;
    }

    public int getBeatNoteType() {
        if (audioEngineHandle != 0) {
            return nativeGetBeatNoteType(audioEngineHandle);
        }
        // Here and in the getters below, a 0 returned without an engine can't be told apart from a
        // real 0 reported by the engine.
        return 0;
    }

    public int getBeatsPerMeasure() {
        if (audioEngineHandle != 0) {
            return nativeGetBeatsPerMeasure(audioEngineHandle);
        }
        return 0;
    }

    public int getBeatsPerMinuteMultiplier() {
        if (audioEngineHandle != 0) {
            return nativeGetBeatsPerMinuteMultiplier(audioEngineHandle);
        }
        return 0;
    }

    public int getDelayMs() {
        if (audioEngineHandle != 0) {
            return nativeGetDelayMs(audioEngineHandle);
        }
        return 0;
    }

    public float getMixerVolume() {
        if (audioEngineHandle != 0) {
            return nativeGetMixerVolume(audioEngineHandle);
        }
        return 0;
    }

    public int getOutputLatency() {
        if (audioEngineHandle != 0) {
            return nativeGetOutputLatency(audioEngineHandle);
        }
        return 0;
    }

    /**
     * The position goes to native code unchecked; without an engine every position reads as not
     * accented.
     */
    public boolean isAccentBeat(int position) {
        if (audioEngineHandle != 0) {
            return nativeIsAccentBeat(audioEngineHandle, position);
        }
        return false;
    }

    public boolean isAccentDownbeats() {
        if (audioEngineHandle != 0) {
            return nativeIsAccentDownbeats(audioEngineHandle);
        }
        return false;
    }

    public boolean isLatencyDetectionRunning() {
        if (audioEngineHandle != 0) {
            return nativeIsLatencyDetectionRunning(audioEngineHandle);
        }
        return false;
    }

    /**
     * Without an engine, latency detection reads as both unsupported and not running.
     */
    public boolean isLatencyDetectionSupported() {
        if (audioEngineHandle != 0) {
            return nativeIsLatencyDetectionSupported(audioEngineHandle);
        }
        return false;
    }

    public boolean isPlaySixteenths() {
        if (audioEngineHandle != 0) {
            return nativeIsPlaySixteenths(audioEngineHandle);
        }
        return false;
    }

    /**
     * The AssetManager and the three file names go to native code so the engine can open the named
     * files as assets; with no engine nothing is loaded and no error is raised.
     */
    public void loadSamples(AssetManager assetManager,
                            String sampleFileName,
                            String accentSampleFileName,
                            String sixteenthsSampleFileName) {
        if (audioEngineHandle != 0) {
            nativeLoadSamples(audioEngineHandle,
                    assetManager,
                    sampleFileName,
                    accentSampleFileName,
                    sixteenthsSampleFileName);
        }
    }

    /**
     * Transport calls, like the setters, do nothing without an engine, so a call made before
     * createAudioEngine is dropped rather than queued.
     */
    public void pause() {
        if (audioEngineHandle != 0) {
            nativePause(audioEngineHandle);
        }
    }

    public void play() {
        if (audioEngineHandle != 0) {
            nativePlay(audioEngineHandle);
        }
    }

    public void resetBeatState() {
        if (audioEngineHandle != 0) {
            nativeResetBeatState(audioEngineHandle);
        }
    }

    /**
     * Only starts detection; isLatencyDetectionRunning is the way to check whether it is still in
     * progress.
     */
    public void runLatencyDetection() {
        if (audioEngineHandle != 0) {
            nativeRunLatencyDetection(audioEngineHandle);
        }
    }

    public void setAccentDownbeats(boolean accentDownbeats) {
        if (audioEngineHandle != 0) {
            nativeSetAccentDownbeats(audioEngineHandle, accentDownbeats);
        }
    }

    public void setBeatNoteType(int beatNoteType) {
        if (audioEngineHandle != 0) {
            nativeSetBeatNoteType(audioEngineHandle, beatNoteType);
        }
    }

    public void setBeatsPerMeasure(int beatsPerMeasure) {
        if (audioEngineHandle != 0) {
            nativeSetBeatsPerMeasure(audioEngineHandle, beatsPerMeasure);
        }
    }

    /**
     * The tempo is passed as a float, so fractional values such as 92.5 reach the engine
     * unchanged; no method here reads the tempo back.
     */
    public void setBeatsPerMinute(float beatsPerMinute) {
        if (audioEngineHandle != 0) {
            nativeSetBeatsPerMinute(audioEngineHandle, beatsPerMinute);
        }
    }

    /**
     * getBeatsPerMinuteMultiplier reads this setting back from the engine.
     */
    public void setBeatsPerMinuteMultiplier(int beatsPerMinuteMultiplier) {
        if (audioEngineHandle != 0) {
            nativeSetBeatsPerMinuteMultiplier(audioEngineHandle, beatsPerMinuteMultiplier);
        }
    }

    /**
     * This and setDefaultSampleRate pass device defaults through as given; neither value is read
     * back by any method here.
     */
    public void setDefaultFramesPerBurst(int defaultFramesPerBurst) {
        if (audioEngineHandle != 0) {
            nativeSetDefaultFramesPerBurst(audioEngineHandle, defaultFramesPerBurst);
        }
    }

    public void setDefaultSampleRate(int defaultSampleRate) {
        if (audioEngineHandle != 0) {
            nativeSetDefaultSampleRate(audioEngineHandle, defaultSampleRate);
        }
    }

    /**
     * Takes the raw long handle of a link manager, the kind LinkHelper exposes through
     * getLinkManagerHandle, where 0 means no manager.
     */
    public void setLinkManagerHandle(long linkManagerHandle) {
        if (audioEngineHandle != 0) {
            nativeSetLinkManagerHandle(audioEngineHandle, linkManagerHandle);
        }
    }

    /**
     * There is no matching getter; getDelayMs calls a separate native method.
     */
    public void setManualDelayMs(int manualDelayMs) {
        if (audioEngineHandle != 0) {
            nativeSetManualDelayMs(audioEngineHandle, manualDelayMs);
        }
    }

    public void setMixerVolume(float mixerVolume) {
        if (audioEngineHandle != 0) {
            nativeSetMixerVolume(audioEngineHandle, mixerVolume);
        }
    }

    public void setOutputLatency(int outputLatency) {
        if (audioEngineHandle != 0) {
            nativeSetOutputLatency(audioEngineHandle, outputLatency);
        }
    }

    public void setPlaySixteenths(boolean playSixteenths) {
        if (audioEngineHandle != 0) {
            nativeSetPlaySixteenths(audioEngineHandle, playSixteenths);
        }
    }

    /**
     * Separate from play, so starting the engine and starting the beat are two calls.
     */
    public void startAudioEngine() {
        if (audioEngineHandle != 0) {
            nativeStartAudioEngine(audioEngineHandle);
        }
    }

    public void stop() {
        if (audioEngineHandle != 0) {
            nativeStop(audioEngineHandle);
        }
    }

    // Native/JNI methods

    private native long nativeCreateAudioEngine();
    /**
     * Every native method below takes the handle as its first argument, except creation, which
     * returns it; the handle must come from nativeCreateAudioEngine and must not have been
     * deleted.
     */
    private native void nativeDeleteAudioEngine(long audioEngineHandle);
    private native int nativeGetBeatEvent(long audioEngineHandle);
    private native int nativeGetBeatNoteType(long audioEngineHandle);
    private native int nativeGetBeatsPerMeasure(long audioEngineHandle);
    private native float nativeGetBeatsPerMinute(long audioEngineHandle);
    private native int nativeGetBeatsPerMinuteMultiplier(long audioEngineHandle);
    private native int nativeGetDelayMs(long audioEngineHandle);
    private native float nativeGetMixerVolume(long audioEngineHandle);
    private native int nativeGetOutputLatency(long audioEngineHandle);
    private native boolean nativeIsAccentBeat(long audioEngineHandle, int position);
    private native boolean nativeIsAccentDownbeats(long audioEngineHandle);
    private native boolean nativeIsLatencyDetectionRunning(long audioEngineHandle);
    private native boolean nativeIsLatencyDetectionSupported(long audioEngineHandle);
    private native boolean nativeIsPlaySixteenths(long audioEngineHandle);
    private native void nativeLoadSamples(long audioEngineHandle,
                                          AssetManager assetManager,
                                          String sampleFileName,
                                          String accentSampleFileName,
                                          String sixteenthsSampleFileName);
    private native void nativePause(long audioEngineHandle);
    private native void nativePlay(long audioEngineHandle);
    private native void nativeResetBeatState(long audioEngineHandle);
    private native void nativeRunLatencyDetection(long audioEngineHandle);
    private native void nativeSetAccentDownbeats(long audioEngineHandle, boolean shouldAccentDownbeats);
    private native void nativeSetBeatNoteType(long audioEngineHandle, int beatNoteType);
    private native void nativeSetBeatsPerMeasure(long audioEngineHandle, int beatsPerMeasure);
    private native void nativeSetBeatsPerMinute(long audioEngineHandle, float beatsPerMinute);
    private native void nativeSetBeatsPerMinuteMultiplier(long audioEngineHandle,
                                                   int beatsPerMinuteMultiplier);
    private native void nativeSetDefaultFramesPerBurst(long audioEngineHandle, int defaultFramesPerBurst);
    private native void nativeSetDefaultSampleRate(long audioEngineHandle, int defaultSampleRate);
    private native void nativeSetLinkManagerHandle(long audioEngineHandle, long linkManagerHandle);
    private native void nativeSetManualDelayMs(long audioEngineHandle, int manualDelayMs);
    private native void nativeSetMixerVolume(long audioEngineHandle, float newVolume);
    private native void nativeSetOutputLatency(long audioEngineHandle, int outputLatency);
    private native void nativeSetPlaySixteenths(long audioEngineHandle, boolean playSixteenthNotes);
    private native void nativeSetSixteenthsVolume(long audioEngineHandle, float newVolume);
    private native void nativeStartAudioEngine(long audioEngineHandle);
    private native void nativeStop(long audioEngineHandle);

}
