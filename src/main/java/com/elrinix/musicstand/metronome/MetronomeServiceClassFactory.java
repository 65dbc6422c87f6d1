package com.elrinix.musicstand.metronome;

import com.elrinix.musicstand.metronome.nativemetronome.NativeMetronomeService;

/**
 * Helper class to switch service type.
 */

public class MetronomeServiceClassFactory {

    /**
     * The one place that chooses the service class. It always returns the native service.
     */
    public static Class<?> getMetronomeServiceClass() {
        return NativeMetronomeService.class;
    }

}
