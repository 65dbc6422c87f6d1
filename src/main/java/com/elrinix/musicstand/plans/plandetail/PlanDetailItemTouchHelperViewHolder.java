/*
 * Hooks a row implements to react to drag selection, clearing and background changes.
 */
package com.elrinix.musicstand.plans.plandetail;

public interface PlanDetailItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
    void setSelectedBackground();
    void setClearedBackground();
}
