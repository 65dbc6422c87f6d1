/*
 * Callback pair marking the start and end of an item reordering.
 */
package com.elrinix.musicstand.plans.plandetail;

public interface PlanDetailItemOrderChangeListener {
    void onItemOrderChangeStarted();
    void onItemOrderChangeFinished();
}
