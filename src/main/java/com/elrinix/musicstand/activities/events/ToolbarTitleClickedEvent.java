/*
 * Carries no data; toString returns a fixed label, so all instances look alike in logs.
 */
package com.elrinix.musicstand.activities.events;

public class ToolbarTitleClickedEvent {

    @Override
    public String toString() {
        return "ToolbarTitleClickedEvent{}";
    }

}
