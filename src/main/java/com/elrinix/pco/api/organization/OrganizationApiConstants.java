/*
 * Builds the absolute HTTPS endpoint URLs for the organization API. The host is read from the
 * inherited getUrl, or from getUploadUrl for file upload, each time a method is called rather than
 * being stored. URLs that contain %d are templates for String.format. For example, formatting
 * API_REQUEST_SERVICE_TYPE with 42 gives a path ending in
 * /service_types/42?include=time_preference_options.
 */
package com.elrinix.pco.api.organization;

import com.elrinix.pco.api.ApiConstants;

public class OrganizationApiConstants extends ApiConstants {

    public final static String API_REQUEST_PUSHER_CHANNEL_AUTH() {
        return "https://" + getUrl()
                + "/services/v2/people/%d/pusher_channel_auth";
    }

    public final static String API_REQUEST_LIVE_UPDATES() {
        return "https://" + getUrl()
                + "/services/v2/live_updates";
    }

    /**
     * The only URL built on the upload host rather than on getUrl.
     */
    public final static String API_REQUEST_UPLOAD_FILE() {
        return "https://" + getUploadUrl()
                + "/v2/files";
    }

    public static final String API_REQUEST_SERVICE_TYPE_ATTACHMENTS() {
        return "https://" + getUrl()
                + "/services/v2/service_types/%d/attachments?include=zooms";
    }

    public final static String API_REQUEST_ZENDESK_ENCRYPTED_IDENTIFIER() {
        return "https://" + getUrl()
                + "/services/v2/people/%d/generate_identifier";
    }

    /**
     * The root of the services API; its response is parsed as the organization itself.
     */
    public final static String API_REQUEST_ORGANIZATION() {
        return "https://" + getUrl()
                + "/services/v2/";
    }

    public final static String API_REQUEST_ORGANIZATION_FOLDERS() {
        return "https://" + getUrl()
                + "/services/v2/folders/";
    }

    public final static String API_REQUEST_ORGANIZATION_SERVICE_TYPES() {
        return "https://" + getUrl()
                + "/services/v2/service_types/";
    }

    public final static String API_REQUEST_SERVICE_TYPE() {
        return "https://" + getUrl()
                + "/services/v2/service_types/%d" +
                "?include=time_preference_options";
    }

    public final static String API_REQUEST_PLAN_NOTE_CATEGORIES() {
        return "https://" + getUrl()
                + "/services/v2/service_types/%d/plan_note_categories/";
    }

    public final static String API_REQUEST_TEAMS() {
        return "https://" + getUrl()
                + "/services/v2/service_types/%d/teams?include=team_positions";
    }

    /**
     * Lies outside /services/v2 on the same host. It is posted with an empty body, and its
     * response is parsed as an access token.
     */
    public final static String API_REQUEST_LINKED_ACCOUNT_ACCESS_TOKEN() {
        return "https://" + getUrl()
                + "/switch_account/%d";
    }

    /**
     * Uses the people API rather than the services API. Its pages are followed through the next
     * links the parser returns.
     */
    public final static String PEOPLE_API_REQUEST_CONNECTED_PEOPLE() {
        return "https://" + getUrl()
                + "/people/v2/people/%d/connected_people";
    }
}
