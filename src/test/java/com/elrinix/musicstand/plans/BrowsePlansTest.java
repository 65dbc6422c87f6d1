package com.elrinix.musicstand.plans;

import static org.junit.Assert.assertEquals;

import com.elrinix.musicstand.R;

import org.junit.Test;

import java.util.List;

/**
 * Browsing from the side menu's Plans tab: the schedule and the service types, a folder's service
 * types, a service type's plans, and pulling a list to fetch it again.
 */
public class BrowsePlansTest extends PlanScreensTest {

    @Test
    public void plansTabShowsScheduleFoldersServiceTypesAndTheirPlans() throws Exception {
        startApp("tok-maria");
        openSideMenu();
        assertShows(List.of("My plans", "Confirmed", attribute("Plan", PLAN, "short_dates"), "Sunday Morning",
                "All plans", "Weekend", "Youth Night"), R.id.side_menu_plans_container);

        tap("Weekend");
        frames(30);
        assertShows(List.of("Back", "Weekend", "Sunday Morning"), R.id.side_menu_plans_container);

        // upcoming plans in date order, then the undated one, shown by its title
        tap("Sunday Morning");
        assertShows(List.of("Back", "Sunday Morning", attribute("Plan", PLAN, "dates"), "Gathering",
                attribute("Plan", 4003, "dates"), "Gathering", "Ideas for Advent"), R.id.side_menu_plans_container);
        int lists = server.requestCount("/services/v2/service_types/3101/plans");
        pullToRefresh(R.id.browse_plans_list);
        assertEquals(lists + 2, server.requestCount("/services/v2/service_types/3101/plans"));

        // a service type with no upcoming plans shows its latest past one
        tap("Back");
        frames(30);
        tap("Back");
        frames(30);
        tap("Youth Night");
        assertShows(List.of("Back", "Youth Night", attribute("Plan", 4005, "dates"), "Game Night"), R.id.side_menu_plans_container);

        tap("Back");
        frames(30);
        int schedules = server.requestCount("/services/v2/people/2001/schedules");
        pullToRefresh(R.id.schedule_container);
        assertEquals(schedules + 1, server.requestCount("/services/v2/people/2001/schedules"));
    }
}
