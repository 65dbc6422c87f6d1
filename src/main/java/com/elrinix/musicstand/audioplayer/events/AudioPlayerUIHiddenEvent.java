/*
 * Fieldless marker event; the media player service subscribes to it with an empty handler.
 */
package com.elrinix.musicstand.audioplayer.events;

public class AudioPlayerUIHiddenEvent {
}
