/*
 * Data-free event type with an explicit no-argument constructor, nothing else.
 */
package com.elrinix.musicstand.events;

public class UpdatePresentationNotificationSettingsEvent {
    public UpdatePresentationNotificationSettingsEvent() {}
}
