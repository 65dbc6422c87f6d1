/*
 * An OptionsDataHelper that adds nothing to its content-provider base class.
 */
package com.elrinix.pco.content.properties;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderOptionsDataHelper extends BaseContentProviderDataHelper implements OptionsDataHelper {


}
