package com.elrinix.pco.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.mediarouter.media.MediaRouter;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.elrinix.musicstand.activities.PlanningCenterMusicStandActivity;
import com.elrinix.musicstand.audioplayer.exoplayer.ExoPlayerAudioPlayerService;
import com.elrinix.musicstand.persistence.PlanningCenterMusicStandSQLiteHelper;
import com.elrinix.musicstand.sessions.P2PSessionManagerFactory;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;
import com.elrinix.pco.utils.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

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
    /** The audio service the host runs for the main screen to bind */
    protected ExoPlayerAudioPlayerService audioPlayer;
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** The system's job scheduler, which keeps the work queued for each job service (Robolectric's drops it); robolectric.properties names it */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Map<String, List<Intent>> work = new ConcurrentHashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.computeIfAbsent(job.getService().getClassName(), k -> new CopyOnWriteArrayList<>()).add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Before
    public void startServer() throws Exception {
        QueuingJobScheduler.work.clear();
        // a WorkManager for this test's application, as the app configures it (one the last test's
        // late work started must not serve it)
        Configuration configuration = ((Configuration.Provider) context).getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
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
            for (ServiceController<?> service : services) {
                service.destroy();
            }
            awaitBackgroundWork();
        } finally {
            server.shutdown();
            endAppProcess();
        }
    }

    /**
     * The next test is a new app process: what this test's app kept in static fields (its event
     * bus registrations, databases, WorkManager, media router, peer session and display size) is let go.
     */
    private static void endAppProcess() {
        for (String registrations : new String[]{"handlersByType", "producersByType"}) {
            ((Map<?, ?>) ReflectionHelpers.getField(BusProvider.getInstance(), registrations)).clear();
        }
        PlanningCenterOnlineSQLiteHelper.mInstance = null;
        ReflectionHelpers.setStaticField(PlanningCenterMusicStandSQLiteHelper.class, "mInstance", null);
        WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        ReflectionHelpers.setField(P2PSessionManagerFactory.getInstance(), "p2pSessionManager", null);
        ReflectionHelpers.setField(DisplayUtils.getInstance(), "displayWidth", 0);
    }

    /** The system's part of binding a service of the app: it runs, and binding hands out its binder */
    protected <T extends Service> T bindable(Class<T> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        ServiceController<T> service = Robolectric.buildService(serviceClass, intent).create();
        services.add(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.get().onBind(intent));
        return service.get();
    }

    /** The system's part of starting a service of the app: it runs with the intent it was started with */
    protected void startService(Class<? extends Service> serviceClass, Intent intent) {
        services.add(Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1));
    }

    /** The system's part of a job service of the app: it runs the work queued for it, one intent after another */
    protected void runQueuedWork(Class<? extends JobIntentService> serviceClass) {
        ServiceController<? extends JobIntentService> job = Robolectric.buildService(serviceClass).create();
        for (Intent work : QueuingJobScheduler.work.getOrDefault(serviceClass.getName(), List.of())) {
            ReflectionHelpers.callInstanceMethod(job.get(), "onHandleWork", ClassParameter.from(Intent.class, work));
        }
        job.destroy();
    }

    /** Starts the app's main screen with this intent as Android does; the host's part: the audio service it binds */
    protected ActivityController<PlanningCenterMusicStandActivity> launch(Intent intent) {
        audioPlayer = bindable(ExoPlayerAudioPlayerService.class);
        return Robolectric.buildActivity(PlanningCenterMusicStandActivity.class, intent).setup();
    }

    /** Starts the app from its launcher icon */
    protected ActivityController<PlanningCenterMusicStandActivity> launch() {
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The first shown text view under the view that holds this text, or null */
    public static View findShown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the main activity does once a person has signed in; returns when its work is done */
    protected void initializeApp() throws InterruptedException {
        apiServiceHelper.initializeApp(context);
        awaitBackgroundWork();
    }

    /** Runs the main thread and the app's work until the condition holds (at most 30 s) */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("still waiting after 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Whether the app's unique work of this name has finished */
    protected boolean finished(String uniqueWork) {
        try {
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWork).get()) {
                if (!info.getState().isFinished()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
