/*
 * Gives metronome implementations shared getters and setters for five settings kept in
 * SharedPreferences: accent downbeats, sixteenths, sound type, twoX and volume. Each getter and
 * setter pair uses the same fixed key string, so what a setter writes is what the matching getter
 * reads back. The volume default is left to each subclass through getDefaultMetronomeVolume.
 */
package com.elrinix.musicstand.metronome;

import android.content.SharedPreferences;

public abstract class BaseMetronome implements MetronomeInterface {


    /**
     * It is used only when no volume has been stored yet.
     */
    protected abstract float getDefaultMetronomeVolume();

    protected boolean getAccentDownbeatsPreference(SharedPreferences prefs) {
        // This defaults to true when unset, unlike the sixteenths and twoX flags, which default to
        // false; the sound type defaults to 0.
        return prefs.getBoolean("com.elrinix.musicstand.metronome.METRONOME_ACCENT_DOWNBEATS_KEY", true);
    }

    protected boolean getSixteenthsPreference(SharedPreferences prefs) {
        return prefs.getBoolean("com.elrinix.musicstand.metronome.METRONOME_SIXTEENTHS_KEY", false);
    }

    protected int getSoundTypePreference(SharedPreferences prefs) {
        return prefs.getInt("com.elrinix.musicstand.metronome.METRONOME_SOUND_TYPE_KEY", 0);
    }

    protected boolean getTwoXPreference(SharedPreferences prefs) {
        return prefs.getBoolean("com.elrinix.musicstand.metronome.METRONOME_TWO_X_KEY", false);
    }

    protected float getVolumePreference(SharedPreferences prefs) {
        return prefs.getFloat("com.elrinix.musicstand.metronome.METRONOME_VOLUME_KEY", getDefaultMetronomeVolume());
    }

    protected void setAccentDownbeatsPreference(SharedPreferences prefs, boolean accentDownbeats) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // an immediate get sees the new value.
        prefs.edit().putBoolean("com.elrinix.musicstand.metronome.METRONOME_ACCENT_DOWNBEATS_KEY", accentDownbeats).apply();
    }

    protected void setSixteenthsPreference(SharedPreferences prefs, boolean sixteenths) {
        prefs.edit().putBoolean("com.elrinix.musicstand.metronome.METRONOME_SIXTEENTHS_KEY", sixteenths).apply();
    }

    protected void setSoundTypePreference(SharedPreferences prefs, int soundType) {
        prefs.edit().putInt("com.elrinix.musicstand.metronome.METRONOME_SOUND_TYPE_KEY", soundType).apply();
    }

    protected void setTwoXPreference(SharedPreferences prefs, boolean twoX) {
        prefs.edit().putBoolean("com.elrinix.musicstand.metronome.METRONOME_TWO_X_KEY", twoX).apply();
    }

    protected void setVolumePreference(SharedPreferences prefs, float volume) {
        prefs.edit().putFloat("com.elrinix.musicstand.metronome.METRONOME_VOLUME_KEY", volume).apply();
    }
}
