/*
 * Estimates audio output latency by streaming a zero-filled buffer through an AudioTrack on a new
 * background thread. It compares the number of frames written with the hardware play-head
 * position. start() primes the track, begins playback and then loops, writing one buffer and
 * calling checkLatency() on each pass. After ten samples, checkLatency() reports their integer
 * average in milliseconds to the LatencyListener and calls stop(). stop() clears running and
 * releases the track, which ends the loop; repeated timestamp failures report 0 instead.
 */
package com.elrinix.musicstand.metronome.nativemetronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

public class LatencyCalculator {

    private static final String TAG = LatencyCalculator.class.getSimpleName();

    private int sampleRate;
    private AudioTrack audioTrack;
    private int minimumBufferSize;
    private ByteBuffer audioTrackBuffer;
    /**
     * Total frames handed to the track since start(); one stereo 16-bit frame is 4 bytes.
     */
    private int currentFrame;
    private boolean running;

    private AudioTimestamp timeStamp;
    private int playHeadPosition;
    /**
     * Consecutive failed getTimestamp calls; any success resets it to 0.
     */
    private int latencyCheckFailureCount;
    private LatencyListener latencyListener;
    private int latencyCount;
    private int[] latencyArray;

    public LatencyCalculator(int sampleRate, LatencyListener latencyListener) {
        this.sampleRate = sampleRate;
        this.minimumBufferSize = getMinBufferSize();
        this.audioTrackBuffer = ByteBuffer.allocate(minimumBufferSize);
        this.timeStamp = new AudioTimestamp();
        this.latencyListener = latencyListener;
        this.latencyArray = new int[10];
    }

    private void checkLatency() {
        if (audioTrack.getTimestamp(timeStamp)) {

            latencyCheckFailureCount = 0;

            double timestamp_framePos = (double) timeStamp.framePosition;
            long time_since_sync = System.nanoTime() - timeStamp.nanoTime;
            // Extrapolates the timestamp's frame forward by the time since it was taken:
            // framePosition 10000 taken 5 ms ago at 48000 Hz gives 10000 + 0.005 × 48000 = 10240.
            double timeStamp_hw_frame = timestamp_framePos + ((time_since_sync * sampleRate) / 1E09);
            playHeadPosition = (int) timeStamp_hw_frame;

            // Frames written but not yet played, converted to milliseconds: 15040 written minus a
            // 10240 play head at 48000 Hz gives 4800 / 48000 × 1000 = 100 ms.
            latencyArray[latencyCount] = (int) ((float) (currentFrame - playHeadPosition) / (float) sampleRate * 1000);
            latencyCount++;
            if (latencyCount == latencyArray.length) {
                int total = 0;
                for (int i = 0; i < latencyArray.length; i++) {
                    total += latencyArray[i];
                }
                // Integer division truncates the average, so a total of 957 gives 95.
                int avg = total / latencyArray.length;
                if (latencyListener != null) {
                    latencyListener.onLatencyUpdated(avg);
                }
                stop();
            }

        } else {
            latencyCheckFailureCount++;

            // The 11th consecutive failure ends the run and reports 0, which the listener receives
            // in place of a measurement.
            if (latencyCheckFailureCount > 10) {
                if (latencyListener != null) {
                    latencyListener.onLatencyUpdated(0);
                }
                stop();
            }

        }
    }

    private int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(
                sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public void start() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            sampleRate,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minimumBufferSize * 1,
                            AudioTrack.MODE_STREAM);
                } catch (Exception e) {
                    Log.e(TAG, "Error setting up audio track: " + e.getMessage());
                }

                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    latencyCount = 0;
                    currentFrame = 0;
                    running = true;
                    // Fills the track before play() so that playback starts with data already
                    // queued.
                    int bufferWriteResult = audioTrack.write(audioTrackBuffer.array(), 0, minimumBufferSize);
                    currentFrame += bufferWriteResult / 4;
                    audioTrack.play();
                    do {
                        bufferWriteResult = audioTrack.write(audioTrackBuffer.array(), 0, minimumBufferSize);
                        currentFrame += bufferWriteResult / 4;
                        checkLatency();
                        // Checked after checkLatency() because stop() there releases the track and
                        // sets it to null, so no further write may follow.
                        if (!running) {
                            break;
                        }
                    } while (true);
                }
            }
        };
        new Thread(runnable).start();
    }

    public void stop() {
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            return;
        }
        // Guarded by running, so the track is paused, flushed and released only once.
        if (running) {
            running = false;
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
