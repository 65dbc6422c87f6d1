/*
 * Plan person categories helper on the shared base that keeps the category positions helper passed
 * to its constructor.
 */
package com.elrinix.pco.content.organization;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderPlanPersonCategoriesDataHelper extends BaseContentProviderDataHelper implements PlanPersonCategoriesDataHelper {

    private CategoryPositionsDataHelper categoryPositionsDataHelper;

    public ContentProviderPlanPersonCategoriesDataHelper(CategoryPositionsDataHelper categoryPositionsDataHelper) {
        this.categoryPositionsDataHelper = categoryPositionsDataHelper;
    }
}
