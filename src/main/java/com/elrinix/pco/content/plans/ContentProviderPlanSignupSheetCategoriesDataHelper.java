/*
 * Binds the PlanSignupSheetCategoriesDataHelper interface to the shared content-provider base
 * helper without adding members of its own.
 */
package com.elrinix.pco.content.plans;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderPlanSignupSheetCategoriesDataHelper extends BaseContentProviderDataHelper
		implements PlanSignupSheetCategoriesDataHelper {
}
