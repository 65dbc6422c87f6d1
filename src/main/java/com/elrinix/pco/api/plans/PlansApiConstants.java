package com.elrinix.pco.api.plans;

import com.elrinix.pco.api.ApiConstants;

public class PlansApiConstants extends ApiConstants {

    /**
     * The host comes from getLiveUrl, not the getUrl host the API templates use; the single %d is
     * the plan id, and mobile_view=false is added to the query.
     */
    public static final String PLAN_URL() {
        return "https://" + ApiConstants.getLiveUrl() + "/plans/%d?mobile_view=false";
    }

    /**
     * Same path as PLAN_URL without the mobile_view query.
     */
    public static final String COPY_PLAN_URL() {
        return "https://" + ApiConstants.getLiveUrl() + "/plans/%d";
    }

    public static final String API_REQUEST_PLAN_LIST() {
        // One %d, the service type id; the query asks for future plans ordered by sort date with
        // their series included.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans?include=series&order=sort_date&filter=future";
    }
    public static final String API_REQUEST_PLAN_PAST_PLAN() {
        // The leading minus sorts by sort date descending, and per_page=1 limits the page to a
        // single plan, the most recent past one.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans?filter=past&order=-sort_date&per_page=1";
    }
    public static final String API_REQUEST_NO_DATES_PLAN_LIST() {
       // No order or paging parameters are given, so the server's defaults apply.
       return"https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans?filter=no_dates";
    }

    public static final String API_REQUEST_PLAN() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d";
    }

    public static final String API_REQUEST_PLAN_ITEMS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items";
    }
    public static final String API_REQUEST_PLAN_ITEMS_FOR_ATTACHMENTS() {
        // Asks for media, song, arrangement and key records in the same response and raises the
        // page size to 100, which reduces follow-up requests.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items?include=media,song,arrangement,key&per_page=100";
    }

    public static final String API_REQUEST_PLAN_NOTES() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/notes";
    }

    public static final String API_REQUEST_PLAN_ITEM() {
        // Three %d slots: service type, plan, item. API_REQUEST_DELETE_PLAN_ITEM and
        // API_REQUEST_UPDATE_PLAN_ITEM return this identical string.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d";
    }

    public static final String API_REQUEST_DELETE_PLAN_ITEM() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d";
    }

    public static final String API_REQUEST_UPDATE_PLAN_ITEM() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d";
    }
    public static final String API_REQUEST_ADD_PLAN_ITEM() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items";
    }

    public static final String API_REQUEST_PLAN_ITEM_TIME() {
        // Four slots: service type, plan, item, item time.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d/item_times/%d";
    }

    public static final String API_REQUEST_ADD_PLAN_ITEM_TIME() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d/item_times";
    }

    public static final String API_REQUEST_UPDATE_PLAN_ITEM_ORDER() {
        // Only the service type and plan are filled in; the path ends in item_reorder rather than
        // an item id.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/item_reorder";
    }
    public static final String API_REQUEST_ADD_PLAN_ITEM_NOTE() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d/item_notes";
    }

    public static final String API_REQUEST_PLAN_TIME() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/plan_times/%d";
    }

    public static final String API_REQUEST_PLAN_ITEM_WITH_KEY() {
        // Same item path as API_REQUEST_PLAN_ITEM plus include=key, so the item's key can come
        // back in the same response.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/items/%d?include=key";
    }

    public static final String API_REQUEST_NEEDED_POSITION() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/needed_positions/%d";
    }

    public static final String API_REQUEST_TEAM_MEMBER() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/team_members/%d";
    }

    public static final String API_REQUEST_PLAN_ATTACHMENT() {
        // The last slot is %s because attachment ids are strings; zooms are included.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/all_attachments/%s?include=zooms";
    }

    public static final String API_REQUEST_ALL_PLAN_ATTACHMENTS() {
        // Lists the plan's attachments 100 per page, with zooms included.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/all_attachments?include=zooms&per_page=100";
    }

    public static final String API_REQUEST_PLAN_SELECTED_ATTACHMENTS() {
        // Same shape as the all-attachments template, but it targets the selected_attachments
        // collection.
        return "https://" + ApiConstants.getUrl() + "/services/v2/service_types/%d/plans/%d/selected_attachments?include=zooms&per_page=100";
    }

}
