/*
 * Generates a metronome click track in software and streams it to an AudioTrack as 16-bit stereo
 * PCM at 48000 Hz. initialize() creates the track and loads the accent, normal and subdivision
 * samples on a background thread. play() starts a second thread that repeatedly fills outputBuffer
 * frame by frame with renderAudio(), which triggers the samples on the mixer at beat and
 * subdivision boundaries, then writes the buffer out until pause() clears the volatile play flag.
 * Tempo, meter and sound options are plain fields read on every rendered frame, and most setters
 * persist their value to SharedPreferences and return whether anything changed.
 */
package com.elrinix.musicstand.metronome.audiotrackmixermetronome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrinix.musicstand.metronome.BaseMetronome;
import com.elrinix.musicstand.metronome.MetronomeCallbacks;
import com.elrinix.musicstand.metronome.events.StartMetronomeErrorEvent;
import com.elrinix.musicstand.metronome.link.LinkServiceInterface;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class AudioTrackMixerMetronome extends BaseMetronome {

    /**
     * Static, so it is shared by every instance; it serializes track creation and sample loading
     * across all initialize() threads.
     */
    private static final Object initializationLock = new Object();

    private String TAG = AudioTrackMixerMetronome.class.getSimpleName();

    private Resources resources;
    private MetronomeCallbacks metronomeCallbacks;
    private SharedPreferences preferences;
    private LinkSettingsHelper linkSettingsHelper;

    private AudioTrack audioTrack;

    /**
     * Written by pause() and play() under pausePlayLock but read without a lock by the render
     * loop, so it is volatile to make the stop request visible to that thread.
     */
    private volatile boolean play;

    /**
     * Also static: it guards the play flag and the start and stop of the track for all instances
     * together.
     */
    private static final Object pausePlayLock = new Object();

    private MetronomeStateChangeInterface metronomeStateChangeInterface;

    private LinkServiceInterface linkServiceInterface;

    /**
     * Interleaved left/right samples; each stereo frame takes two shorts, so the buffer holds
     * outputBuffer.length / 2 frames.
     */
    private short[] outputBuffer;
    private ByteBuffer audioTrackBuffer;
    private int minimumBufferSize;
    /**
     * Frames elapsed since the last beat; a beat is triggered whenever it is 0.
     */
    private int currentFrame;
    /**
     * Frames elapsed since the last subdivision; reset together with currentFrame, so subdivisions
     * realign on every beat.
     */
    private int currentSixteenthsFrame;

    private SoundRecording beat;
    private SoundRecording accentBeat;
    private SoundRecording sixteenthsBeat;

    private float volume;
    private float bpm;
    private int beatsPerMeasure;
    private int beatNoteType;
    private boolean twoX;
    private boolean accentDownbeats;
    private boolean sixteenths;
    private int soundType;
    /**
     * Sums the three SoundRecording tracks added in the constructor into the output buffer.
     */
    private Mixer mixer;
    /**
     * Zero-based index of the beat that renderAudio will trigger next; callbacks report it plus
     * one.
     */
    private int currentBeat;
    /**
     * Latest tempo reported by onLinkTempoUpdated; stays 0 until the first report, which
     * getLinkBpm treats as no tempo.
     */
    private double linkTempo;
    private int delay;

    /**
     * Invoked from the play thread once its render loop ends; restartMetronome uses it to chain a
     * new play() after pause().
     */
    interface MetronomeStateChangeInterface {
        void onMetronomeProcessingLoopCompleted();
    }

    public AudioTrackMixerMetronome(MetronomeCallbacks linkSplitTestAudioTrackMetronomeCallbacks, Context context) {
        resources = context.getResources();
        metronomeCallbacks = linkSplitTestAudioTrackMetronomeCallbacks;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        linkSettingsHelper = new LinkSettingsHelper(context);

        bpm = 120.0f;
        setMeter("4/4");

        soundType = getSoundTypePreference(preferences);
        sixteenths = getSixteenthsPreference(preferences);
        twoX = getTwoXPreference(preferences);
        accentDownbeats = getAccentDownbeatsPreference(preferences);
        volume = getVolumePreference(preferences);

        minimumBufferSize = getMinBufferSize();
        Log.d(TAG, "Minimum buffer size=" + minimumBufferSize);

        delay = linkSettingsHelper.getLinkDelaySetting();

        accentBeat = new SoundRecording();
        beat = new SoundRecording();
        sixteenthsBeat = new SoundRecording();

        mixer = new Mixer();
        mixer.addTrack(accentBeat);
        mixer.addTrack(beat);
        mixer.addTrack(sixteenthsBeat);

        // The result is minimumBufferSize shorts, which is minimumBufferSize * 2 bytes, the same
        // byte size as the AudioTrack buffer and audioTrackBuffer.
        outputBuffer = new short[minimumBufferSize * 2 / 2];
        audioTrackBuffer = ByteBuffer.allocate(minimumBufferSize * 2);

        initialize();
    }

    /**
     * Frames per beat at 48 kHz. For example, 120 bpm gives 2880000 / 120 = 24000 frames (0.5 s),
     * and with twoX on this halves to 12000.
     */
    private int getFrameInterval() {
        double tempo = isLinkActive() ? linkTempo : bpm;
        // 48000 frames per second * 60 seconds per minute
        return (int) (2.88E06 / tempo / (float) (twoX ? 2 : 1));
    }

    // Streaming sound data as 16-bit (2 bytes) in 48000Hz audio stereo -> min buffer size
    private int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Converts the byte size of one written buffer into milliseconds. For example, a minimum size
     * of 3840 gives 7680 bytes / 4 = 1920 frames, and 1920 / 48000 s = 40 ms.
     */
    private int getRawAudioBufferDelay() {
        // short = 2 bytes * stereo channels, then divide by 48000
        return (int)(minimumBufferSize * 2 / 4.0f / 48000.0f * 1000.0f);
    }

    /**
     * Number of sixteenth notes in one beat of the current note type: 8 for half notes, 4 for
     * quarters, and 2 for anything else, such as eighths.
     */
    private int getSixteenthsPerBeat() {
        if (beatNoteType == 2) return 8;
        if (beatNoteType == 4) return 4;
        return 2;
    }

    private String getSoundFilename(int soundType, boolean accent) {
        // The switch default also maps unknown types to bell and click; type 100 is only requested
        // by setupSoundData for the subdivision sound.
        String filename = "metronome/bell_48000.raw";
        switch (soundType) {
            case 100 :
                filename = "metronome/shaker_16ths_stereo_48000.raw";
                break;
            case 0:
                filename = accent ? "metronome/bell_48000.raw" : "metronome/click_48000.raw";
                break;
            case 1:
                filename = accent ? "metronome/block_hi_48000.raw" : "metronome/block_low_48000.raw";
                break;
            case 2:
                filename = accent ? "metronome/hh_open_48000.raw" : "metronome/hh_closed_48000.raw";
                break;
            case 3:
                filename = accent ? "metronome/kick_48000.raw" : "metronome/snare_soft_48000.raw";
                break;
            case 4:
                filename = accent ? "metronome/shaker_loud_48000.raw" : "metronome/shaker_soft_48000.raw";
                break;
            case 5:
                filename = accent ? "metronome/snare_loud_48000.raw" : "metronome/snare_soft_48000.raw";
                break;
            case 6:
                filename = accent ? "metronome/stick_loud_48000.raw" : "metronome/stick_soft_48000.raw";
                break;
            default:
                filename = accent ? "metronome/bell_48000.raw" : "metronome/click_48000.raw";
                break;
        }
        return filename;
    }

    private void initialize() {
        Thread playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first run creates the track; later runs, for example from setSoundType,
                // find it non-null and only reload the samples.
                synchronized(initializationLock) {
                    if (audioTrack == null) {
                        try {
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT, minimumBufferSize * 2, AudioTrack.MODE_STREAM);
                            setAudioTrackVolume(audioTrack, volume);
                        } catch (Exception e) {
                            Log.e(TAG, "Error setting up metronome audio track: " + e.getMessage());
                        }
                    }

                    soundType = getSoundTypePreference(preferences);

                    setupSoundData();
                }
            }
        });
        playThread.start();
    }

    private boolean isLinkActive() {
        return linkServiceInterface != null && linkServiceInterface.isLinkActive();
    }

    private void postEvent(final Object event) {
        // Posting through a Handler on the main looper delivers bus events on the UI thread,
        // because play() calls this from its background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * Advances the beat counters one frame at a time so a sample starts on the exact frame its
     * beat falls on. The tempo and option fields are read on every frame, so changes made while
     * playing take effect within the current buffer.
     */
    private void renderAudio(short[] outputBuffer, int numFrames) {
        for (int i = 0; i < numFrames; i++) {
            if (currentFrame == 0) {
                // The accent sample plays only when accentDownbeats is on; the callback below
                // still reports whether the beat is an accent.
                if (isAccentBeat(currentBeat + 1) && accentDownbeats) {
                    accentBeat.setPlaying(true);
                } else {
                    beat.setPlaying(true);
                }
                if (metronomeCallbacks != null) {
                    metronomeCallbacks.onMetronomeBeat(currentBeat + 1, isAccentBeat(currentBeat + 1));
                }
                currentBeat++;
                if (currentBeat > beatsPerMeasure - 1) {
                    currentBeat = 0;
                }
            }
            if (currentSixteenthsFrame == 0) {
                if (sixteenths) {
                    sixteenthsBeat.setPlaying(true);
                }
            }

            currentFrame++;
            // getFrameInterval() is re-evaluated on every frame, so a tempo or twoX change
            // shortens or lengthens the beat already in progress.
            if (currentFrame >= getFrameInterval()) {
                currentFrame = 0;
                currentSixteenthsFrame = 0;
            } else {
                currentSixteenthsFrame++;
                // At 120 bpm in quarter notes a subdivision lasts 24000 / 4 = 6000 frames; in
                // eighths it lasts 24000 / 2 = 12000.
                if (currentSixteenthsFrame >= getFrameInterval() / getSixteenthsPerBeat()) {
                    currentSixteenthsFrame = 0;
                }
            }
            // Renders a single frame at offset i * 2, because each stereo frame occupies two
            // shorts.
            mixer.renderAudio(outputBuffer, i * 2, 1);
        }
    }

    private void renderLinkAudio(short[] outputBuffer, int numFrames) {
    }

    @SuppressLint("NewApi")
    private void setAudioTrackVolume(AudioTrack audioTrack, float volume) {
        if (audioTrack != null) {
            // setVolume is used on Lollipop and later; older releases take the same gain for both
            // channels through setStereoVolume.
            if (AndroidRuntimeUtils.hasLollipop()) {
                audioTrack.setVolume(volume);
            } else {
                audioTrack.setStereoVolume(volume, volume);
            }
        }
    }

    /**
     * Both Link setters do nothing until setLinkServiceInterface has supplied an interface.
     */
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
        accentBeat.loadFromAssets(resources, getSoundFilename(soundType, true));
        beat.loadFromAssets(resources, getSoundFilename(soundType, false));
        sixteenthsBeat.loadFromAssets(resources, getSoundFilename(100, false));
    }

    private void writeToAudioTrack(AudioTrack audioTrack, short[] outputBuffer, ByteBuffer audioTrackBuffer) {
        // Rewinding makes each call overwrite from index 0; because the byte buffer has exactly
        // twice the short count, array() then holds only this buffer's data.
        audioTrackBuffer.rewind();
        for(int i = 0; i < outputBuffer.length; i++) {
            // Each sample is stored low byte first (little-endian), the order expected for 16-bit
            // PCM in a byte array.
            audioTrackBuffer.put((byte) (outputBuffer[i] & 0xff));
            audioTrackBuffer.put((byte) ((outputBuffer[i] >> 8) & 0xff));
        }

        // In stream mode this write blocks until the data is queued, which paces the render loop
        // to real playback speed.
        audioTrack.write(audioTrackBuffer.array(), 0, outputBuffer.length * 2);
    }

    /* Public methods */

    @Override
    public boolean decreaseBpm(boolean tenths) {
        // Returns false with nothing changed when the stored bpm is already at the 20 floor.
        if (bpm == 20.0f) return false;

        // With Link active, the step starts from the session tempo rather than the local bpm.
        float currentBpm = isLinkActive() ? getLinkBpm() : bpm;

        // new BigDecimal(float) keeps the float's exact binary value, for example 119.9f becomes
        // 119.90000152..., so setScale is needed to get a clean result. A whole step truncates:
        // 120.5 - 1 = 119.5 becomes 119, and 20.3 - 1 = 19.3 becomes 19, which is then clamped to
        // 20.
        BigDecimal currentDecimal = new BigDecimal(currentBpm);
        BigDecimal minDecimal = new BigDecimal(20.0);
        BigDecimal newDecimal;
        if (tenths) {
            newDecimal = currentDecimal.subtract(new BigDecimal("0.1")).setScale(1, BigDecimal.ROUND_HALF_UP);
        } else {
            newDecimal = currentDecimal.subtract(new BigDecimal("1")).setScale(0, BigDecimal.ROUND_DOWN);
        }
        if (newDecimal.compareTo(minDecimal) < 0) {
            bpm = 20.0f;
        } else {
            bpm = newDecimal.floatValue();
        }

        // Pushes the new local bpm to the Link session; the renderer itself follows linkTempo.
        if (isLinkActive()) {
            setLinkTempo(getBpm());
        }
        return true;
    }

    @Override
    public int getAudioBufferDelay() {
        // Reports 0 while Link is active and otherwise the latency of one full buffer.
        return isLinkActive() ? 0 : getRawAudioBufferDelay();
    }

    @Override
    public int getBeatsPerMeasure() {
        return beatsPerMeasure;
    }

    @Override
    public float getBpm() {
        return bpm;
    }

    @Override
    protected float getDefaultMetronomeVolume() {
        // This is the highest gain AudioTrack accepts.
        return AudioTrack.getMaxVolume();
    }

    @Override
    public float getLinkBpm() {
        // Falls back to the local bpm until a positive Link tempo has arrived.
        return linkTempo <= 0 ? bpm : (float)linkTempo;
    }

    @Override
    public String getMeter() {
        return Integer.toString(beatsPerMeasure) + "/"  + Integer.toString(beatNoteType);
    }

    @Override
    public float getMetronomeVolume() {
        return volume;
    }

    @Override
    public int getSoundType() {
        return soundType;
    }

    @Override
    public boolean increaseBpm(boolean tenths) {
        // Mirrors decreaseBpm with a ceiling of 999: for example, 998.5 + 1 = 999.5 truncates to
        // 999, which is not above the cap and is kept.
        if (bpm == 999.0f) return false;

        float currentBpm = isLinkActive() ? getLinkBpm() : bpm;

        BigDecimal currentDecimal = new BigDecimal(currentBpm);
        BigDecimal maxDecimal = new BigDecimal(999.0);
        BigDecimal newDecimal;
        if (tenths) {
            newDecimal = currentDecimal.add(new BigDecimal("0.1")).setScale(1, BigDecimal.ROUND_HALF_UP);
        } else {
            newDecimal = currentDecimal.add(new BigDecimal("1")).setScale(0, BigDecimal.ROUND_DOWN);
        }
        if (newDecimal.compareTo(maxDecimal) > 0) {
            bpm = 999.0f;
        } else {
            bpm = newDecimal.floatValue();
        }

        if (isLinkActive()) {
            setLinkTempo(getBpm());
        }
        return true;
    }

    @Override
    public boolean isAccentBeat(int beatNumber) {
        boolean accentBeat = false;
        // Half and quarter meters accent only beat 1; eighth meters accent beats 1, 4, 7 and so
        // on, which groups compound time in threes; any other note type logs a warning and reports
        // no accent.
        if(beatNoteType == 2 || beatNoteType == 4) {
            accentBeat = beatNumber == 1;
        } else if (beatNoteType == 8) {
            accentBeat = (beatNumber - 1) % 3 == 0;
        } else {
            Log.w(TAG, "Invalid beat note type: " + beatNoteType);
        }

        return accentBeat;
    }

    @Override
    public boolean isAccentDownbeats() {
        return accentDownbeats;
    }

    @Override
    public boolean isPlaying() {
        // Requires both an initialized track and an active playing state, so it turns false after
        // pause().
        return audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED &&
            audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    @Override
    public boolean isSixteenths() {
        return sixteenths;
    }

    @Override
    public boolean isTwoX() {
        return twoX;
    }

    @Override
    public void onLinkDelayUpdated(int delay) {
        if (this.delay != delay) {
            this.delay = delay;
        }
    }

    @Override
    public void onLinkTempoUpdated(double tempo) {
        if (linkTempo != tempo) {
            linkTempo = tempo;
        }
    }

    @Override
    public void pause() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            synchronized (pausePlayLock) {
                // Returning here leaves pause() entirely, so onPause is not called when an
                // initialized track is already stopped.
                if (!play)  return;
                play = false;
                if(isLinkActive()) {
                    setLinkIsPlaying(false);
                }
                // Pausing and then flushing drops the queued samples, so the next play() starts on
                // a fresh beat rather than finishing the old buffer.
                audioTrack.pause();
                audioTrack.flush();
            }
        }
        // This callback also fires when there is no usable track.
        metronomeCallbacks.onPause();
    }

    @Override
    public void play() {
        Thread playThread = new Thread( new Runnable() {
            @Override
            public void run() {
                // The local copy keeps the loop on one track object even if stop() sets the field
                // to null.
                final AudioTrack track = audioTrack;
                if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
                    synchronized(pausePlayLock) {
                        // The check under the lock keeps a second play() from starting a second
                        // render loop.
                        if (!play && !isPlaying()) {
                            play = true;

                            setLinkIsPlaying(true);
                            if(isLinkActive()) {
                                setLinkIsPlaying(true);
                            } else {
                                accentBeat.setMuted(false);
                                beat.setMuted(false);
                                sixteenthsBeat.setMuted(false);
                                // Zeroed counters make the very first rendered frame trigger beat
                                // 1.
                                currentFrame = 0;
                                currentSixteenthsFrame = 0;
                                currentBeat = 0;
                            }
                            track.play();
                        } else {
                            return;
                        }
                    }
                    // At least one buffer is written, and the loop ends at the first check after
                    // pause() clears play.
                    do {
                        if(isLinkActive()) {
                            renderLinkAudio(outputBuffer, outputBuffer.length / 2);
                        } else {
                            renderAudio(outputBuffer, outputBuffer.length / 2);
                        }
                        writeToAudioTrack(track, outputBuffer, audioTrackBuffer);
                    } while (play);
                } else {
                    // stop() copes with a null track, releases any uninitialized one, and then the
                    // error event tells the UI on the main thread.
                    stop();
                    postEvent(new StartMetronomeErrorEvent());
                }
                // This runs after the loop ends or after a failed start, but not after the early
                // return above.
                if (metronomeStateChangeInterface != null) {
                    metronomeStateChangeInterface.onMetronomeProcessingLoopCompleted();
                }
            }
        });
        playThread.start();
        // onPlay is reported at once on the calling thread, before the background thread has
        // checked the track.
        metronomeCallbacks.onPlay();
    }

    @Override
    public void restartMetronome() {
        if (!isLinkActive()) {
            // A one-shot callback that clears itself and calls play() once the current render loop
            // exits after pause(), restarting from beat 1 with the counters reset.
            metronomeStateChangeInterface =  new MetronomeStateChangeInterface() {
                @Override
                public void onMetronomeProcessingLoopCompleted() {
                    metronomeStateChangeInterface = null;
                    play();
                }
            };
            pause();
        }
    }

    @Override
    public boolean setAccentDownbeats(boolean accentDownbeats) {
        boolean changed = false;
        if (this.accentDownbeats != accentDownbeats) {
            this.accentDownbeats = accentDownbeats;
            changed = true;
        }
        if (changed) {
            setAccentDownbeatsPreference(preferences, accentDownbeats);
        }
        return changed;
    }

    @Override
    public boolean setBpm(float bpm) {
        // A value of 0 is treated as the default of 120.
        if (bpm == 0) {
            bpm = 120.0f;
        }
        boolean changed = false;
        // Values outside 20..999 are ignored, and the method returns false.
        if (this.bpm != bpm && (bpm >= 20.0f && bpm <= 999.0f)) {
            this.bpm = bpm;
            changed = true;
        }
        if (changed) {
            if (isLinkActive()) {
                setLinkTempo(getBpm());
            }
        }
        return changed;
    }

    @Override
    public void setLinkServiceInterface(LinkServiceInterface linkServiceInterface) {
        this.linkServiceInterface = linkServiceInterface;
    }

    @Override
    public boolean setMeter(String meter) {
        boolean changed = false;
        int beatsNumber = 4;
        int beatsNoteType = 4;
        // Anything unparsable falls back to 4/4; for example "7/8" sets 7 beats of eighths, while
        // "abc" gives 4/4.
        if (meter != null && meter.contains("/")) {
            String[] parts = meter.split("/");
            if (parts.length == 2) {
                try {
                    // Both parts must parse before either is used
                    int parsedBeatsNumber = Integer.valueOf(parts[0]);
                    beatsNoteType = Integer.valueOf(parts[1]);
                    beatsNumber = parsedBeatsNumber;
                } catch (NumberFormatException e) {}

            }
        }
        // Reports a change if either the beat count or the note type differs.
        if (beatsNumber != this.beatsPerMeasure) {
            changed = true;
            this.beatsPerMeasure = beatsNumber;
        }
        if (beatsNoteType != this.beatNoteType) {
            changed = true;
            this.beatNoteType = beatsNoteType;
        }
        return changed;
    }

    @Override
    public boolean setMetronomeVolume(float volume) {
        boolean changed = false;
        if (this.volume != volume) {
            this.volume = volume;
            changed = true;
        }
        if (changed) {
            setVolumePreference(preferences, volume);
            // Applied to the live track as well, so the change is heard immediately.
            setAudioTrackVolume(audioTrack, volume);
        }
        return changed;
    }

    @Override
    public boolean setSixteenths(boolean sixteenths) {
        boolean changed = false;
        if (this.sixteenths != sixteenths) {
            this.sixteenths = sixteenths;
            changed = true;
        }
        if (changed) {
            setSixteenthsPreference(preferences, sixteenths);
        }
        return changed;
    }

    @Override
    public boolean setSoundType(int soundType) {
        boolean changed = false;
        if (this.soundType != soundType) {
            this.soundType = soundType;
            changed = true;
        }
        if (changed) {
            setSoundTypePreference(preferences, soundType);
            // Reloads the samples on a background thread, which reads the type back from
            // preferences.
            initialize();
        }
        return changed;
    }

    @Override
    public boolean setTwoX(boolean twoX) {
        boolean changed = false;
        if (this.twoX != twoX) {
            this.twoX = twoX;
            changed = true;
        }
        if (changed) {
            // Like sixteenths and accentDownbeats, this is read on every rendered frame, so it
            // applies while playing.
            setTwoXPreference(preferences, twoX);
        }
        return changed;
    }

    @Override
    public void stop() {
        // pause() first clears play so the render loop stops before the track is released.
        pause();
        if (audioTrack != null) {
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.stop();
            }
            audioTrack.release();
            // With the field null, a later play() reports StartMetronomeErrorEvent unless
            // initialize() has run again and created a new track.
            audioTrack = null;
        }
        metronomeCallbacks.onStop();
    }
}
