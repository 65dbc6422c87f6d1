package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * How the API client copes: an expired token is refreshed once and the call retried, a "too many
 * requests" answer is retried after its Retry-After, and nothing is sent while offline.
 */
public class ApiClientRecoveryTest extends StandInServerTest {

    private static final String PLAN_PATH = "/services/v2/service_types/" + SERVICE_TYPE + "/plans/" + PLAN;

    private final PlansDataHelper plans = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    /**
     * getPlan only queues work, so the wait is needed for the assertions to see its requests and
     * stored rows.
     */
    private void fetchPlan() throws InterruptedException {
        apiServiceHelper.getPlan(context, PLAN, SERVICE_TYPE, ORGANIZATION, true);
        awaitBackgroundWork();
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheCallRetried() throws Exception {
        server.expireToken("tok-maria");

        fetchPlan();

        // One refresh and two GETs: the first GET is refused for the expired token, and the second
        // succeeds with the refreshed one.
        assertEquals(1, server.requestCount("POST", "/oauth/token"));
        assertEquals(2, server.requestCount("GET", PLAN_PATH));
        String newToken = accessTokens.get(context).getAccessToken();
        assertNotEquals("tok-maria", newToken);
        assertTrue(newToken.startsWith("at-"));
        assertNotNull(plans.getPlan(PLAN, context));
    }

    @Test
    public void tooManyRequestsIsRetriedAfterRetryAfter() throws Exception {
        // Only the next request to the plan path gets 429 with Retry-After 1, so the retry that
        // follows succeeds.
        server.failNext(PLAN_PATH, 1, 429, "Retry-After", "1");

        long start = System.currentTimeMillis();
        fetchPlan();

        assertEquals(2, server.requestCount("GET", PLAN_PATH));
        // At least 1000 ms elapsed shows that the client waited the full Retry-After before
        // retrying.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNotNull(plans.getPlan(PLAN, context));
    }

    @Test
    public void nothingIsSentWithoutANetwork() throws Exception {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        fetchPlan();

        // Not a single request reaches the server, not even a token refresh.
        assertEquals(0, server.requests().size());
        assertNull(plans.getPlan(PLAN, context));
    }
}
