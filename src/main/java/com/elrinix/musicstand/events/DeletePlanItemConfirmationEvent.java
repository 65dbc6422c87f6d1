package com.elrinix.musicstand.events;

/**
 * Used to notify the user that they have requested to delete a plan item
 * and confirmation is needed
 */
public class DeletePlanItemConfirmationEvent {
    /**
     * Adapter position of the item waiting for confirmation; public, so handlers read it directly.
     */
    public int position;

    public DeletePlanItemConfirmationEvent(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "DeletePlanItemConfirmationEvent " +
                "[position=" + position + "]";
    }
}
