/*
 * Builds each attachment endpoint URL on every call from the inherited getUrl(), so a change of
 * host is picked up without restarting.
 */
package com.elrinix.pco.api.organization;

import com.elrinix.pco.api.ApiConstants;

public class AttachmentApiConstants extends ApiConstants {

    /**
     * The URL prefix for attachment API links.
     */
    public static final String API_REQUEST_ATTACHMENT_API_LINK_PREFIX() { return "https://" + getUrl(); }
    public static final String API_REQUEST_GET_TRANSPOSED_ATTACHMENT_URL() { return "https://" + getUrl() + "/services/v2/chord_chart_transpose"; }
    /**
     * The %d must be filled with String.format before use; for example, 42 gives a path ending in
     * /people/42/skip_filter.
     */
    public static final String API_REQUEST_GET_SKIPPED_ATTACHMENTS() { return "https://" + getUrl() + "/services/v2/people/%d/skip_filter"; }
}
