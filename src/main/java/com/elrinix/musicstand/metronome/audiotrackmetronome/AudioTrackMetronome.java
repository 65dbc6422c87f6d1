/*
 * Plays metronome clicks through Android AudioTrack in two modes, chosen on every loop pass by
 * whether a Link session is active. In normal mode, the thread started by play() writes one
 * beat-long PCM packet per beat to a streaming track. writeBeat rebuilds each packet from WAV
 * sample data only after setRemixRequired flags it, which tempo, twoX, sixteenths and sound
 * changes do. In Link mode the same loop polls the Link phase and retriggers one of twenty-four
 * static tracks each time the latency-shifted phase crosses a beat. initialize() builds all tracks
 * on a background thread under initializationLock and initializationSemaphore; stop() and the Link
 * loop take that same semaphore. Settings are persisted to default SharedPreferences as they
 * change.
 */
package com.elrinix.musicstand.metronome.audiotrackmetronome;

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

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.metronome.BaseMetronome;
import com.elrinix.musicstand.metronome.MetronomeCallbacks;
import com.elrinix.musicstand.metronome.events.StartMetronomeErrorEvent;
import com.elrinix.musicstand.metronome.link.LinkServiceInterface;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class AudioTrackMetronome extends BaseMetronome {

    /**
     * These locks are static, so every AudioTrackMetronome instance contends on the same three
     * monitors.
     */
    private static final Object initializationLock = new Object();
    private static final Object pausePlayLock = new Object();
    private static final Object remixLock = new Object();

    /**
     * Passed to getResourceId as a pseudo sound type to select the sixteenths sample; it lies
     * outside the explicit 0 to 6 cases.
     */
    private static final int SIXTEENTHS_TYPE = 100;
    /**
     * Every track and every byte-length calculation below assumes this frame rate.
     */
    private static final int SAMPLE_RATE = 44100;
    // 16-bit stereo PCM
    private static final int BYTES_PER_FRAME = 4;

    /**
     * The setters and increase/decrease methods keep this between 20 and 999.
     */
    private float bpm;
    private int beatsPerMeasure;
    /**
     * The meter's denominator; isAccentBeat handles only 2, 4 and 8.
     */
    private int beatNoteType;
    /**
     * When set, calculateBeatLength uses 30 instead of 60 seconds per minute, so each beat packet
     * is half as long.
     */
    private boolean twoX;
    private float volume;

    private Resources resources;
    private SharedPreferences preferences;

    /**
     * Volatile because pause() clears it on the caller's thread while the play loop thread reads
     * it to decide when to exit.
     */
    private volatile boolean play;
    private int soundType;
    private boolean sixteenths;
    /**
     * The main streaming track is sized to twice this value, and getRawAudioBufferDelay derives
     * its latency from it.
     */
    private int minimumBufferSize;
    private boolean accentDownbeats;
    /**
     * Bytes written to the streaming track per beat; always a whole number of 4-byte frames.
     */
    private int beatLength;
    /**
     * Manual Link delay in milliseconds, added to the buffer latency in getLinkDelayCompensation.
     */
    private int delay;

    /**
     * Beat packets are mixed into these two buffers and reused unchanged until a remix flag is
     * set; one holds accented beats, the other normal beats.
     */
    private ByteBuffer accentedBeatByteBuffer;
    private ByteBuffer beatByteBuffer;
    /**
     * Read as mono 16-bit samples, two bytes each, and loaded only once.
     */
    private byte[] sixteenthsSampleData;
    /**
     * Each SampleInfo remembers which sound type its bytes came from, so setupSoundData reloads
     * only after the type changes.
     */
    private SampleInfo accentBeatSampleInfo;
    private SampleInfo beatSampleInfo;
    /**
     * Last tempo reported by Link; zero or below means none yet, and getLinkBpm then falls back to
     * bpm.
     */
    private double linkTempo;

    /**
     * Set together by setRemixRequired and consumed one at a time by writeBeat under remixLock.
     */
    private boolean remixAccentBeat;
    private boolean remixBeat;

    private LinkServiceInterface linkServiceInterface;
    private LinkSettingsHelper linkSettingsHelper;
    private MetronomeCallbacks metronomeCallbacks;
    private MetronomeStateChangeInterface metronomeStateChangeInterface;

    private AudioTrack audioTrack;

    private String TAG = AudioTrackMetronome.class.getSimpleName();
    /**
     * Link playback uses one static track per beat position, indexed by beat number minus one.
     * Each beat retriggers only its own track, so the previous beat's sound is not cut off when
     * the next beat starts.
     */
    private AudioTrack[] linkBeatAudioTracks = new AudioTrack[12];
    private AudioTrack[] linkAccentBeatAudioTracks = new AudioTrack[12];
    /**
     * A single permit that serializes initialize(), stop() and the Link loop's retriggering
     * whenever they touch the link track arrays.
     */
    private Semaphore initializationSemaphore = new Semaphore(1);

    /**
     * The tracks are built on a background thread by initialize(), so they may not exist yet when
     * this returns. A play() that runs before then finds no main track and takes its error path.
     */
    public AudioTrackMetronome(MetronomeCallbacks metronomeCallbacks, Context context) {
        this.resources = context.getResources();
        this.metronomeCallbacks = metronomeCallbacks;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        linkSettingsHelper = new LinkSettingsHelper(context);
        bpm = 120f;
        setMeter("4/4");
        soundType = getSoundTypePreference(preferences);
        sixteenths = getSixteenthsPreference(preferences);
        twoX = getTwoXPreference(preferences);
        accentDownbeats = getAccentDownbeatsPreference(preferences);
        volume = getVolumePreference(preferences);
        // Must be set before initialize(), which sizes the main track from it.
        minimumBufferSize = getMinBufferSize();
        delay = linkSettingsHelper.getLinkDelaySetting();
        initialize();
    }

    /**
     * soundType starts at -1 so the first setupSoundData comparison differs from every sound type
     * 0 to 6 and loads data.
     */
    private static class SampleInfo {

        public int soundType;
        public byte[] sampleData;

        public SampleInfo() {
            this.soundType = -1;
        }

        @Override
        public String toString() {
            return "SampleInfo{" +
                    "soundType=" + soundType +
                    ", sampleData=" + Arrays.toString(sampleData) +
                    '}';
        }
    }

    /**
     * Returns false only when bpm is already exactly 20. In Link mode it steps from the Link tempo
     * rather than the local one, then pushes the result back to Link.
     */
    @Override
    public boolean decreaseBpm(boolean fine) {
        if (bpm == 20f) {
            return false;
        }
        float bpmSource = isLinkActive() ? getLinkBpm() : bpm;
        // new BigDecimal(float) keeps the float's exact binary value, so setScale strips the
        // noise. Fine example: 120.1f is 120.0999…; minus 0.1 is 120.0000… before rounding and
        // 119.9999… after it, which HALF_UP at one place turns into 120.0. Coarse example: 120.5 −
        // 1 = 119.5, which ROUND_DOWN makes 119.
        BigDecimal newBpm = new BigDecimal(bpmSource);
        BigDecimal min = new BigDecimal(20.0f);
        BigDecimal difference;
        int scale;
        int scaleDirection;
        if (fine) {
            difference = new BigDecimal("0.1");
            scale = 1;
            scaleDirection = BigDecimal.ROUND_HALF_UP;
        } else {
            difference = new BigDecimal("1");
            scale = 0;
            scaleDirection = BigDecimal.ROUND_DOWN;
        }
        newBpm = newBpm.subtract(difference).setScale(scale, scaleDirection);
        // Results below the floor clamp to 20 rather than being rejected.
        if (newBpm.compareTo(min) < 0) {
            bpm = 20f;
        } else {
            bpm = newBpm.floatValue();
        }
        // Runs on the caller's thread and only flags the packets; writeBeat rebuilds them at the
        // next beat.
        initializeTempoChange();
        if (isLinkActive()) {
            setLinkTempo(getBpm());
        }
        return true;
    }

    /**
     * Link mode reports no delay because its loop already shifts the phase ahead by
     * getLinkDelayCompensation.
     */
    @Override
    public int getAudioBufferDelay() {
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
        return AudioTrack.getMaxVolume();
    }

    @Override
    public float getLinkBpm() {
        // Falls back to the local tempo until Link has reported one.
        return linkTempo <= 0 ? bpm : (float) linkTempo;
    }

    @Override
    public String getMeter() {
        return Integer.toString(beatsPerMeasure)
                + "/"
                + Integer.toString(beatNoteType);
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
    public boolean increaseBpm(boolean fine) {
        if (bpm == 999f) {
            return false;
        }
        float bpmSource = isLinkActive() ? getLinkBpm() : bpm;
        BigDecimal newBpm = new BigDecimal(bpmSource);
        BigDecimal max = new BigDecimal(999.0f);
        BigDecimal difference;
        int scale;
        int scaleDirection;
        if (fine) {
            difference = new BigDecimal("0.1");
            scale = 1;
            scaleDirection = BigDecimal.ROUND_HALF_UP;
        } else {
            difference = new BigDecimal("1");
            scale = 0;
            scaleDirection = BigDecimal.ROUND_DOWN;
        }
        newBpm = newBpm.add(difference).setScale(scale, scaleDirection);
        if (newBpm.compareTo(max) > 0) {
            bpm = 999f;
        } else {
            bpm = newBpm.floatValue();
        }
        initializeTempoChange();
        if (isLinkActive()) {
            setLinkTempo(getBpm());
        }
        return true;
    }

    private void setLinkTempo(double bpm) {
        if (linkServiceInterface != null) {
            linkServiceInterface.setTempo(bpm);
        }
    }

    private double getLinkPhase(int beatsPerMeasure) {
        if (linkServiceInterface != null) {
            return linkServiceInterface.getPhase(beatsPerMeasure);
        }
        return 0.0;
    }

    /**
     * In 2 or 4 meters only beat 1 is accented. In 8 meters every third beat is accented as a
     * compound grouping, so 6/8 accents beats 1 and 4. Any other denominator logs a warning and
     * accents nothing.
     */
    @Override
    public boolean isAccentBeat(int beatInMeasure) {
        boolean accentBeat;
        switch (beatNoteType) {
            case 2:
            case 4:
                accentBeat = beatInMeasure == 1;
                break;
            case 8:
                accentBeat = (beatInMeasure - 1) % 3 == 0;
                break;
            default:
                Log.w(TAG, "Invalid beat note type: " + beatNoteType);
                return false;
        }
        return accentBeat;
    }

    @Override
    public boolean isAccentDownbeats() {
        return accentDownbeats;
    }

    /**
     * Checks only the main streaming track, even in Link mode, where the static link tracks do the
     * sounding.
     */
    @Override
    public boolean isPlaying() {
        return audioTrack != null &&
                audioTrack.getState() == AudioTrack.STATE_INITIALIZED &&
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
    public void onLinkDelayUpdated(int linkDelaySetting) {
        if (delay != linkDelaySetting) {
            delay = linkDelaySetting;
        }
    }

    @Override
    public void onLinkTempoUpdated(double linkTempo) {
        if (this.linkTempo != linkTempo) {
            this.linkTempo = linkTempo;
        }
    }

    /**
     * Clearing play under pausePlayLock ends the loop after its current pass. Pausing and flushing
     * the track drops audio that was already queued. The onPause callback fires even if nothing
     * was playing.
     */
    @Override
    public void pause() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            synchronized (pausePlayLock) {
                if (play) {
                    play = false;
                    if (isLinkActive()) {
                        setLinkIsPlaying(false);
                    }
                    audioTrack.pause();
                    audioTrack.flush();
                }
            }
        }
        metronomeCallbacks.onPause();
    }

    /**
     * Returns at once and fires onPlay before the worker thread has started anything; the audio
     * loop runs entirely on that thread.
     */
    @Override
    public void play() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    synchronized (pausePlayLock) {
                        // The check under pausePlayLock stops a second call from starting a second
                        // loop on the same track.
                        if (play || isPlaying()) {
                            return;
                        } else {
                            play = true;
                            if (isLinkActive()) {
                                setLinkIsPlaying(true);
                            }
                            audioTrack.play();
                        }
                    }

                    // Counts from 1 up to beatsPerMeasure in normal mode.
                    int currentBeat = 1;

                    double previousBeatPosition = 0.0;
                    double previousCompensatedBeatPosition = 0.0;

                    // Seeding both positions with the current phase means the first Link beat
                    // sounds at the next integer crossing rather than at once.
                    if (isLinkActive()) {
                        previousBeatPosition = getLinkPhase(beatsPerMeasure);
                        previousCompensatedBeatPosition = getLinkPhase(beatsPerMeasure) + getLinkDelayCompensation(getLinkBpm());
                    }

                    // In Link mode nothing in a pass blocks, so the loop polls the phase
                    // continuously. In normal mode the blocking streaming write in writeBeat paces
                    // each pass to one beat.
                    do {
                        if(isLinkActive()) {
                            double beatPosition = getLinkPhase(beatsPerMeasure);
                            // A change in the integer part of the phase marks a beat boundary; for
                            // example, going from 2.98 to 3.01 reports beat 4. The callback uses
                            // the uncompensated phase so the visual beat follows the Link timeline
                            // while the sound is shifted ahead.
                            if (((int) beatPosition) != ((int) previousBeatPosition)) {
                                previousBeatPosition = beatPosition;
                                int linkBeat = (int) (beatPosition + 1);
                                if (metronomeCallbacks != null) {
                                    metronomeCallbacks.onMetronomeBeat(linkBeat, isAccentBeat(linkBeat));
                                }
                            }
                            // Beat position shifted ahead to compensate for output latency
                            double compensatedBeatPosition = beatPosition + getLinkDelayCompensation(getLinkBpm());
                            // Wraps into the measure: in 4/4, a phase of 3.9 plus 0.2 beats of
                            // compensation becomes 0.1, which is beat 1.
                            if (compensatedBeatPosition > beatsPerMeasure) {
                                compensatedBeatPosition -= beatsPerMeasure;
                            }
                            // With 0.2 beats of compensation this triggers at phase 2.8, so beat
                            // 4's sound starts early enough to leave the speaker on time.
                            if (((int) compensatedBeatPosition) != ((int) previousCompensatedBeatPosition)) {
                                previousCompensatedBeatPosition = compensatedBeatPosition;
                                int compensatedBeat = (int) (compensatedBeatPosition + 1);
                                try {
                                    // Holding the permit keeps initialize() and stop() from
                                    // releasing a track in the middle of a retrigger.
                                    initializationSemaphore.acquire();
                                    if (isAccentBeat(compensatedBeat) && isAccentDownbeats()) {
                                        AudioTrack audioTrack = linkAccentBeatAudioTracks[compensatedBeat - 1];
                                        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                                            // Pausing, flushing and reloading the static data
                                            // rewinds the track, so play() starts the sample from
                                            // the beginning even if it is still sounding.
                                            audioTrack.pause();
                                            audioTrack.flush();
                                            audioTrack.reloadStaticData();
                                            audioTrack.play();
                                        }
                                    } else {
                                        AudioTrack audioTrack = linkBeatAudioTracks[compensatedBeat - 1];
                                        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                                            audioTrack.pause();
                                            audioTrack.flush();
                                            audioTrack.reloadStaticData();
                                            audioTrack.play();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.d(TAG, "Error encountered while playing audio track: " + ex.getMessage());
                                } finally {
                                    initializationSemaphore.release();
                                }
                            }
                        } else { // Non-Link Mode
                            // The callback fires before the write, so it leads the audible beat by
                            // however much audio is already queued.
                            if (metronomeCallbacks != null) {
                                metronomeCallbacks.onMetronomeBeat(currentBeat, isAccentBeat(currentBeat));
                            }
                            // Accented beats use their own packet buffer, so toggling accents
                            // needs no remix.
                            if (isAccentBeat(currentBeat) && isAccentDownbeats()) {
                                writeBeat(audioTrack, accentBeatSampleInfo.sampleData, true, beatLength);
                            } else {
                                writeBeat(audioTrack, beatSampleInfo.sampleData, false, beatLength);
                            }
                            currentBeat++;
                            if (currentBeat > beatsPerMeasure) {
                                currentBeat = 1;
                            }
                        }
                    } while (play);
                } else {
                    // Reached when the main track is missing or failed to initialize, for example
                    // before initialize() finishes or after stop() has released it.
                    stop();
                    postEvent(new StartMetronomeErrorEvent());
                }
                // Runs after the loop exits; restartMetronome relies on this hook.
                if (metronomeStateChangeInterface != null) {
                    metronomeStateChangeInterface.onMetronomeProcessingLoopCompleted();
                }

            }
        }).start();
        metronomeCallbacks.onPlay();
    }

    /**
     * Applies only in normal mode. It installs a one-shot hook that clears itself and calls play()
     * once the current loop thread finishes, then pauses to end that loop. The new loop then plays
     * at the new tempo from beat 1.
     */
    @Override
    public void restartMetronome() {
        if (!isLinkActive()) {
            metronomeStateChangeInterface = new MetronomeStateChangeInterface() {
                @Override
                public void onMetronomeProcessingLoopCompleted() {
                    metronomeStateChangeInterface = null;
                    play();
                }
            };
            pause();
            return;
        }
    }

    /**
     * Persists only on a real change. The loop picks the new value up at the next beat.
     */
    @Override
    public boolean setAccentDownbeats(boolean accentDownbeats) {
        boolean changed = this.accentDownbeats != accentDownbeats;

        if (changed) {
            this.accentDownbeats = accentDownbeats;
        }
        if (changed) {
            setAccentDownbeatsPreference(preferences, accentDownbeats);
        }
        return changed;
    }

    /**
     * Zero is treated as 120. A value that is unchanged or outside 20 to 999 returns false and
     * changes nothing; for example, setBpm(0) while bpm is 120 returns false.
     */
    @Override
    public boolean setBpm(float bpm) {
        if (bpm == 0f) {
            bpm = 120f;
        }
        boolean changed = this.bpm != bpm && bpm >= 20 && bpm <= 999;
        if (changed) {
            this.bpm = bpm;
        }
        if (changed) {
            initializeTempoChange();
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

    /**
     * "7/8" parses to 7 beats of eighth notes. beats is committed only after both numbers parse,
     * so any malformed or null meter yields 4/4. That fallback is then applied and can return
     * true. Beat length does not depend on the meter, so no remix is flagged.
     */
    @Override
    public boolean setMeter(String meter) {
        boolean changed = false;
        int parsedBeatsPerMeasure = 4;
        int parsedBeatNoteType = 4;
        if (meter != null && meter.contains("/")) {
            String[] tokens = meter.split("/");
            if (tokens.length == 2) {
                try {
                    int beats = Integer.valueOf(tokens[0]);
                    parsedBeatNoteType = Integer.valueOf(tokens[1]);
                    parsedBeatsPerMeasure = beats;
                } catch (NumberFormatException ex) {
                    /* Falls back to 4/4 */
                }
            }
        }
        if (parsedBeatsPerMeasure != beatsPerMeasure) {
            beatsPerMeasure = parsedBeatsPerMeasure;
            changed = true;
        }
        if (parsedBeatNoteType != beatNoteType) {
            beatNoteType = parsedBeatNoteType;
            changed = true;
        }
        return changed;
    }

    /**
     * Applies the new level to the main track and to every link track; empty slots are skipped
     * inside setAudioTrackVolume.
     */
    @Override
    public boolean setMetronomeVolume(float metronomeVolume) {
        boolean changed = volume != metronomeVolume;
        if (changed) {
            volume = metronomeVolume;
        }
        if (changed) {
            setVolumePreference(preferences, volume);
            setAudioTrackVolume(audioTrack, volume);
            for (AudioTrack audioTrack : linkBeatAudioTracks) {
                setAudioTrackVolume(audioTrack, volume);
            }
            for (AudioTrack audioTrack : linkAccentBeatAudioTracks) {
                setAudioTrackVolume(audioTrack, volume);
            }
        }
        return changed;
    }

    /**
     * The sixteenths layer changes the packet contents, so both buffers must be remixed.
     */
    @Override
    public boolean setSixteenths(boolean sixteenths) {
        boolean changed = (this.sixteenths != sixteenths);
        if (changed) {
            this.sixteenths = sixteenths;
        }
        if (changed) {
            setSixteenthsPreference(preferences, sixteenths);
            setRemixRequired();
        }

        return changed;
    }

    /**
     * initialize() rereads the sound type from preferences. The preference must therefore be
     * written first, or the old type would be reloaded.
     */
    @Override
    public boolean setSoundType(int soundType) {
        boolean changed = this.soundType != soundType;
        if (changed) {
            this.soundType = soundType;
        }
        if (changed) {
            setSoundTypePreference(preferences, soundType);
            initialize();
        }
        return changed;
    }

    /**
     * twoX halves or doubles the beat length, so the packets must be resized.
     */
    @Override
    public boolean setTwoX(boolean twoX) {
        boolean changed = (this.twoX != twoX);
        if (changed) {
            this.twoX = twoX;
        }
        if (changed) {
            setTwoXPreference(preferences, twoX);
            initializeTempoChange();
        }
        return changed;
    }

    /**
     * Releases every track. After this play() fails until initialize() recreates the main track;
     * in this class that happens from the constructor and setSoundType.
     */
    @Override
    public void stop() {
        pause();
        if (audioTrack != null) {
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
        // Acquired uninterruptibly so a thread interrupt cannot skip releasing the link tracks.
        initializationSemaphore.acquireUninterruptibly();
        try {
            releaseLinkAudioTracks(linkBeatAudioTracks);
            releaseLinkAudioTracks(linkAccentBeatAudioTracks);
        } finally {
            initializationSemaphore.release();
        }
        metronomeCallbacks.onStop();
    }

    private void releaseLinkAudioTracks(AudioTrack[] audioTracks) {
        for (int i = 0; i < audioTracks.length; i++) {
            if (audioTracks[i] != null) {
                audioTracks[i].release();
                audioTracks[i] = null;
            }
        }
    }

    /**
     * 3000 ms × 44100 / 1000 = 132300 frames, times 4 is 529200 bytes. That exactly equals
     * calculateBeatLength(20), the longest packet.
     */
    private int calculateBeatBufferSize() {
        // Large enough for one beat at the slowest tempo (20 bpm = 3 seconds)
        final int beatSizeMs = 3000;
        final int bufferSamples = SAMPLE_RATE * beatSizeMs / 1000;
        return BYTES_PER_FRAME * bufferSamples;
    }

    /**
     * The cast truncates frames before multiplying, so the result is always whole frames. At 120
     * bpm: 0.5 s × 44100 = 22050 frames, or 88200 bytes; with twoX it is 44100 bytes.
     */
    private int calculateBeatLength(double bpm) {
        double beatSeconds = (twoX ? 30 : 60) / bpm;
        double samplesPerBeat = beatSeconds * SAMPLE_RATE;
        int beatPacketLength = (int) samplesPerBeat * BYTES_PER_FRAME;
        return beatPacketLength;
    }

    /**
     * Drops a fixed 44-byte header, the size of a canonical WAV header, and returns the remaining
     * PCM bytes. Reading stops when read returns 0 or −1.
     */
    private byte[] convertStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int i = 0;
        is.skip(44); // skip the WAV header
        while ((i = is.read(buff, 0, buff.length)) > 0) {
            baos.write(buff, 0, i);
        }
        return baos.toByteArray();
    }

    /**
     * Returns the delay in beats: half the buffer latency plus the manual delay. Example: a
     * minimum buffer of 7056 bytes gives 80 ms raw, so 40 ms; add 20 ms manual for 60 ms. At 120
     * bpm a beat lasts 500 ms, so the result is 0.12 beats. A negative total yields 0.
     */
    private float getLinkDelayCompensation(float linkBpm) {
        float delayMs = getRawAudioBufferDelay() / 2.0f + getManualDelayMs();
        if (delayMs < 0) {
            return 0;
        }
        float linkBeatPeriodMs = 60000f / linkBpm;
        return delayMs / linkBeatPeriodMs;
    }

    private int getManualDelayMs() {
        return delay;
    }

    private int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Example: 7056 × 2 / 4 = 3528 frames; divided by 44100 that is 0.08 s, so 80 ms.
     */
    private int getRawAudioBufferDelay() {
        // The main audio track is created with twice the minimum buffer size
        return (int) (((((minimumBufferSize * 2) / (float) BYTES_PER_FRAME) / SAMPLE_RATE)) * 1000);
    }

    /**
     * Types 1 to 6 each map to an accent/normal pair. Type 0 and any unlisted value fall back to
     * bell and click. SIXTEENTHS_TYPE ignores the accent flag.
     */
    private int getResourceId(int soundType, boolean accentBeat) {
        switch (soundType) {
            case 1:
                return accentBeat ? R.raw.block_hi : R.raw.block_low;
            case 2:
                return accentBeat ? R.raw.hh_open : R.raw.hh_closed;
            case 3:
                return accentBeat ? R.raw.kick : R.raw.snare_soft;
            case 4:
                return accentBeat ? R.raw.shaker_loud : R.raw.shaker_soft;
            case 5:
                return accentBeat ? R.raw.snare_loud : R.raw.snare_soft;
            case 6:
                return accentBeat ? R.raw.stick_loud : R.raw.stick_soft;
            case SIXTEENTHS_TYPE:
                return R.raw.shaker_16ths;
            case 0:
            default:
                return accentBeat ? R.raw.bell : R.raw.click;
        }
    }

    /**
     * Returns null if reading fails; the first allocation is always replaced by the converted
     * array.
     */
    private byte[] getSampleData(int soundType, boolean isAccentBeat) {
        byte[] sampleData = null;
        InputStream inputStream = resources.openRawResource(getResourceId(soundType, isAccentBeat));
        try {
            sampleData = new byte[inputStream.available()];
            sampleData = convertStreamToByteArray(inputStream);
        } catch (IOException e) {

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return sampleData;
    }

    /**
     * Starts a thread, so callers get no completion signal. Under initializationLock it creates
     * the streaming track only if none exists, then reloads the samples, recomputes the beat
     * length and flags a remix. Under the semaphore it then rebuilds all twenty-four link tracks
     * from the current samples.
     */
    private void initialize() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (AudioTrackMetronome.initializationLock) {
                    if (audioTrack == null) {
                        try {
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 2 * minimumBufferSize, AudioTrack.MODE_STREAM);
                            setAudioTrackVolume(audioTrack, volume);
                        } catch (Exception ex) {
                            Log.e(TAG, "Error setting up metronome audio track: " + ex.getMessage());
                        }

                    }
                    // Rereads the persisted type so the loaded samples match what setSoundType
                    // just stored.
                    soundType = getSoundTypePreference(preferences);
                    setupSoundData();
                    recalculateBeatLength();
                    setRemixRequired();
                    try {
                        initializationSemaphore.acquire();
                        try {
                            // Trims to whole 4-byte frames for the static track; for example,
                            // 10003 bytes becomes 10000.
                            int length = beatSampleInfo.sampleData.length;
                            while (length % BYTES_PER_FRAME != 0) {
                                --length;
                            }
                            // Each old track is released before it is replaced, which frees its
                            // native resources.
                            for (int i = 0; i < linkBeatAudioTracks.length; i++) {
                                if (linkBeatAudioTracks[i] != null) {
                                    linkBeatAudioTracks[i].release();
                                    linkBeatAudioTracks[i] = null;
                                }
                                AudioTrack audioTrack = new AudioTrack(
                                        AudioManager.STREAM_MUSIC,
                                        SAMPLE_RATE,
                                        AudioFormat.CHANNEL_OUT_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        length,
                                        AudioTrack.MODE_STATIC);
                                audioTrack.write(beatSampleInfo.sampleData, 0, length);
                                linkBeatAudioTracks[i] = audioTrack;
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "Error setting up metronome link audio track: " + ex.getMessage());
                        }
                        try {
                            int length = accentBeatSampleInfo.sampleData.length;
                            while (length % BYTES_PER_FRAME != 0) {
                                --length;
                            }
                            // Same construction for accented beats. A failure here is caught
                            // separately, so it does not undo the normal-beat tracks.
                            for (int i = 0; i < linkAccentBeatAudioTracks.length; i++) {
                                if (linkAccentBeatAudioTracks[i] != null) {
                                    linkAccentBeatAudioTracks[i].release();
                                    linkAccentBeatAudioTracks[i] = null;
                                }
                                AudioTrack audioTrack = new AudioTrack(
                                        AudioManager.STREAM_MUSIC,
                                        SAMPLE_RATE,
                                        AudioFormat.CHANNEL_OUT_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        length,
                                        AudioTrack.MODE_STATIC);
                                audioTrack.write(accentBeatSampleInfo.sampleData, 0, length);
                                linkAccentBeatAudioTracks[i] = audioTrack;
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "Error setting up metronome link audio track: " + ex.getMessage());
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error during initialization: " + ex.getMessage());
                    } finally {
                        initializationSemaphore.release();
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Runs synchronously on the caller's thread; the lock keeps it from interleaving with
     * initialize().
     */
    private void initializeTempoChange() {
        synchronized (AudioTrackMetronome.initializationLock) {
            recalculateBeatLength();
            setRemixRequired();
        }
    }

    private boolean isLinkActive() {
        return linkServiceInterface != null && linkServiceInterface.isLinkActive();
    }

    /**
     * Shifts both signed samples to the range 0 to 65535, with 32768 meaning silence. If either is
     * negative, the shifted values are multiplied and divided by 32768; this int product stays
     * under 2^31 because one factor is below 32768. Otherwise it computes 2(a+b) − ab/32768 −
     * 65536, using long because the product can exceed int. Example: 16384 mixed with 16384 gives
     * 24576 instead of overflowing. Two 32767 samples reach 65536, which is then clamped to 65535,
     * or 32767 after shifting back.
     */
    private short mixSamples(short sample1, short sample2) {
        int scale1 = sample1 + Short.MAX_VALUE + 1;
        int scale2 = sample2 + Short.MAX_VALUE + 1;
        int mixedScale;
        if (scale1 < Short.MAX_VALUE + 1 || scale2 < Short.MAX_VALUE + 1) {
            mixedScale = scale1 * scale2 / (Short.MAX_VALUE + 1);
        } else {
            mixedScale = 2 * (scale1 + scale2) - (int) (((long) scale1 * scale2) / (Short.MAX_VALUE + 1)) - (2 * (Short.MAX_VALUE + 1));
        }

        if (mixedScale == 2 * (Short.MAX_VALUE + 1)) {
            mixedScale -= 1;
        }
        mixedScale = mixedScale - (Short.MAX_VALUE + 1);
        return (short) mixedScale;
    }

    /**
     * Posts onto the main looper so bus subscribers receive the event on the main thread rather
     * than the play loop thread.
     */
    private void postEvent(final Object event) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }

    private void recalculateBeatLength() {
        beatLength = calculateBeatLength(bpm);
    }

    /**
     * Uses setVolume on Lollipop and later, and setStereoVolume before that. A null track is
     * skipped, so arrays with empty slots are fine.
     */
    @SuppressLint("NewApi")
    private void setAudioTrackVolume(AudioTrack audioTrack, float volume) {
        if (audioTrack != null) {
            if (AndroidRuntimeUtils.hasLollipop()) {
                audioTrack.setVolume(volume);
            } else {
                audioTrack.setStereoVolume(volume, volume);
            }
        }

    }

    private void setLinkIsPlaying(boolean isPlaying) {
        if (linkServiceInterface != null) {
            linkServiceInterface.setIsPlaying(isPlaying);
        }
    }

    /**
     * Flags both buffers; each is rebuilt the next time writeBeat writes that kind of beat.
     */
    private void setRemixRequired() {
        synchronized (AudioTrackMetronome.remixLock) {
            remixBeat = true;
            remixAccentBeat = true;
        }
    }

    /**
     * Allocates the buffers and the sixteenths sample only once. Accent and normal samples are
     * reloaded only when soundType differs from the type they were loaded for.
     */
    private void setupSoundData() {

        if (accentedBeatByteBuffer == null) {
            accentedBeatByteBuffer = ByteBuffer.allocate(calculateBeatBufferSize());
        }
        if (beatByteBuffer == null) {
            beatByteBuffer = ByteBuffer.allocate(calculateBeatBufferSize());
        }
        if (sixteenthsSampleData == null) {
            sixteenthsSampleData = getSampleData(SIXTEENTHS_TYPE, false);
        }
        if (accentBeatSampleInfo == null) {
            accentBeatSampleInfo = new SampleInfo();
        }
        if (beatSampleInfo == null) {
            beatSampleInfo = new SampleInfo();
        }
        if (accentBeatSampleInfo.soundType != soundType) {
            byte[] accentSampleData = getSampleData(soundType, true);
            accentBeatSampleInfo.soundType = soundType;
            accentBeatSampleInfo.sampleData = accentSampleData;
        }
        if (beatSampleInfo.soundType != soundType) {
            byte[] beatSampleData = getSampleData(soundType, false);
            beatSampleInfo.soundType = soundType;
            beatSampleInfo.sampleData = beatSampleData;
        }
    }

    /**
     * Writes nothing unless the main track is playing. The remix flag is consumed under remixLock,
     * so a change flagged after that point stays set and is rebuilt at the next beat of that kind.
     */
    private void writeBeat(AudioTrack audioTrack, byte[] sampleData, boolean accentBeat, int packetLength) {
        if (isPlaying()) {
            ByteBuffer activeBuffer = accentBeat ? accentedBeatByteBuffer : beatByteBuffer;
            boolean remixRequired = false;
            synchronized (AudioTrackMetronome.remixLock) {
                if (accentBeat && remixAccentBeat) {
                    remixRequired = true;
                    remixAccentBeat = false;
                } else if (!accentBeat && remixBeat) {
                    remixRequired = true;
                    remixBeat = false;
                }
            }
            if (remixRequired) {
                // Resets the position to 0 so the rebuild overwrites the old packet from the
                // start.
                activeBuffer.rewind();
                if (isSixteenths()) {
                    // Stereo frames of the beat, mixed with the mono sixteenths sample at 30% volume
                    int numSamples = packetLength / BYTES_PER_FRAME;

                    int sTempIdx = 0;
                    for(int sIdx = 0; sIdx < numSamples; sIdx++) {
                        // While the beat sample lasts, each stereo frame is mixed with the
                        // sixteenths sample. After it, the sixteenths sample plays alone on both
                        // channels, or silence once that runs out too.
                        if(sIdx < sampleData.length / BYTES_PER_FRAME) {
                            if(sTempIdx < sixteenthsSampleData.length / 2) {
                                // Decodes 16-bit little-endian left and right samples from frame
                                // sIdx.
                                short xTmp = (short)((sampleData[sIdx*4 + 1] & 0xff) << 8 | (sampleData[sIdx*4] & 0xff));
                                short yTmp = (short)((sampleData[sIdx*4 + 3] & 0xff) << 8 | (sampleData[sIdx*4 + 2] & 0xff));
                                short zTmp = (short) ((short)((sixteenthsSampleData[sTempIdx*2 + 1] & 0xff) << 8 | (sixteenthsSampleData[sTempIdx*2] & 0xff)) * 0.3f);

                                short mbXTmp = mixSamples(xTmp, zTmp);
                                short mbYTmp = mixSamples(yTmp, zTmp);

                                // Writes low byte then high byte, keeping the little-endian PCM
                                // layout.
                                activeBuffer.put((byte) mbXTmp);
                                activeBuffer.put((byte) (mbXTmp >> 8));
                                activeBuffer.put((byte) mbYTmp);
                                activeBuffer.put((byte) (mbYTmp >> 8));
                            } else {
                                activeBuffer.put(sampleData,sIdx*4,4);
                            }

                        } else {
                            if(sTempIdx < sixteenthsSampleData.length / 2) {
                                short xTmp = (short) ((short)((sixteenthsSampleData[sTempIdx*2 + 1] & 0xff) << 8 | (sixteenthsSampleData[sTempIdx*2] & 0xff)) * 0.3f);
                                short yTmp = xTmp;

                                activeBuffer.put((byte) xTmp);
                                activeBuffer.put((byte) (xTmp >> 8));
                                activeBuffer.put((byte) yTmp);
                                activeBuffer.put((byte) (yTmp >> 8));
                            } else {
                                activeBuffer.put((byte) 0);
                                activeBuffer.put((byte) 0);
                                activeBuffer.put((byte) 0);
                                activeBuffer.put((byte) 0);
                            }
                        }

                        // Restart the sixteenths sample every quarter of the beat
                        sTempIdx++;
                        // Restarting every quarter beat lays four sixteenths over each beat; at
                        // 120 bpm that is every 5512 frames.
                        if(sTempIdx == numSamples / 4) {
                            sTempIdx = 0;
                        }
                    }
                } else {
                    // Copies the sample and zero-pads it to the packet length. If the sample is
                    // longer than a beat, the write below plays only its first packetLength bytes.
                    activeBuffer.put(sampleData);
                    while (activeBuffer.position() < packetLength) {
                        activeBuffer.put((byte) 0);
                    }
                }

            }
            // Writes from the start of the backing array, not from the buffer's position. In
            // stream mode this call blocks until the track accepts the data, which sets the loop's
            // pace.
            audioTrack.write(activeBuffer.array(), 0, packetLength);
        }
    }

    /**
     * A one-shot hook that restartMetronome installs to be told when the play loop thread has
     * finished.
     */
    interface MetronomeStateChangeInterface {

        void onMetronomeProcessingLoopCompleted();

    }

}
