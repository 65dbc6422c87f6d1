/*
 * Callback asking the adapter to move an item between two positions.
 */
package com.elrinix.musicstand.plans.plandetail;

public interface PlanDetailItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
}
