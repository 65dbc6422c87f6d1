package com.elrinix.pco.api.songs;

import com.elrinix.pco.api.ApiConstants;

public class SongsApiConstants extends ApiConstants {

    /**
     * No attachment chosen: a song or arrangement dragged without a particular file leaves the
     * plan item's selected attachment unset.
     */
    public static final String MUSIC_STAND_ATTACHMENT_ID_DEFAULT_VALUE = null;

    /**
     * Methods rather than constants, as in PlansApiConstants, so the host is read on every call.
     * Placeholders: page size, then the order, e.g. "title" or "-last_scheduled_at". Filter
     * parameters are appended by the caller, each starting with "&".
     */
    public static final String API_REQUEST_SONGS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs?per_page=%d&order=%s";
    }

    public static final String API_REQUEST_SONG() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d";
    }

    public static final String API_REQUEST_SONG_ATTACHMENTS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/attachments?include=zooms";
    }

    /**
     * Placeholders: the song, then the order, e.g. "plan_sort_date".
     */
    public static final String API_REQUEST_SONG_SCHEDULES() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/song_schedules?order=%s";
    }

    public static final String API_REQUEST_ARRANGEMENTS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements";
    }

    /**
     * The arrangement and update URLs are the same path; GET reads it and PATCH updates it.
     */
    public static final String API_REQUEST_ARRANGEMENT() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d";
    }

    public static final String API_REQUEST_UPDATE_ARRANGEMENT() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d";
    }

    public static final String API_REQUEST_ARRANGEMENT_ATTACHMENTS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d/attachments?include=zooms";
    }

    public static final String API_REQUEST_ARRANGEMENT_TAGS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d/tags";
    }

    public static final String API_REQUEST_KEYS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d/keys";
    }

    /**
     * Three placeholders, in this order: song, arrangement, key.
     */
    public static final String API_REQUEST_KEY() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d/keys/%d";
    }

    public static final String API_REQUEST_KEY_ATTACHMENTS() {
        return "https://" + ApiConstants.getUrl() + "/services/v2/songs/%d/arrangements/%d/keys/%d/attachments?include=zooms";
    }

}
