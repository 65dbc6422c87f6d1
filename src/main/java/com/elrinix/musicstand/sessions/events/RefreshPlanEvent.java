/*
 * Immutable message carrying one int refresh type, set in the constructor and printed by toString.
 */
package com.elrinix.musicstand.sessions.events;

public class RefreshPlanEvent {
    public final int refreshType;

    public RefreshPlanEvent(int refreshType) {
        this.refreshType = refreshType;
    }

    public String toString(){
        return "RefreshPlanEvent [refreshType="
                + refreshType
                + "]";
    }
}
