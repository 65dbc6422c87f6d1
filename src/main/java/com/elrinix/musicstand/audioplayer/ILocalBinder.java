package com.elrinix.musicstand.audioplayer;

/**
 * Interface for retrieving the service.
 */
public interface ILocalBinder {
    /**
     * @return the service itself
     */
    AudioPlayerInterface getService();
}
