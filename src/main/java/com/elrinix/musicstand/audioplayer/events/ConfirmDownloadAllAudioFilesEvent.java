/*
 * Fieldless marker event with no payload; its type alone is the whole message to subscribers.
 */
package com.elrinix.musicstand.audioplayer.events;

public class ConfirmDownloadAllAudioFilesEvent {
}
