/*
 * Immutable message carrying the index of a chosen plan item; toString prints it in bracketed form
 * for logging.
 */
package com.elrinix.musicstand.sessions.events;

public class PickPlanItemEvent {


    public final int planItemIndex;

    public PickPlanItemEvent(int planItemIndex){
        this.planItemIndex = planItemIndex;
    }

    @Override
    public String toString(){
        return "P2PPickPlanItemCommandEvent [planItemIndex="
                + planItemIndex
                + "]";
    }
}
