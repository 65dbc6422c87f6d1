/*
 * Contract for saving the logged-in organization's id, or clearing it.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

public interface OrganizationResourceDataHelper {

    void clearLoggedInOrganizationId(Context applicableContext);

    void saveLoggedInOrganizationId(int orgId, Context applicableContext);
}
