/*
 * Adds no members; it ties the empty category positions interface to the shared content provider
 * helper base.
 */
package com.elrinix.pco.content.organization;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderCategoryPositionsDataHelper extends BaseContentProviderDataHelper
        implements CategoryPositionsDataHelper {

}
