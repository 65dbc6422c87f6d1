package com.elrinix.musicstand.audioplayer;

/**
 * Empty interface.
 */
public interface PlayFromMediaIdListener {
}
