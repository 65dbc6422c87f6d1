/*
 * Fetches organization data over HTTP and reshapes it into models. Each public method builds a URL
 * from OrganizationApiConstants, sends it through the shared ApiClient, and hands the response
 * body to OrganizationParser or SharedParser. Paged lists are read by giving an empty model
 * container the first URL as its next link, then following the next link of each container the
 * parser returns until there is none. Errors are logged and turned into null or partial results
 * rather than thrown, so callers must check what comes back. getOrganization and getServiceType
 * combine the private list fetchers into a folder tree or a fully loaded service type.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.ConnectedPeople;
import com.elrinix.pco.models.people.ConnectedPerson;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides its three injected collaborators. Each method waits for ApiClient to
 * return the response before going on.
 */
public class OnlineOrganizationApi extends BaseApi implements OrganizationApi {

    private OrganizationParser organizationParser;
    private SharedParser sharedParser;

    private ApiClient apiClient;

    /**
     * getClass() is evaluated per instance, so a subclass logs under its own fully qualified name
     * rather than this one.
     */
    private String TAG = getClass().getName();

    /**
     * Keeps the collaborators exactly as passed in; nothing here creates or replaces them later.
     */
    public OnlineOrganizationApi(ApiClient apiClient, OrganizationParser organizationParser, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.organizationParser = organizationParser;
        this.sharedParser = sharedParser;
    }

    @Override
    public String authorizePusherChannel(int loggedInPersonId,
                                                   String socketId, String channelName, String loggedInUserExternalId,
                                                   String loggedInUserName, Map<String, Object> channelData, boolean add, Context context) {
        String result = null;
        try {
            // Locale.US keeps the id in ASCII digits; for example, person 7 gives a path ending in
            // /people/7/pusher_channel_auth.
            String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_PUSHER_CHANNEL_AUTH(), loggedInPersonId);
            String modifyChannels = organizationParser.createPusherChannelAuthorizationRequest(socketId, channelName,
                    loggedInUserExternalId, loggedInUserName, channelData, add);
            ApiResponseWithStatus apiResponse = apiClient.doPost(context, request,
                    modifyChannels, "application/json", "application/json");
            // Only a status that ApiUtils counts as successful leads to parsing; any other status
            // leaves the result null.
            if (ApiUtils.getInstance().apiCallSuccessful(apiResponse.responseCode)) {
                result = organizationParser.parsePusherAuthorizationData(apiResponse.responseData);
            }
        } catch (Exception e) {
            // Failures from building the request, from the POST and from parsing all end here, and
            // the method returns null.
            Log.e(TAG, "Error executing pusher channel authorization request: " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public ApiResponseWrapper sendPusherSessionEvent(String jsonBody, Context context) {

        ApiResponseWrapper apiResponse = null;

        try {
            // The caller's JSON is posted without being checked. The wrapper carries the raw
            // status and body so that the caller can judge success; the method returns null only
            // when an exception was caught.
            String request = OrganizationApiConstants.API_REQUEST_LIVE_UPDATES();
            ApiResponseWithStatus response = apiClient.doPost(context, request,
                    jsonBody, "application/json", "application/json");
            apiResponse = new ApiResponseWrapper(response.responseCode, response.responseData);

        } catch (Exception e) {
            Log.e(TAG, "Error executing request send pusher sessions event: " + e.getMessage(), e);
        }
        return apiResponse;
    }

    @Override
    public String getEncryptedIdentifier(Context context, int personId) {

        String encryptedIdentifier = null;

        // A null here covers both a failed request and an empty body, and skips parsing entirely.
        String encryptedIdentifierJson = getEncryptedIdentifierJson(context, personId);

        if (encryptedIdentifierJson != null) {
            try {
                // Expects the shape {"data":{"attributes":{"encrypted_identifier":...}}}. A
                // missing or non-object level throws JSONException, so the method returns null.
                JSONObject data = new JSONObject(encryptedIdentifierJson);
                data = data.getJSONObject("data");
                data = data.getJSONObject("attributes");
                encryptedIdentifier = data.getString("encrypted_identifier");
            } catch (JSONException jsonException) {
                Log.e(TAG, "Error executing request to get Zendesk encrypted user identifier: " + jsonException.getMessage(), jsonException);
            }
        }

        return encryptedIdentifier;
    }

    @Override
    public AccessToken getLinkedAccountAccessToken(Context context, int personId) {

        AccessToken accessToken = null;

        String accessTokenJson = null;
        try {
            String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_LINKED_ACCOUNT_ACCESS_TOKEN(), personId);
            // The status code is not checked: any non-null body, including an error body, goes to
            // parseAccessToken.
            ApiResponseWithStatus response = apiClient.doPost(context, request,
                    ApiUtils.getInstance().emptyApiRequestBody(), "application/json", "application/json");
            accessTokenJson = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get linked account access token: " + e.getMessage(), e);
        }
        if (accessTokenJson != null) {
            accessToken = organizationParser.parseAccessToken(accessTokenJson);
        }

        return accessToken;
    }

    @Override
    public List<LinkedAccount> getLinkedAccounts(Context context, int personId) {

        List<LinkedAccount> linkedAccounts = new ArrayList<>();

        // The empty container exists only to carry the first URL into the paging loop below. After
        // the first pass it is replaced by the parsed page.
        BaseModelContainer connectedPeople = new ConnectedPeople();
        String request = String.format(Locale.US, OrganizationApiConstants.PEOPLE_API_REQUEST_CONNECTED_PEOPLE(), personId);
        connectedPeople.setNextLink(request);

        // Stops when a page has no next link or the parser returns null. A parse failure keeps the
        // accounts collected from earlier pages.
        while (connectedPeople != null && connectedPeople.getNextLink() != null) {
            String connectedPeopleJson = null;
            try {
                ApiResponseWithStatus response = apiClient.doGet(context, connectedPeople.getNextLink());
                connectedPeopleJson = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get connected people: " + e.getMessage(), e);
            }
            if (connectedPeopleJson != null) {
                connectedPeople = organizationParser.parseConnectedPeople(connectedPeopleJson);
                if (connectedPeople != null) {
                    List<ConnectedPerson> connectedPeopleResult = connectedPeople.getDataItemList();
                    for (ConnectedPerson connectedPerson : connectedPeopleResult) {
                        LinkedAccount linkedAccount = new LinkedAccount();
                        linkedAccount.setId(connectedPerson.getId());
                        // Joins the non-empty name parts with one space. For example, "Ann" and
                        // "Lee" give "Ann Lee", a last name alone gives "Lee", and no names give
                        // "".
                        StringBuilder nameSB = new StringBuilder();
                        if (!TextUtils.isEmpty(connectedPerson.getFirstName())) {
                            nameSB.append(connectedPerson.getFirstName());
                        }
                        if (!TextUtils.isEmpty(connectedPerson.getLastName())) {
                            if (nameSB.length() > 0) {
                                nameSB.append(" ");
                            }
                            nameSB.append(connectedPerson.getLastName());
                        }
                        linkedAccount.setName(nameSB.toString());
                        linkedAccount.setOrganizationId(connectedPerson.getOrganizationId());
                        linkedAccount.setOrganizationName(connectedPerson.getOrganizationName());
                        linkedAccounts.add(linkedAccount);
                    }
                }
            } else {
                // A failed fetch drops pages already read, so the caller gets null rather than a
                // partial list. Clearing the container ends the loop.
                linkedAccounts = null;
                connectedPeople = null;
            }
        }

        return linkedAccounts;
    }

    @Override
    public Organization getOrganization(Context context, boolean includeServiceTypes) {

        Organization organization = null;

        String organizationJson = null;
        try {
            ApiResponseWithStatus response = apiClient.doGet(context, OrganizationApiConstants.API_REQUEST_ORGANIZATION());
            organizationJson = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get organization: " + e.getMessage(), e);
        }
        if (organizationJson != null) {
            organization = organizationParser.parseOrganizationData(organizationJson);

            // Folders and service types come from two separate paged endpoints and are linked
            // below only by matching ids.
            if (includeServiceTypes) {
                List<ServiceType> folders = getServiceTypes(context, OrganizationApiConstants.API_REQUEST_ORGANIZATION_FOLDERS());
                List<ServiceType> serviceTypes = getServiceTypes(context, OrganizationApiConstants.API_REQUEST_ORGANIZATION_SERVICE_TYPES());

                // at this point, we have all the folders and all the service types
                // 1. loop through all service types.  if a service type has a parent, find the parent in the folder list
                // and add the service type to that folder
                for (ServiceType serviceType : serviceTypes) {
                    for (ServiceType folder : folders) {
                        // The break attaches each service type to the first folder whose id equals
                        // its parent id.
                        if (folder.getId() == serviceType.getParentId()) {
                            folder.getServiceTypes().add(serviceType);
                            break;
                        }
                    }
                }

                // 2. loop through all folders.  if a folder has a parent, find the parent in the folder list
                // and add the folder to that folders service types
                for (ServiceType folder : folders) {
                    for (ServiceType childFolder : folders) {
                        // There is no break here, so every folder whose parent id names this
                        // folder is nested under it. For example, folders 8 and 9 with parent 5
                        // both go into folder 5.
                        if (folder.getId() == childFolder.getParentId()) {
                            folder.getServiceTypes().add(childFolder);
                        }
                    }
                }

                // 3. loop through all folders.  if a folder has no parent, add it to the organization service types
                for (ServiceType folder : folders) {
                    // A parent id of 0 marks a top-level entry. Folders are added before service
                    // types, so the organization list starts with the top-level folders.
                    if (folder.getParentId() == 0) {
                        organization.getServiceTypes().add(folder);
                    }
                }

                // 4. loop through all service types.  if a service types has no parent, add it to the organization service types
                for (ServiceType serviceType : serviceTypes) {
                    if (serviceType.getParentId() == 0) {
                        organization.getServiceTypes().add(serviceType);
                    }
                }
            }
        }

        return organization;
    }

    @Override
    public ServiceType getServiceType(int serviceTypeId, boolean includeAttachments,
                                      boolean includePlanPersonCategories,
                                      boolean includePlanNoteCategories,
                                      Context context) {
        ServiceType serviceType = null;

        String serviceTypeJson = null;
        try {
            String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_SERVICE_TYPE(), serviceTypeId);
            ApiResponseWithStatus response = apiClient.doGet(context, request);
            serviceTypeJson = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get service type: " + e.getMessage(), e);
        }
        if (serviceTypeJson != null) {
            serviceType = organizationParser.parseServiceTypeData(serviceTypeJson);
            // The extra requests run only when the service type itself parsed. Otherwise the
            // method returns null and none of the flags is used.
            if (serviceType != null) {
                if (includePlanPersonCategories) {
                    List<PlanPersonCategory> planPersonCategories = getPlanPersonCategories(serviceTypeId, context);
                    // A null list means a category page failed, and the service type keeps only
                    // the categories it was parsed with.
                    if (planPersonCategories != null) {
                        serviceType.getPlanPersonCategories().addAll(planPersonCategories);
                    }
                }
                if (includePlanNoteCategories) {
                    List<PlanNoteCategory> planNoteCategories = getPlanNoteCategories(serviceTypeId, context);
                    if (planNoteCategories != null) {
                        serviceType.getPlanNoteCategories().addAll(planNoteCategories);
                    }
                }
                if (includeAttachments) {
                    List<Attachment> serviceTypeAttachments = getServiceTypeAttachments(serviceTypeId, context);
                    // No null check is needed, because the attachment fetcher always returns a
                    // list, possibly empty or partial.
                    serviceType.getAttachments().addAll(serviceTypeAttachments);
                }
            }
        }

        return serviceType;
    }

    /**
     * Public, but not part of OrganizationApi. It returns every category across all pages, or null
     * if any page fails to fetch, which discards the earlier pages.
     */
    public List<PlanNoteCategory> getPlanNoteCategories(int serviceTypeId, Context context) {

        List<PlanNoteCategory> planNoteCategories = new ArrayList<>();

        BaseModelContainer planNoteCategoriesContainer = new PlanNoteCategories();
        String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_PLAN_NOTE_CATEGORIES(), serviceTypeId);
        planNoteCategoriesContainer.setNextLink(request);

        while (planNoteCategoriesContainer != null && planNoteCategoriesContainer.getNextLink() != null) {
            String planNoteCategoriesJson = null;
            try {
                ApiResponseWithStatus response = apiClient.doGet(context, planNoteCategoriesContainer.getNextLink());
                planNoteCategoriesJson = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get plan note categories: " + e.getMessage(), e);
            }
            if (planNoteCategoriesJson != null) {
                planNoteCategoriesContainer = organizationParser.parsePlanNoteCategoriesData(planNoteCategoriesJson);
                if (planNoteCategoriesContainer != null) {
                    List<PlanNoteCategory> planNoteCategoriesResult = planNoteCategoriesContainer.getDataItemList();
                    for (PlanNoteCategory planNoteCategory : planNoteCategoriesResult) {
                        planNoteCategories.add(planNoteCategory);
                    }
                }
            } else {
                planNoteCategories = null;
                planNoteCategoriesContainer = null;
            }
        }

        return planNoteCategories;
    }

    /**
     * Pages through the teams endpoint, which also includes team positions. A failed fetch returns
     * null, while a parse failure returns the pages read so far.
     */
    public List<PlanPersonCategory> getPlanPersonCategories(int serviceTypeId, Context context) {

        List<PlanPersonCategory> planPersonCategories = new ArrayList<>();

        BaseModelContainer planPersonCategoriesContainer = new PlanPersonCategories();
        String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_TEAMS(), serviceTypeId);
        planPersonCategoriesContainer.setNextLink(request);

        while (planPersonCategoriesContainer != null && planPersonCategoriesContainer.getNextLink() != null) {
            String planPersonCategoriesJson = null;
            try {
                ApiResponseWithStatus response = apiClient.doGet(context, planPersonCategoriesContainer.getNextLink());
                planPersonCategoriesJson = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get teams: " + e.getMessage(), e);
            }
            if (planPersonCategoriesJson != null) {
                planPersonCategoriesContainer = organizationParser.parsePlanPersonCategoriesData(planPersonCategoriesJson);
                if (planPersonCategoriesContainer != null) {
                    List<PlanPersonCategory> personCategoriesResult = planPersonCategoriesContainer.getDataItemList();
                    for (PlanPersonCategory planPersonCategory : personCategoriesResult) {
                        planPersonCategories.add(planPersonCategory);
                    }
                }
            } else {
                planPersonCategories = null;
                planPersonCategoriesContainer = null;
            }
        }

        return planPersonCategories;
    }

    /**
     * Unlike the other paged fetchers, this one never returns null. A failed page ends the loop
     * and keeps the items already collected.
     */
    private List<ServiceType> getServiceTypes(Context context, String requestUrl) {

        List<ServiceType> serviceTypes = new ArrayList<>();

        BaseModelContainer serviceTypesContainer = new ServiceTypes();
        serviceTypesContainer.setNextLink(requestUrl);

        while (serviceTypesContainer != null && serviceTypesContainer.getNextLink() != null) {
            String serviceTypesJson = null;
            try {
                ApiResponseWithStatus response = apiClient.doGet(context, serviceTypesContainer.getNextLink());
                serviceTypesJson = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get service types: " + e.getMessage(), e);
            }
            if (serviceTypesJson != null) {
                serviceTypesContainer = organizationParser.parseServiceTypesData(serviceTypesJson);
                if (serviceTypesContainer != null) {
                    List<ServiceType> serviceTypesResult = serviceTypesContainer.getDataItemList();
                    for (ServiceType serviceType : serviceTypesResult) {
                        serviceTypes.add(serviceType);
                    }
                    // Runs after each parsed page and before the loop reads that container's next
                    // link again.
                    ApiUtils.getInstance().dynamicallyAdjustPerPageParameter(serviceTypesContainer);
                }
            } else {
                serviceTypesContainer = null;
            }
        }

        return serviceTypes;
    }

    /**
     * Attachments are parsed by SharedParser rather than OrganizationParser. A failure ends paging
     * and returns what was collected, never null.
     */
    private List<Attachment> getServiceTypeAttachments(int serviceTypeId, Context context) {

        List<Attachment> serviceTypeAttachments = new ArrayList<>();

        BaseModelContainer attachmentsContainer = new Attachments();
        String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_SERVICE_TYPE_ATTACHMENTS(), serviceTypeId);
        attachmentsContainer.setNextLink(request);

        while (attachmentsContainer != null && attachmentsContainer.getNextLink() != null) {
            String attachmentsJson = null;
            try {
                ApiResponseWithStatus response = apiClient.doGet(context, attachmentsContainer.getNextLink());
                attachmentsJson = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get service type attachments: " + e.getMessage(), e);
            }
            if (attachmentsJson != null) {
                attachmentsContainer = sharedParser.parseAttachmentsData(attachmentsJson);
                if (attachmentsContainer != null) {
                    List<Attachment> attachments = attachmentsContainer.getDataItemList();
                    for (Attachment attachment : attachments) {
                        serviceTypeAttachments.add(attachment);
                    }
                }
            } else {
                attachmentsContainer = null;
            }
        }

        return serviceTypeAttachments;
    }

    private String getEncryptedIdentifierJson(Context context, int personId) {
        // The POST sends ApiUtils' empty request body. The caller gets the raw body whatever the
        // status, or null if an exception was caught.
        String encryptedIdentifierJson = null;
        try {
            String request = String.format(Locale.US, OrganizationApiConstants.API_REQUEST_ZENDESK_ENCRYPTED_IDENTIFIER(), personId);
            ApiResponseWithStatus response = apiClient.doPost(context, request,
                    ApiUtils.getInstance().emptyApiRequestBody(), "application/json", "application/json");
            encryptedIdentifierJson = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get Zendesk encrypted user identifier: " + e.getMessage(), e);
        }
        return encryptedIdentifierJson;
    }
}
