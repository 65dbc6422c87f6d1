package com.elrinix.musicstand.audioplayer.ui.events;

/**
 * Posted when the YouTube player reaches the end of its video. Carries no fields.
 */
public class YouTubePlayerVideoEndedEvent {
}
