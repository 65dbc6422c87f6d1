package com.elrinix.pco.content.media.events;

/**
 * Bus event posted once audio playlist items have been saved.
 */
public class AudioPlayListItemsSavedEvent {
}
