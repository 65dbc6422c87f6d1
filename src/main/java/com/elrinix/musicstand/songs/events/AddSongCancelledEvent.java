/*
 * Event with no fields, so subscribers can react only to the fact that it arrived.
 */
package com.elrinix.musicstand.songs.events;

public class AddSongCancelledEvent {
}
