package com.elrinix.pco.content.plans;

import android.content.Context;

import com.elrinix.pco.models.plans.Plan;

import java.util.List;

/**
 * Every call is scoped by serviceTypeId, and the single-plan calls also need the planId.
 */
public interface SavedPlansDataHelper {

    List<Plan> getSavedPlans(int serviceTypeId, Context context);

    void clearSavedPlans(int serviceTypeId, Context context);

    void saveSavedPlan(int serviceTypeId, int planId, Context context);

    void deleteSavedPlan(int serviceTypeId, int planId, Context context);

}
