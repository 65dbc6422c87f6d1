/*
 * Contract for reading, saving and deleting metronome overrides, each keyed by organization,
 * person, song and arrangement ids. Implementations notify CONTENT_URI after a change, so LiveData
 * watching it reloads.
 */
package com.elrinix.musicstand.persistence.metronome;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;

/**
 * DataHelper interface for arrangement metronome settings
 */
public interface MetronomeSettingsDataHelper {

    /**
     * Built on the PCO provider authority, so observers register through the same ContentResolver
     * as for the other content URIs.
     */
    Uri CONTENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY +
            "/com.elrinix.musicstand.persistence/metronome_settings");

    MetronomeSettings getMetronomeSettings(int organizationId, int personId, int songId, int arrangementId, Context context);

    void saveMetronomeSettings(int organizationId, int personId, int songId, int arrangementId, MetronomeSettings metronomeSettings, Context context);

    void deleteMetronomeSettings(int organizationId, int personId, int songId, int arrangementId, Context context);

}
