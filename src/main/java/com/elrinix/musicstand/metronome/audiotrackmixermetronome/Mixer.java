package com.elrinix.musicstand.metronome.audiotrackmixermetronome;

/**
 * Mixes up to MAX_TRACKS sources into interleaved stereo 16-bit output.
 */
public class Mixer {

    private int firstSample;

    private int secondSample;

    private int mixedSample;


    int BUFFER_SIZE;
    int MAX_TRACKS;
    int CHANNEL_COUNT;
    short[] mixingBuffer;
    RenderableAudio[] tracks;
    int nextFreeTrackIndex;

    float volume = 1.0f;


    public Mixer() {
        this.BUFFER_SIZE = 1920;
        this.MAX_TRACKS = 10;
        this.CHANNEL_COUNT = 2;
        // 1920 shorts is 960 stereo frames, so totalFrames per render call must not exceed 960.
        mixingBuffer = new short[BUFFER_SIZE];
        tracks = new RenderableAudio[MAX_TRACKS];
        nextFreeTrackIndex = 0;
    }

    // mixes two signed 16-bit samples by shifting them into the unsigned range
    private short mixSamples(short first, short second) {
        firstSample = (first + 32768);
        secondSample = (second + 32768);
        // Above the midpoint the result is pushed up, below it the product pulls down. Example:
        // 16384 and 16384 shift to 49152 each, mix to 57344, and return 24576.
        if (firstSample >= 32768 && secondSample >= 32768) {
            mixedSample = (2 * (firstSample + secondSample) - (int) (((long) firstSample * secondSample) / 32768) - 65536);
        } else {
            mixedSample = ((firstSample * secondSample) / 32768);
        }
        // Two 32767 inputs give 65536, which is clamped here so the result stays 32767.
        if (mixedSample == 65536) mixedSample = 65535;
        mixedSample -= 32768;
        return (short) mixedSample;
    }


    public void addTrack(RenderableAudio renderableAudio) {
        // An eleventh track throws ArrayIndexOutOfBoundsException.
        tracks[nextFreeTrackIndex] = renderableAudio;
        nextFreeTrackIndex++;
    }

    /**
     * The offset applies only to outputBuffer. Tracks always render into mixingBuffer from index
     * 0.
     */
    public void renderAudio(short[] outputBuffer, int offset, int totalFrames) {
        // clean the output buffer to 0 samples
        int totalSamples = totalFrames * CHANNEL_COUNT;
        for (int i = 0; i < totalSamples; i++) {
            outputBuffer[i+offset] = 0;
        }

        // scan through all tracks and add them to the buffer
        for (int i = 0; i < nextFreeTrackIndex; i++) {

            // render each of the tracks into the mixing buffer
            int framesPerBuffer = totalFrames;
            tracks[i].renderAudio(mixingBuffer, framesPerBuffer);

            // sum the tracks into the output buffer
            int samplesPerBuffer = totalFrames * CHANNEL_COUNT;
            for (int j = 0; j < samplesPerBuffer; j++) {
                outputBuffer[j+offset] = mixSamples(outputBuffer[j+offset], mixingBuffer[j]);

                outputBuffer[j+offset] = (short) (outputBuffer[j+offset] * volume);
            }
        }
    }

}
