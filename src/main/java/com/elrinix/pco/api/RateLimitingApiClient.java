/*
 * Sends each DELETE, GET, multipart POST, PATCH and POST through a ChannelThrottler, queued under
 * the current person's id, and blocks the calling thread on the returned Future until the
 * throttler has run the request. Each queued task calls the wrapped client, passes that response's
 * rate-limit headers back to the throttler for the same person, and repeats the request after the
 * Retry-After pause while too many requests are reported. The throttler is the one piece of state
 * shared by all calls, and the headers of each response update its limits before the next request
 * is queued. Attachment streams skip the throttler entirely.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.api.throttler.ChannelThrottler;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class RateLimitingApiClient implements ApiClient {

    // Wraps another ApiClient, routing its calls through a per-person throttler
    // and retrying calls that were answered with "too many requests"

    private PeopleDataHelper peopleDataHelper;

    /**
     * Every submit and every limit update passes a person id, so queuing and the limits read from
     * headers are both keyed by person.
     */
    private final ChannelThrottler throttler;

    /**
     * Does the real request work; every retry calls it again with the same arguments.
     */
    private final ApiClient wrappedApiClient;

    /**
     * The person helper comes from the factory singleton here, not from the caller.
     */
    public RateLimitingApiClient(ChannelThrottler throttler, ApiClient wrappedApiClient) {
        peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
        this.throttler = throttler;
        this.wrappedApiClient = wrappedApiClient;
    }

    @Override
    public ApiResponseWithStatus doDelete(final Context context, final String url) throws InterruptedException, ExecutionException {
        // The person id is read on the calling thread when the task is queued; result.get() then
        // waits until the throttler has run the task, and anything thrown inside call() comes back
        // as an ExecutionException.
        Future result = throttler.submit(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {

                // ---------------------------------------------
                // PERFORM ACTUAL API CALL
                // ---------------------------------------------

                ApiResponseWithStatus apiResponse = wrappedApiClient.doDelete(context, url);

                // before returning, do any API Rate processing required
                processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);

                // Allows up to 5 retries after the first try, so at most 6 requests. For example,
                // a too-many-requests answer carrying Retry-After 2 pauses 2000 ms before the next
                // try, and the loop stops early once the code changes or the header is gone.
                int attempts = 0;
                while (ApiUtils.getInstance().apiCallTooManyRequests(apiResponse.responseCode)
                        && headersIncludeRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo)
                        && attempts < 5) {
                    // pause for the Retry-After period, then retry
                    sleep(getRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo));
                    apiResponse = wrappedApiClient.doDelete(context, url);
                    processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);
                    attempts++;
                }

                // This can still be a too-many-requests answer after the fifth retry, so callers
                // must check responseCode themselves.
                return apiResponse;
            }

            @Override
            public String toString() {
                return "DELETE: url="+url;
            }
        });
        // The cast is needed because the Future is declared without a type argument.
        return (ApiResponseWithStatus) result.get();
    }

    @Override
    public ApiResponseWithStatus doGet(final Context context, final String url) throws InterruptedException, ExecutionException {
        // Same queuing and retry flow as doDelete, but calling the wrapped doGet.
        Future result = throttler.submit(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {

                // ---------------------------------------------
                // PERFORM ACTUAL API CALL
                // ---------------------------------------------

                ApiResponseWithStatus apiResponse = wrappedApiClient.doGet(context, url);

                // before returning, do any API Rate processing required
                processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);

                int attempts = 0;
                while (ApiUtils.getInstance().apiCallTooManyRequests(apiResponse.responseCode)
                        && headersIncludeRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo)
                        && attempts < 5) {
                    // pause for the Retry-After period, then retry
                    sleep(getRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo));
                    apiResponse = wrappedApiClient.doGet(context, url);
                    processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);
                    attempts++;
                }

                return apiResponse;
            }

            @Override
            public String toString() {
                return "GET: url="+url;
            }
        });
        return (ApiResponseWithStatus) result.get();
    }

    @Override
    public InputStream doGetStreamForAttachment(Context context, String attachmentUrl) throws IOException {
        // Not queued on the throttler and never retried, and no rate-limit headers are read from
        // this request.
        return wrappedApiClient.doGetStreamForAttachment(context, attachmentUrl);
    }

    @Override
    public ApiResponseWithStatus doMultipartPost(final Context context, final String url, final InputStream inputStream, final String name, final String filename, final String contentType, final FileTransferProgressListener listener) throws InterruptedException, ExecutionException  {
        // Same flow as doDelete; the stream is read only once the throttler runs the task, so it
        // must stay open until get() returns.
        Future result = throttler.submit(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {

                // ---------------------------------------------
                // PERFORM ACTUAL API CALL
                // ---------------------------------------------

                // The stream is read once, so that a retry sends the whole file again
                byte[] fileBytes = ApiUtils.getInstance().readFully(inputStream);
                // A fresh ByteArrayInputStream is built for every attempt because a stream that
                // has been read cannot be rewound; the whole file stays in memory until the task
                // ends.
                ApiResponseWithStatus apiResponse = wrappedApiClient.doMultipartPost(context, url, new ByteArrayInputStream(fileBytes), name, filename, contentType, listener);

                // before returning, do any API Rate processing required
                processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);

                int attempts = 0;
                while (ApiUtils.getInstance().apiCallTooManyRequests(apiResponse.responseCode)
                        && headersIncludeRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo)
                        && attempts < 5) {
                    // pause for the Retry-After period, then retry
                    sleep(getRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo));
                    // Retries pass a null listener, so progress is reported only for the first
                    // upload.
                    apiResponse = wrappedApiClient.doMultipartPost(context, url, new ByteArrayInputStream(fileBytes), name, filename, contentType, null);
                    processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);
                    attempts++;
                }

                return apiResponse;
            }

            @Override
            public String toString() {
                return "POST[multipart]: url="+url;
            }
        });
        return (ApiResponseWithStatus) result.get();
    }

    @Override
    public ApiResponseWithStatus doPatch(final Context context , final String url, final String data, final String acceptType, final String contentType) throws InterruptedException, ExecutionException {
        // Same flow as doDelete; data, acceptType and contentType are sent again unchanged on each
        // retry.
        Future result = throttler.submit(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {

                // ---------------------------------------------
                // PERFORM ACTUAL API CALL
                // ---------------------------------------------

                ApiResponseWithStatus apiResponse = wrappedApiClient.doPatch(context, url, data, acceptType, contentType);

                // before returning, do any API Rate processing required
                processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);

                int attempts = 0;
                while (ApiUtils.getInstance().apiCallTooManyRequests(apiResponse.responseCode)
                        && headersIncludeRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo)
                        && attempts < 5) {
                    // pause for the Retry-After period, then retry
                    sleep(getRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo));
                    apiResponse = wrappedApiClient.doPatch(context, url, data, acceptType, contentType);
                    processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);
                    attempts++;
                }

                return apiResponse;
            }

            @Override
            public String toString() {
                return "PATCH: url="+url;
            }
        });
        return (ApiResponseWithStatus) result.get();
    }

    @Override
    public ApiResponseWithStatus doPost(final Context context , final String url, final String data, final String acceptType, final String contentType) throws InterruptedException, ExecutionException {
        // Same flow as doPatch but calling the wrapped doPost, so each retry sends the body again.
        Future result = throttler.submit(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {

                // ---------------------------------------------
                // PERFORM ACTUAL API CALL
                // ---------------------------------------------

                ApiResponseWithStatus apiResponse = wrappedApiClient.doPost(context, url, data, acceptType, contentType);

                // before returning, do any API Rate processing required
                processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);

                int attempts = 0;
                while (ApiUtils.getInstance().apiCallTooManyRequests(apiResponse.responseCode)
                        && headersIncludeRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo)
                        && attempts < 5) {
                    // pause for the Retry-After period, then retry
                    sleep(getRetryAfterInfo(apiResponse.apiRateLimitingHeaderInfo));
                    apiResponse = wrappedApiClient.doPost(context, url, data, acceptType, contentType);
                    processRateLimits(context, url, apiResponse.apiRateLimitingHeaderInfo);
                    attempts++;
                }

                return apiResponse;
            }

            @Override
            public String toString() {
                return "POST: url="+url;
            }
        });
        return (ApiResponseWithStatus) result.get();
    }

    /**
     * Reads the Retry-After header value in seconds.
     * @param headers response headers, may be null
     * @return the number of seconds to wait, or 0 if not present
     */
    private int getRetryAfterInfo(Map<String, String> headers) {

        String retryAfterSeconds = null;
        if (headers!=null && headers.get("Retry-After") != null) {
            retryAfterSeconds = headers.get("Retry-After");
        }
        if (retryAfterSeconds != null) {
            // Integer.valueOf accepts only a decimal integer, so "3" gives 3; any other value
            // throws NumberFormatException, which leaves call() and reaches the caller wrapped in
            // an ExecutionException.
            return Integer.valueOf(retryAfterSeconds);
        }
        return 0;
    }

    /**
     * The retry loops test this before calling getRetryAfterInfo, so a missing header ends
     * retrying instead of retrying with no pause; a header of "0" still retries at once.
     */
    private boolean headersIncludeRetryAfterInfo(Map<String, String> headers) {
        if (headers==null) {
            return false;
        }
        if (headers.get("Retry-After") != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs after every attempt, retries included, so the throttler holds the limits from the
     * latest response that sent them. A header that is absent or not all digits leaves the stored
     * value as it was. For example, Rate-Limit 100 and Rate-Period 20 set 100 calls per period of
     * 20 for the current person.
     */
    private void processRateLimits(Context context, String url, Map<String, String> headers) {
        if (headers != null) {
            String numberOfCallsString = headers.get("X-PCO-API-Request-Rate-Limit");
            if (numberOfCallsString != null) {
                if (numberOfCallsString != null && TextUtils.isDigitsOnly(numberOfCallsString)) {
                    // The person id is read again here, on the thread that runs the task, and not
                    // passed in from the submit.
                    throttler.setNumberOfCalls(peopleDataHelper.getCurrentPersonId(context),
                            Integer.valueOf(numberOfCallsString));
                }
            }
            String timeLengthString = headers.get("X-PCO-API-Request-Rate-Period");
            if (timeLengthString != null) {
                if (timeLengthString != null && TextUtils.isDigitsOnly(timeLengthString)) {
                    throttler.setTimeLength(peopleDataHelper.getCurrentPersonId(context),
                            Integer.valueOf(timeLengthString));
                }
            }
            // read but currently unused
            String remainingCallsString = headers.get("X-PCO-API-Request-Rate-Count");
        }
    }

    private void sleep(int seconds) {
        try {
            // Seconds are turned into milliseconds, so 0 returns at once; an interrupt ends the
            // pause early without being rethrown, and the retry then goes ahead.
            Thread.sleep(seconds * 1000);
        } catch(InterruptedException ie){}
    }

}
