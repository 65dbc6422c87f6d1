/*
 * Runs the sign-in initialisation once against the seeded server, then reads the results back
 * through the organisation, people and plan data helpers. It therefore checks what was stored
 * locally, not only what was sent.
 */
package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.Plan;

import org.junit.Test;

import java.util.List;

/**
 * Initialising the app for the signed-in person, as the main activity asks the ApiServiceHelper
 * to, stores their organisation, themselves and their schedule.
 */
public class InitializeAppTest extends StandInServerTest {

    private final OrganizationDataHelper organizations = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final PeopleDataHelper people = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final PlansDataHelper plans = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    @Test
    public void storesTheOrganizationThePersonAndTheirSchedule() throws Exception {
        // initializeApp also waits for the queued work, so every read below sees it.
        initializeApp();

        // The stored current organisation id must be ORGANIZATION, 1001.
        assertEquals(ORGANIZATION, organizations.getCurrentOrganizationId(context));
        Organization organization = organizations.getOrganization(ORGANIZATION, context);
        assertNotNull(organization);
        assertEquals("Grace Chapel", organization.getName());

        // Maria, 2001, becomes the current person, and her name is stored alongside the id.
        assertEquals(MARIA, people.getCurrentPersonId(context));
        assertEquals("Maria Keller", people.getCurrentPersonName(context));

        List<Plan> schedule = plans.getPersonSchedulePlans(MARIA, false, false, false, null, context);
        assertNotNull(schedule);
        // Her schedule holds exactly one plan, 4002, and the app fetched it with a single request
        // to her schedules endpoint.
        assertEquals(1, schedule.size());
        assertEquals(PLAN, schedule.get(0).getId());
        assertEquals(1, server.requestCount("GET", "/services/v2/people/" + MARIA + "/schedules"));
    }
}
