/*
 * Plan note categories helper on the shared base, adding no members.
 */
package com.elrinix.pco.content.organization;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderPlanNoteCategoriesDataHelper extends BaseContentProviderDataHelper implements PlanNoteCategoriesDataHelper {
}
