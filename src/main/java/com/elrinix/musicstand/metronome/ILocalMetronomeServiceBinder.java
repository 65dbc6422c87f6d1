/*
 * Lets a holder of this binder obtain the metronome service interface.
 */
package com.elrinix.musicstand.metronome;

public interface ILocalMetronomeServiceBinder {

    public MetronomeServiceInterface getService();

}
