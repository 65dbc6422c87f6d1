package com.elrinix.pco.content.plans;

import android.content.Context;

import com.elrinix.pco.models.plans.Plan;

import java.util.List;

/**
 * Every call is scoped by personId, and the single-plan calls also need the planId.
 */
public interface SavedPlansDataHelper {

    List<Plan> getSavedPlans(int personId, Context context);

    void clearSavedPlans(int personId, Context context);

    void saveSavedPlan(int planId, int personId, Context context);

    void deleteSavedPlan(int planId, int personId, Context context);

}
