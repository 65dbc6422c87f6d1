package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;

import org.junit.Before;
import org.junit.Test;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

/**
 * Plans fetched through the ApiServiceHelper, as the plan list and plan screens ask for them,
 * land in local storage.
 */
public class PlansSyncTest extends StandInServerTest {

    private final PlansDataHelper plans = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItems = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final AttachmentsDataHelper attachments = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();

    @Before
    public void signIn() throws Exception {
        initializeApp();
    }

    @Test
    public void aServiceTypesPlansAreListedAcrossTwoPages() throws Exception {
        // 27 upcoming plans: more than the 25 the API puts on a page
        addUpcomingPlans(25);

        // The one call fetches every page of future plans, and awaitBackgroundWork waits for all
        // of them.
        apiServiceHelper.getPlans(context, SERVICE_TYPE, true);
        awaitBackgroundWork();

        List<String> pages = new ArrayList<>();
        for (StandInServer.Call call : server.requests()) {
            // Only the future-filtered list calls count, which leaves out the other requests in
            // the log, such as those initializeApp made.
            if (call.path.equals("/services/v2/service_types/" + SERVICE_TYPE + "/plans") && call.query.contains("filter=future")) {
                pages.add(call.query);
            }
        }
        assertEquals(2, pages.size());
        // 27 future plans at 25 a page: the first page holds 25, and the second starts at offset
        // 25 for the last 2.
        assertTrue(pages.get(1).contains("offset=25"));

        List<Plan> stored = plans.getServiceTypePlans(SERVICE_TYPE, context);
        // the upcoming ones by date, then the one without dates
        assertEquals(28, stored.size());
        // 28 stored: the 25 added plus three seeded. Plan 4002 has the earliest date, Extra 25 (45
        // days ahead) is the last of the dated ones, and 4004, which has no dates, comes at the
        // end.
        assertEquals(PLAN, stored.get(0).getId());
        assertEquals("Extra 25", stored.get(26).getPlanTitle());
        assertEquals(4004, stored.get(27).getId());
    }

    @Test
    public void aPlanWithItsItemsAndAttachmentsIsFetched() throws Exception {
        apiServiceHelper.getPlan(context, PLAN, SERVICE_TYPE, ORGANIZATION, true);
        // Plan and attachment info are queued together and awaited once.
        apiServiceHelper.getPlanAttachmentInfo(context, PLAN, SERVICE_TYPE, ORGANIZATION, true);
        awaitBackgroundWork();

        Plan plan = plans.getPlan(PLAN, context);
        assertNotNull(plan);
        assertEquals("Gathering", plan.getPlanTitle());

        List<PlanItem> items = planItems.getPlanItems(PLAN, context);
        assertNotNull(items);
        assertEquals(4, items.size());
        assertEquals("Pre-Service", items.get(0).getTitle());
        assertEquals("Amazing Grace", items.get(1).getTitle());
        // The song item carries attachment 7001, the same one stored below under arrangement 6101.
        assertEquals("7001", items.get(1).getMusicStandAttachmentId());
        assertEquals("Be Thou My Vision", items.get(3).getTitle());

        // Attachments are stored by owner type and id: one on the plan, one on item 5003 and one
        // on arrangement 6101.
        assertEquals("7006", only(attachments.getAttachments(PLAN, "Plan", context)).getId());
        assertEquals("7007", only(attachments.getAttachments(5003, "Item", context)).getId());
        assertEquals("7001", only(attachments.getAttachments(6101, "Arrangement", context)).getId());
    }

    private static Attachment only(List<Attachment> list) {
        assertNotNull(list);
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** Creates plans dated 20 days ahead and later through the API, as another team member */
    private void addUpcomingPlans(int count) throws Exception {
        OkHttpClient client = new OkHttpClient();
        for (int i = 1; i <= count; i++) {
            // Plan i is dated 20 + i days ahead, so 21 to 45 days ahead for 25 plans; truncating
            // to seconds gives an ISO string without fractions.
            String date = Instant.now().plus(20 + i, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
            String json = "{\"data\":{\"type\":\"Plan\",\"attributes\":{\"title\":\"Extra " + i + "\","
                    + "\"sort_date\":\"" + date + "\",\"last_time_at\":\"" + date + "\"}}}";
            Request request = new Request.Builder()
                    .url("https://api.app.example/services/v2/service_types/" + SERVICE_TYPE + "/plans")
                    .header("Authorization", "Bearer tok-nina")
                    .post(RequestBody.create(MediaType.parse("application/json"), json))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                assertEquals(201, response.code());
            }
        }
    }
}
