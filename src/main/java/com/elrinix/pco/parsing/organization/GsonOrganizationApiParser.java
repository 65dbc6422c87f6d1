/*
 * Turns raw response strings into organization models, and builds and reads the JSON bodies used
 * for Pusher channel authorization. Each parse method hands the string and one
 * constructor-supplied item parser to the base class's single- or multiple-item routine, then
 * casts what comes back to the model type. The two Pusher methods work on Gson trees directly. One
 * nests caller values under data, attributes and user_info, and the other pulls the attributes
 * object back out as text. Both catch any exception, log it and return null, so callers must check
 * for null.
 */
package com.elrinix.pco.parsing.organization;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.AccessTokens;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.PlanTemplates;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.RegularServiceTimes;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.people.ConnectedPeople;
import com.elrinix.pco.models.people.ConnectedPerson;
import com.elrinix.pco.models.people.PeopleEmails;
import com.elrinix.pco.models.people.PeopleEmailsContainer;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import java.util.Map;

public class GsonOrganizationApiParser extends BaseGsonApiParser implements OrganizationParser {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();
    
    /**
     * Each field below holds the item parser for one model type, and the parse methods pass the
     * matching one to the base class. serviceTypeParser serves both the single and the list form.
     */
    private ApiParser<Organization, Organizations> organizationParser;
    private ApiParser<RegularServiceTime, RegularServiceTimes> regularServiceTimesParser;
    private ApiParser<ServiceType, ServiceTypes> serviceTypeParser;
    private ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryParser;
    private ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser;
    private ApiParser<PlanNoteCategory, PlanNoteCategories> planNoteCategoryParser;
    private ApiParser<PlanItemNoteCategory, PlanItemNoteCategories> planItemNoteCategoryParser;
    private ApiParser<ConnectedPerson, ConnectedPeople> connectedPersonParser;
    private ApiParser<AccessToken, AccessTokens> accessTokenParser;
    private ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser;
    private ApiParser<TeamLeader, TeamLeaders> teamLeaderParser;
    private ApiParser<PlanTemplate, PlanTemplates> planTemplatesDataParser;

    /**
     * Parameters follow the field order, and each one is stored as given with no null check.
     */
    public GsonOrganizationApiParser(
        ApiParser<Organization, Organizations> organizationParser,
        ApiParser<RegularServiceTime, RegularServiceTimes> regularServiceTimesParser,
        ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
        ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryParser,
        ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser,
        ApiParser<PlanNoteCategory, PlanNoteCategories> planNoteCategoryParser,
        ApiParser<PlanItemNoteCategory, PlanItemNoteCategories> planItemNoteCategoryParser,
        ApiParser<ConnectedPerson, ConnectedPeople> connectedPersonParser,
        ApiParser<AccessToken, AccessTokens> accessTokenParser,
        ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser,
        ApiParser<TeamLeader, TeamLeaders> teamLeaderParser,
        ApiParser<PlanTemplate, PlanTemplates> planTemplatesDataParser) {
        this.organizationParser = organizationParser;
        this.regularServiceTimesParser = regularServiceTimesParser;
        this.serviceTypeParser = serviceTypeParser;
        this.planPersonCategoryParser = planPersonCategoryParser;
        this.categoryPositionParser = categoryPositionParser;
        this.planNoteCategoryParser = planNoteCategoryParser;
        this.planItemNoteCategoryParser = planItemNoteCategoryParser;
        this.connectedPersonParser = connectedPersonParser;
        this.accessTokenParser = accessTokenParser;
        this.peopleEmailsParser = peopleEmailsParser;
        this.teamLeaderParser = teamLeaderParser;
        this.planTemplatesDataParser = planTemplatesDataParser;
    }

    @Override
    public String createPusherChannelAuthorizationRequest(String channelName, String socketId, String appName, String userId, Map<String, Object> sessionInfoMap, boolean isServer) {
        // Everything below runs inside one try, so a null sessionInfoMap or any other failure is
        // logged with its stack trace and becomes a null return instead of an exception.
        try {
            JsonObject main = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            // Gson stores a null String as JSON null, so a null id still produces its key.
            attributes.addProperty("channel_name", channelName);
            attributes.addProperty("socket_id", socketId);
            attributes.addProperty("app_name", appName);
            attributes.addProperty("user_id", userId);
            // user_info carries the server flag plus a session_info object built from the map.
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("server", isServer);
            JsonObject sessionInfo = new JsonObject();
            // Only String, Integer and Boolean values are copied, and anything else, including
            // Long, Double or null, is skipped without notice. For example, {device: "phone",
            // count: 3, ratio: 1.5} yields session_info {"device":"phone","count":3}. Keys appear
            // in the map's iteration order.
            for(String key : sessionInfoMap.keySet()) {
                if(sessionInfoMap.get(key) instanceof String) {
                    sessionInfo.addProperty(key, (String)sessionInfoMap.get(key));
                } else if(sessionInfoMap.get(key) instanceof Integer) {
                    sessionInfo.addProperty(key, ((Integer) sessionInfoMap.get(key)));
                } else if(sessionInfoMap.get(key) instanceof Boolean) {
                    // The instanceof test guarantees a non-null Boolean, so this unboxing cannot
                    // throw.
                    sessionInfo.addProperty(key, (boolean)sessionInfoMap.get(key));
                }
            }
            userInfo.add("session_info", sessionInfo);
            attributes.add("user_info", userInfo);
            // JsonObject keeps references, so adding data before its attributes are attached still
            // yields the full tree
            // {"data":{"attributes":{"channel_name":...,"user_info":{"server":...,"session_info":{...}}}}}.
            main.add("data", data);
            data.add("attributes", attributes);
            return main.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error creating push pusher channel authorization request: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public AccessToken parseAccessToken(String rawData) {
        // The cast assumes the base routine returns an AccessToken for this parser. Any other type
        // throws ClassCastException, which is not caught here, and the same holds for every cast
        // below.
        return (AccessToken)parseJsonForSingleItem(rawData, accessTokenParser);
    }

    @Override
    public ConnectedPeople parseConnectedPeople(String rawData) {
        // Uses the multiple-item routine, so the result is the ConnectedPeople collection instead
        // of a single ConnectedPerson.
        return (ConnectedPeople)parseJsonForMultipleItems(rawData, connectedPersonParser);
    }

    @Override
    public Organization parseOrganizationData(String rawData) {
        return (Organization)parseJsonForSingleItem(rawData, organizationParser);
    }

    @Override
    public PlanNoteCategories parsePlanNoteCategoriesData(String rawData) {
        return (PlanNoteCategories)parseJsonForMultipleItems(rawData, planNoteCategoryParser);
    }

    @Override
    public PlanPersonCategories parsePlanPersonCategoriesData(String rawData) {
        return (PlanPersonCategories)parseJsonForMultipleItems(rawData, planPersonCategoryParser);
    }

    @Override
    public String parsePusherAuthorizationData(String rawData) {
        String result = null;
        try {
            // Expects a top-level object holding a data object. If data is absent, get returns
            // null and the chained call throws, which the catch turns into a null result.
            JsonObject data = new JsonParser().parse(rawData).getAsJsonObject().get("data").getAsJsonObject();
            if (data != null) {
                // Returns the attributes value serialized back to JSON text:
                // {"data":{"attributes":{"auth":"k"}}} gives {"auth":"k"}. A missing attributes
                // key throws here and also ends as null, while an explicit JSON null yields the
                // text "null".
                result = data.get("attributes").toString();
            }
        } catch (Exception e) {
            // Unlike the request builder, this log call omits the stack trace.
            Log.e(TAG, "Error parsing server auth info: " + e.getMessage());
        }
        return result;
    }

    @Override
    public ServiceType parseServiceTypeData(String rawData) {
        // Single and list forms share serviceTypeParser, and only the base routine chosen differs.
        return (ServiceType)parseJsonForSingleItem(rawData, serviceTypeParser);
    }

    @Override
    public ServiceTypes parseServiceTypesData(String rawData) {
        return (ServiceTypes)parseJsonForMultipleItems(rawData, serviceTypeParser);
    }
}
