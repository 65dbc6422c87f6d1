package com.elrinix.musicstand.events;

/**
 * Used to notify of error in adding an item to a Plan
 */
public class AddPlanItemErrorEvent {
    /**
     * Carries no data; only the event type signals the failure.
     */
    public AddPlanItemErrorEvent() {}
}
