/*
 * Declares the organization operations the app calls, so callers depend on this contract rather
 * than on its HTTP implementation. Every method takes an Android Context, which the implementation
 * passes on to its HTTP client.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.List;
import java.util.Map;

public interface OrganizationApi {

    String authorizePusherChannel(int loggedInPersonId,
                                                   String socketId, String channelName, String loggedInUserExternalId,
                                                   String loggedInUserName, Map<String, Object> channelData,
                                                   boolean add, Context context);

    /**
     * Returns the raw status and body, so callers must check the status themselves.
     */
    ApiResponseWrapper sendPusherSessionEvent(String jsonBody, Context context);

    String getEncryptedIdentifier(Context context, int personId);

    AccessToken getLinkedAccountAccessToken(Context context, int personId);

    List<LinkedAccount> getLinkedAccounts(Context context, int personId);

    /**
     * When withServiceTypes is true, folders and service types are also fetched and nested under
     * the organization.
     */
    Organization getOrganization(Context context, boolean withServiceTypes);

    ServiceType getServiceType(int serviceTypeId, boolean includeAttachments,
                               boolean includePlanPersonCategories,
                               boolean includePlanNoteCategories,
                               Context context);
}
