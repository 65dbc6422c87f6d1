/*
 * Declares what the organization layer needs: turning raw response text into access tokens,
 * organizations, service types, note and person categories, and connected people. It also builds
 * and reads the Pusher authorization JSON. Singular methods return one model and plural ones a
 * collection model.
 */
package com.elrinix.pco.parsing.organization;

import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.ConnectedPeople;

import java.util.Map;

public interface OrganizationParser {

    AccessToken parseAccessToken(String rawData);

    ConnectedPeople parseConnectedPeople(String rawData);

    Organization parseOrganizationData(String rawData);

    PlanNoteCategories parsePlanNoteCategoriesData(String rawData);

    PlanPersonCategories parsePlanPersonCategoriesData(String rawData);

    ServiceTypes parseServiceTypesData(String rawData);

    ServiceType parseServiceTypeData(String rawData);

    String parsePusherAuthorizationData(String rawData);

    /**
     * Returns the request body as JSON text, with sessionInfoMap entries placed in the user's
     * session info.
     */
    String createPusherChannelAuthorizationRequest(String channelName, String socketId, String appName, String userId, Map<String, Object> sessionInfoMap, boolean isServer);
}
