/*
 * Contract for tracks that write interleaved 16-bit frames into a caller's buffer.
 */
package com.elrinix.musicstand.metronome.audiotrackmixermetronome;

public interface RenderableAudio {
    public void renderAudio(short[] outputBuffer, int totalFrames);
}
