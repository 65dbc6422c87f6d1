package com.elrinix.musicstand.events;

/**
 * Used to notify when required services are not installed on the system
 */
public class ServicesNotInstalledEvent {
    /**
     * Fixed text because the event has no fields to report.
     */
    @Override
    public String toString() {
        return "ServicesNotInstalledEvent []";
    }
}
