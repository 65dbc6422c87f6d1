/*
 * Declares one callback that shows a plan detail fragment from a position, type, stack flag and
 * names.
 */
package com.elrinix.musicstand.activities.interfaces;

public interface PlanDetailDisplayInterface {
	public void showPlanDetailFragment(int position, int type, boolean clearStack, String teamName, String seriesName);
}
