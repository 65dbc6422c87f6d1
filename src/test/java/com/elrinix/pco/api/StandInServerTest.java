package com.elrinix.pco.api;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import i.a.d.OAuth20Token;
import standin.StandInServer;

/**
 * What the API tests share: the stand-in server with its seed data, Maria Keller's stored token
 * (as the sign-in leaves it), a fresh database for each test, and a bounded wait for the work the
 * repositories queue on their processing executors.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {

    protected static final int ORGANIZATION = 1001, MARIA = 2001, SERVICE_TYPE = 3101, PLAN = 4002;

    /** The processing groups the repositories queue their work on */
    private static final String[] GROUPS = {"Organization", "People", "Plans", "Songs", "SongsByPage", "Attachment", "AudioFileCache"};

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final StandInServer server = new StandInServer();
    protected final AccessTokenController accessTokens = new AccessTokenController();
    protected ApiServiceHelper apiServiceHelper;

    @Before
    public void startServer() throws Exception {
        // made here, on one thread, before any work runs: the executor map is not thread-safe
        for (String group : GROUPS) {
            ExecutorProvider.getInstance().getProcessingGroupExecutor(group);
        }
        server.start();
        accessTokens.set(context, new OAuth20Token("tok-maria", "{\"access_token\":\"tok-maria\",\"token_type\":\"bearer\","
                + "\"expires_in\":7200,\"refresh_token\":\"ref-maria\",\"scope\":\"services people\"}"));
        apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    }

    @After
    public void stopServer() throws Exception {
        try {
            awaitBackgroundWork();
        } finally {
            server.shutdown();
            PlanningCenterOnlineSQLiteHelper.mInstance = null;
        }
    }

    /** What the main activity does once a person has signed in; returns when its work is done */
    protected void initializeApp() throws InterruptedException {
        apiServiceHelper.initializeApp(context);
        awaitBackgroundWork();
    }

    /** Waits (at most 30 s) until every processing group has been idle for two checks in a row */
    protected static void awaitBackgroundWork() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        for (int quiet = 0; quiet < 2; ) {
            assertTrue("background work still running after 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            boolean idle = true;
            for (String group : GROUPS) {
                ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorProvider.getInstance().getProcessingGroupExecutor(group);
                idle &= executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
            }
            quiet = idle ? quiet + 1 : 0;
        }
    }
}
