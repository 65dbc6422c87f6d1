/*
 * A CustomFieldsDataHelper on the content-provider base class that keeps the OptionsDataHelper
 * passed to its constructor.
 */
package com.elrinix.pco.content.properties;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderCustomFieldsDataHelper extends BaseContentProviderDataHelper implements CustomFieldsDataHelper {

    private OptionsDataHelper optionsDataHelper;

    public ContentProviderCustomFieldsDataHelper(OptionsDataHelper optionsDataHelper) {
        this.optionsDataHelper = optionsDataHelper;
    }

}
