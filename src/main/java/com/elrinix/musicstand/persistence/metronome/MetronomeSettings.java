/*
 * Plain holder for one metronome override: a tempo in beats per minute and a meter string, as
 * stored in one row of the metronome_settings table.
 */
package com.elrinix.musicstand.persistence.metronome;

/**
 * Arrangement metronome settings
 */
public class MetronomeSettings {
    /**
     * Float, to match the REAL bpm column. It is 0 until set.
     */
    private float bpm;
    private String meter;

    public MetronomeSettings() {
        // default
    }

    public float getBpm() {
        return bpm;
    }

    public String getMeter() {
        return meter;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    @Override
    public String toString() {
        return "MetronomeSettings{" +
                "bpm=" + bpm +
                ", meter='" + meter + '\'' +
                '}';
    }
}
