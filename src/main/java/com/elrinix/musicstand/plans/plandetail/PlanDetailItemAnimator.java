/*
 * Default item animator with change animations off, so updated rows rebind without a cross-fade.
 */
package com.elrinix.musicstand.plans.plandetail;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class PlanDetailItemAnimator extends DefaultItemAnimator {

    public PlanDetailItemAnimator() {
        setSupportsChangeAnimations(false);
    }

}
