/*
 * Process-wide helper for the API layer, reached through getInstance. It rewrites paging links by
 * plain text substitution of their per_page and offset values, classifies HTTP status codes, reads
 * response streams, checks connectivity, builds the songs sort value and reads parts of the stored
 * OAuth token. The single instance holds an organization helper and an access token controller,
 * both obtained from factories at construction and shared by every caller. Credential and login
 * calls go straight through to these two objects.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationResourceDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.ModelContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import oauth.AccessToken;

public class ApiUtils {

    private String TAG = ApiUtils.class.getName();

    @SuppressWarnings("FieldCanBeLocal")
    private OrganizationResourceDataHelper organizationResourceDataHelper;
    private AccessTokenController accessTokenController;

    private Map<Integer, String> apiErrorCodeMessageMap;

    /**
     * Uses String.replace, so every occurrence of "per_page=<current>" changes. For example, with
     * current 25 and new 100, "?per_page=25&offset=25" becomes "?per_page=100&offset=25".
     */
    private static String setPerPage(String nextLink, int currentPerPage, int newPerPage) {
        String updatedLink = nextLink.replace("per_page=" + currentPerPage, "per_page=" + newPerPage);
        return updatedLink;
    }

    /**
     * Adds "&" only when the link does not already end with one. For example, "?offset=25" becomes
     * "?offset=25&per_page=100", and "?offset=25&" becomes "?offset=25&per_page=100".
     */
    private static String addPerPage(String nextLink, int newPerPage) {
        StringBuilder newNextLinkBuilder = new StringBuilder(nextLink);
        if (!nextLink.endsWith("&")) {
            newNextLinkBuilder.append("&");
        }
        return newNextLinkBuilder.append("per_page").append("=").append(newPerPage).toString();
    }

    /**
     * Same text substitution as setPerPage, applied to "offset=<current>".
     */
    private static String setNewOffset(String nextLink, int currentOffSet, int newOffset) {
        String updatedLink = nextLink.replace("offset=" + currentOffSet, "offset=" + newOffset);
        return updatedLink;
    }

    /**
     * The holder class is initialized on its first access, so the instance is built lazily, and
     * JVM class initialization ensures it is built only once, even across threads.
     */
    public static final ApiUtils getInstance() {
        return ApiUtilsHolder.INSTANCE;
    }

    private static class ApiUtilsHolder {
        private static ApiUtils INSTANCE = new ApiUtils();
    }

    /**
     * Runs once for the singleton. Both collaborators come from their factories here, and the map
     * ties the status codes 400, 401, 403, 404, 500 and 503 to user-facing messages.
     */
    private ApiUtils() {
        organizationResourceDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationResourceDataHelper();
        accessTokenController = OAuthHelperFactory.getInstance().createAccessTokenController();
        apiErrorCodeMessageMap = new HashMap<Integer, String>();
        apiErrorCodeMessageMap.put(HttpURLConnection.HTTP_BAD_REQUEST, "Bad action was performed");
        apiErrorCodeMessageMap.put(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized to perform this action");
        apiErrorCodeMessageMap.put(HttpURLConnection.HTTP_FORBIDDEN, "No permission to perform this action");
        apiErrorCodeMessageMap.put(HttpURLConnection.HTTP_NOT_FOUND, "Unknown action was performed");
        apiErrorCodeMessageMap.put(HttpURLConnection.HTTP_INTERNAL_ERROR, "Server problem encountered");
        apiErrorCodeMessageMap.put(HttpURLConnection.HTTP_UNAVAILABLE, "Server is offline for maintenance");
    }

    public void clearCurrentLoggedInOrganizationId(Context context) {
        organizationResourceDataHelper.clearLoggedInOrganizationId(context);
    }

    /**
     * Removes the stored access token first, then the remembered organization id.
     */
    public void clearCredentials(Context context) {
        accessTokenController.clear(context);
        clearCurrentLoggedInOrganizationId(context);
    }

    public boolean loggedIn(Context context) {
        return accessTokenController.isAvailable(context);
    }

    /**
     * Widens the next page to 100 items when at least 100 remain. For example, with total 350 and
     * count 25, 325 remain; "per_page=25" is rewritten to "per_page=100", and a link with no
     * per_page gets "&per_page=100" appended. A value already at 100 or above is left alone.
     */
    public void dynamicallyAdjustPerPageParameter(ModelContainer<?> modelContainer) {
        if (modelContainer != null && modelContainer.getNextLink() != null) {
            // figure out if per_page in next link exists, if it does determine if value < 100
            // if it is not set per_page to 100 (or add per_page=100 to the end)
            if (modelContainer.getTotalCount() - modelContainer.getCount() >= 100) {
                try {
                    Uri nextLinkUri = Uri.parse(modelContainer.getNextLink());
                    String nextLinkPerPageParameter = nextLinkUri.getQueryParameter("per_page");
                    if (nextLinkPerPageParameter != null) {
                        // A non-numeric value throws NumberFormatException here; the catch below
                        // logs it and leaves the link unchanged.
                        int nextLinkPerPageParamValue = Integer.valueOf(nextLinkPerPageParameter);
                        if (nextLinkPerPageParamValue < 100) {
                            modelContainer.setNextLink(setPerPage(modelContainer.getNextLink(), nextLinkPerPageParamValue, 100));
                        }
                    } else {
                        modelContainer.setNextLink(addPerPage(modelContainer.getNextLink(), 100));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to generate next link: " + e.getMessage());
                }
            }
        }
    }

    /**
     * A 401 response means the token should be refreshed.
     */
    public boolean shouldRefreshAccessToken(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * Uses the same 401 test as shouldRefreshAccessToken; which meaning applies depends only on
     * when the caller asks.
     */
    public boolean refreshAccessTokenFailed(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * Inclusive range, so 200 and 204 count as success, while 199 and 300 do not.
     */
    public boolean apiCallSuccessful(int responseCode) {
        return responseCode >= 200 && responseCode <= 299;
    }

    public boolean apiCallSuccessful(ApiResponseWrapper apiResponseWrapper) {
        return apiResponseWrapper != null && apiCallSuccessful(apiResponseWrapper.responseCode);
    }

    /**
     * 429 is the Too Many Requests status that servers return when rate limiting.
     */
    public boolean apiCallTooManyRequests(int responseCode) {
        return responseCode == 429;
    }

    /**
     * Reads the stream to its end without closing it. A null stream gives an empty array.
     */
    public byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (inputStream != null) {
            // Reads in 8 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                // Writes only the count bytes just read, since a read may fill only part of the
                // buffer.
                bytes.write(buffer, 0, count);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * An empty JSON object, for requests that need a body but carry no fields.
     */
    public String emptyApiRequestBody() {
        return "{}";
    }

    /**
     * Returns false when there is no active network, as well as when the active network is not
     * connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Returns null when the URL has no offset parameter, when the next offset would reach
     * totalCount, or when parsing fails. For example, offset=50 with perPage 25 and total 100
     * gives offset=75, while offset=75 gives 100, which is not below 100, so the result is null.
     */
    public String generateNextLink(String currentURLString, int perPageParam, int totalCount) {
        String nextLink = null;
        try {
            Uri currentURL = Uri.parse(currentURLString);
            String offsetParam = currentURL.getQueryParameter("offset");
            if (offsetParam != null) {
                int offsetParamValue = Integer.valueOf(offsetParam);
                int newOffSet = offsetParamValue + perPageParam;
                if (newOffSet < totalCount) {
                    nextLink = setNewOffset(currentURLString, offsetParamValue, newOffSet);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to generate next link: " + e.getMessage());
        }
        return nextLink;
    }

    /**
     * Returns "" rather than null when the controller holds no token.
     */
    public String getOAuthToken(Context context) {
        String token = "";
        AccessToken accessToken = accessTokenController.get(context);
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        return token;
    }

    /**
     * Like getOAuthToken, this falls back to "" when no token is stored.
     */
    public String getOAuthTokenSecret(Context context) {
        String tokenSecret = "";
        AccessToken accessToken = accessTokenController.get(context);
        if (accessToken != null) {
            tokenSecret = accessToken.getTokenSecret();
        }
        return tokenSecret;
    }

    /**
     * Like getOAuthToken, this falls back to "" when no token is stored.
     */
    public String getOAuthTokenRawResponse(Context context) {
        String tokenRawResponse = "";
        AccessToken accessToken = accessTokenController.get(context);
        if (accessToken != null) {
            tokenRawResponse = accessToken.getRawResponse();
        }
        return tokenRawResponse;
    }

    /**
     * Selection 0 sorts by title and any other selection sorts by last_scheduled_at. A direction
     * of exactly 1 adds a leading "-". For example, selection 0 with direction 1 gives "-title",
     * and selection 2 with direction 0 gives "last_scheduled_at".
     */
    public String generateOrderByForSongs(SongsDataHelper songsDataHelper, Context context) {
        String orderByValue = null;

        int orderBySelection = songsDataHelper.getSavedSortByValue(context);
        int sortDirection = songsDataHelper.getSavedSortDirectionValue(context);

        if (orderBySelection == 0 /* Title */) {
            orderByValue = ((sortDirection != 1) ? "" : "-") + "title";
        } else {
            orderByValue = ((sortDirection != 1) ? "" : "-") + "last_scheduled_at";
        }

        return orderByValue;
    }

    /**
     * Returns null when openAttachment returns null.
     */
    public String getAttachmentUrl(Attachment attachment, AttachmentApi attachmentApi, Context context) {
        String attachmentUrl = null;
        AttachmentActivity attachmentActivity = attachmentApi.openAttachment(context, attachment);
        if (attachmentActivity != null) {
            attachmentUrl = attachmentActivity.getAttachmentUrl();
        }
        return attachmentUrl;
    }
}
