/*
 * Declares no members of its own and has only what BaseContentProviderDataHelper provides.
 */
package com.elrinix.pco.content.organization;

import com.elrinix.pco.content.BaseContentProviderDataHelper;

public class ContentProviderTeamLeadersDataHelper extends BaseContentProviderDataHelper implements TeamLeadersDataHelper {
}
