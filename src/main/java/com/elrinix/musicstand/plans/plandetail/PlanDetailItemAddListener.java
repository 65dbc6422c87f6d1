/*
 * Callback for a drag event dropped as a new item at a list index.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.view.DragEvent;

public interface PlanDetailItemAddListener {
    void onNewItemDrop(int index, DragEvent dragEvent);
}
