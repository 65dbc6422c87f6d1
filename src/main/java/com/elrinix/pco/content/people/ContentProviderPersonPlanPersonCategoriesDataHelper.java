/*
 * Content-provider implementation of the categories helper; it adds no members of its own.
 */
package com.elrinix.pco.content.people;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderPersonPlanPersonCategoriesDataHelper extends BaseContentProviderDataHelper
        implements PersonPlanPersonCategoriesDataHelper {
}
