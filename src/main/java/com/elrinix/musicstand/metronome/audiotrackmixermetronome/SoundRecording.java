/*
 * Loads a WAV asset into interleaved 16-bit stereo samples and plays it into a caller's buffer as
 * a RenderableAudio track. Loading runs under a lock with the loading flag raised. It skips the
 * 44-byte header and turns little-endian byte pairs into shorts. Rendering writes silence while
 * the recording is stopped, muted, unloaded or loading. Otherwise it copies volume-scaled frames
 * from the read index, wrapping at the end, and a non-looping sound stops after its last frame.
 */
package com.elrinix.musicstand.metronome.audiotrackmixermetronome;

import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundRecording implements RenderableAudio {

    private static final String TAG = "SoundRecording";

    /**
     * Samples in data are interleaved per frame, so data holds channelCount shorts per frame, and
     * readFrameIndex counts frames, not shorts.
     */
    int channelCount = 2;
    short[] data;
    int readFrameIndex = 0;
    int totalFrames = 0;
    boolean isPlaying = false;
    boolean isLooping = false;
    float volume = 1.0f;
    /**
     * Starts muted, so a freshly loaded recording renders silence until setMuted(false) is called.
     */
    boolean muted = true;
    boolean loading;
    private final Object loadingSynchronizationLock = new Object();

    private byte[] convertStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024*8];
        is.skip(44); //skip wav header

        while (true) {
            int readCount = is.read(buff, 0, buff.length);
            if (readCount <= 0) {
                break;
            }
            baos.write(buff, 0, readCount);
        }

        return baos.toByteArray();
    }

    private byte[] getSampleData(Resources resources, String filename) {
        byte[] buffer = null;
        InputStream is = null;
        try {
            is = resources.getAssets().open(filename);
            buffer = new byte[is.available()];
            buffer = convertStreamToByteArray(is);
        } catch (IOException e) {
            // A failed open or read yields null, which loadFromAssets logs.
            buffer = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) { }
            }
        }
        return buffer;
    }

    public void loadFromAssets(Resources resources, String filename) {
    synchronized (loadingSynchronizationLock) {
        loading = true;

        byte[] rawData = getSampleData(resources, filename);
        if (rawData != null) {
            // calculate the number of frames in this file
            int bytesPerFrame = 4;
            // Four bytes per frame means two channels of 16-bit PCM. For example, 176400 bytes
            // give 44100 frames and 88200 shorts.
            totalFrames = rawData.length / bytesPerFrame;
            Log.d(TAG, "Opened sample, bytes:" + rawData.length + " frames:" + totalFrames);

            data = new short[rawData.length / 2];

            // de-interleave the bytes into shorts
            int byteCount;
            for (byteCount = 0; byteCount < data.length / 2; byteCount++) {
                // The samples are little-endian: the second byte is the high half, and & 0xff
                // stops the low byte from sign-extending. Bytes 0x34 then 0x12 give 0x1234.
                short first = (short) ((rawData[byteCount * 4 + 1] & 0xff) << 8 | (rawData[byteCount * 4 + 0] & 0xff));
                short second = (short) ((rawData[byteCount * 4 + 3] & 0xff) << 8 | (rawData[byteCount * 4 + 2] & 0xff));
                data[byteCount * 2 + 0] = first;
                data[byteCount * 2 + 1] = second;
            }
        } else {
            // On failure, data and totalFrames keep whatever an earlier load set, which on a fresh
            // instance is null and 0, so that instance keeps rendering silence.
            Log.e(TAG, "Failed to load sample for filename=" + filename);
        }

        loading = false;
    }
    }


    // render the audio buffer while this sound is playing
    @Override
    public void renderAudio(short[] outputBuffer, int framesPerBuffer) {

        // if this track is stopped or muted, write zeros to the buffer
        if (!isPlaying || muted || data == null || loading) {
            for (int i = 0; i < channelCount * framesPerBuffer; i++) {
                outputBuffer[i] = 0;
            }
        } else {
            if (!isLooping) {
                // Reaching the end exactly also stops playback. Example: 1000 frames, index 900,
                // 200 requested renders only 100, and the rest of the buffer is filled with zeros.
                if (readFrameIndex + framesPerBuffer >= totalFrames) {
                    for (int i = channelCount * Math.max(0, totalFrames - readFrameIndex); i < channelCount * framesPerBuffer; i++) {
                        outputBuffer[i] = 0;
                    }
                    // Shrinks the copy to the frames left, so the loop below fills only the head
                    // of the buffer that was not zeroed above.
                    framesPerBuffer = totalFrames - readFrameIndex;
                    isPlaying = false;
                }
            }

            for (int frameCount = 0; frameCount < framesPerBuffer; frameCount++) {
                for (int channel = 0; channel < channelCount; channel++) {
                    outputBuffer[frameCount * channelCount + channel] = (short) (data[readFrameIndex * channelCount + channel] * volume);
                }

                readFrameIndex++;
                if (readFrameIndex >= totalFrames) {
                    // Wrapping to the start keeps looping sounds continuous. A non-looping sound
                    // also ends up at index 0 here, because it stops exactly after its last frame.
                    readFrameIndex = 0;
                }
            }
        }
    }

    public void resetPlayHead() {
        readFrameIndex = 0;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        // Rewinding on every call means starting always plays from the first frame, and stopping
        // leaves the head at zero.
        resetPlayHead();
    }
}
