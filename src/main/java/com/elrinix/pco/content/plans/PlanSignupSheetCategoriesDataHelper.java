/*
 * Declares an interface with no methods, which the plan factory caches and passes to the plans
 * helper.
 */
package com.elrinix.pco.content.plans;

public interface PlanSignupSheetCategoriesDataHelper {

}
