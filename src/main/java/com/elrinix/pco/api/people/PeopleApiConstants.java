/*
 * Builds request URL templates for people and services endpoints; each is a method that reads
 * ApiConstants.getUrl() on every call, and most hold %d or %s placeholders that callers fill with
 * String.format.
 */
package com.elrinix.pco.api.people;

import com.elrinix.pco.api.ApiConstants;

public class PeopleApiConstants extends ApiConstants {

    public static final String API_REQUEST_AVAILABLE_SIGNUPS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d/available_signups";
    }
    /**
     * Limits messages to the Services app, filters by the %s value such as "received" or "sent",
     * includes recipients and message group, and orders newest first.
     */
    public static final String PEOPLE_API_REQUEST_MESSAGES() {
        return "https://" + ApiConstants.getUrl() + "/people/v2/people/%d/messages" + "?where[app_name]=Services&filter=%s&include=to,message_group&order=-created_at";
    }
    /**
     * Unlike API_REQUEST_PERSON below, this targets the People service and includes addresses,
     * emails and phone numbers, the source of contact data.
     */
    public static final String PEOPLE_API_REQUEST_PERSON() {
        return "https://" + ApiConstants.getUrl() + "/people/v2/people/%d?include=addresses,emails,phone_numbers";
    }
    public static final String API_REQUEST_PERSON() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d";
    }
    public static final String API_REQUEST_PERSON_SCHEDULE() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d/schedules/%s";
    }
    /**
     * Only future blockouts are requested.
     */
    public static final String API_REQUEST_PERSON_BLOCKOUTS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d/blockouts" + "?filter=future";
    }
    public static final String API_REQUEST_PERSON_SCHEDULES() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d/schedules";
    }
    public static final String API_REQUEST_PERSON_TEXT_SETTINGS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d/text_settings";
    }
    public static final String API_REQUEST_ME() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/me";
    }
    public static final String API_REQUEST_CARRIERS() {
        return "https://" + ApiConstants.getUrl() + "/people/v2/carriers";
    }
    /**
     * Includes each plan person's team and declined plan times.
     */
    public static final String API_REQUEST_PERSON_PLAN_PEOPLE() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/people/%d/plan_people" + "?include=team,declined_plan_times";
    }
}
