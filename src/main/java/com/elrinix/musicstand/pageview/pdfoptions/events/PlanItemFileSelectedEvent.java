/*
 * Immutable pair of a plan item id and the attachment id chosen for it, read through public final
 * fields.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class PlanItemFileSelectedEvent {

    public final int planItemId;
    public final String attachmentId;

    public PlanItemFileSelectedEvent(int planItemId, String attachmentId) {
        this.planItemId = planItemId;
        this.attachmentId = attachmentId;
    }
}
