package com.elrinix.musicstand.plans.plandetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.plans.PlanScreensTest;
import com.elrinix.pco.api.organization.OrganizationApiProcessorService;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.datasynchronization.WebSocketSecureLiveUpdatesSynchronizationService;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Live plan updates: the signed-in app listens on its organisation's channel, and a change that
 * another person makes to the open plan through the web API reaches the stored plan and the plan
 * screen; a change in another organisation does not.
 */
public class LiveUpdatesTest extends PlanScreensTest {

    private final PlansDataHelper plans = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    @Test
    public void anotherPersonsChangesReachTheOpenPlan() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        // the system runs the job the start queued, then the service the job starts
        runQueuedWork(OrganizationApiProcessorService.class);
        for (Intent started; (started = shadowOf((Application) context).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(WebSocketSecureLiveUpdatesSynchronizationService.class.getName())) {
                startService(WebSocketSecureLiveUpdatesSynchronizationService.class, started);
            }
        }
        waitUntil(() -> server.liveUpdateSocketCount() == 1);

        // Maria of another organisation changes her plan; Nina changes an item and the title of the open plan
        patch("tok-maria-hillside", "/services/v2/service_types/3201/plans/4201", "{\"title\":\"Night of Praise\"}");
        patch("tok-nina", "/services/v2/service_types/3101/plans/4002/items/5003", "{\"title\":\"Welcome and Prayer\"}");
        patch("tok-nina", "/services/v2/service_types/3101/plans/4002", "{\"title\":\"Gathering of Praise\"}");

        assertShows(List.of("Previous", attribute("Plan", PLAN, "dates"), "Next", "Pre-Service", "Amazing Grace", "G", "4:00",
                "Lead Sheet", "Welcome and Prayer", "3:00", "Greeting and announcements", "Be Thou My Vision", "D", "5:00", "Add song"), R.id.mainContainer);
        waitUntil(() -> "Gathering of Praise".equals(plans.getPlan(PLAN, context).getPlanTitle())
                && finished("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK"));
        assertNull(plans.getPlan(4201, context));
        assertEquals(0, server.requestCount("GET", "/services/v2/service_types/3201/plans/4201"));
    }

    /** A change through the web API, as another person's app makes it */
    private static void patch(String token, String path, String attributes) throws IOException {
        Request request = new Request.Builder().url("https://api.app.example" + path).header("Authorization", "Bearer " + token)
                .patch(RequestBody.create(MediaType.parse("application/vnd.api+json"), "{\"data\":{\"attributes\":" + attributes + "}}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }
}
