/*
 * Contract for saving organizations and reading the current one. saveOrganization can also mark
 * the saved organization as current. savePlanOrganization queues its work into a caller's
 * ContentProviderOperation list. The getters return the current organization's id, legacy id, name
 * and beta flag, or any organization by id.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.organization.Organization;

import java.util.ArrayList;

public interface OrganizationDataHelper {

    void saveOrganization(Organization organization, boolean saveAsCurrentOrganization, Context applicableContext);

    void savePlanOrganization(Organization organization, ArrayList<ContentProviderOperation> operations, Context applicableContext);

    int getCurrentOrganizationId(Context applicableContext);

    int getCurrentOrganizationLegacyId(Context applicableContext);

    String getCurrentOrganizationName(Context applicableContext);

    boolean isCurrentOrganizationBeta(Context applicableContext);

    Organization getOrganization(int id, Context applicableContext);
}
