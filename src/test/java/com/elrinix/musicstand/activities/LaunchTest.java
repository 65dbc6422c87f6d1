package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.loaders.InitializationLoader;
import com.elrinix.musicstand.whatsnew.WhatsNewActivity;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starting the app from the launcher, as Android starts it: logged out it offers a login; with a
 * stored sign-in it initialises the person's organisation and account from the server and shows them.
 */
public class LaunchTest extends StandInServerTest {

    private PlanningCenterMusicStandActivity activity;

    /** Starts the launcher activity */
    private ShadowActivity start() {
        activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutItOffersALoginAndAsksForNotifications() {
        ApiUtils.getInstance().clearCredentials(context);
        ShadowActivity screen = start();

        assertEquals("Log in to see your plans and songs.", text(R.id.initial_message));
        assertEquals("Log in", text(R.id.initial_action));
        // nobody to show What's New to: the notification prompt comes at once
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, screen.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void signedInItInitialisesAndShowsTheOrganizationAndPerson() throws Exception {
        // what the sign-in leaves besides the token: the organisation and the person it loaded
        new InitializationLoader(context, ApiFactory.getInstance().createOrganizationApi(), ApiFactory.getInstance().createPeopleApi(),
                OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper(),
                PeopleDataHelperFactory.getInstance().createPeopleDataHelper()).loadInBackground();
        ShadowActivity screen = start();
        awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Open the menu to choose a plan or a song.", text(R.id.initial_message));
        assertEquals("Grace Chapel", text(R.id.linked_accounts_navigation_item_organization_text));
        assertEquals("Maria Keller", text(R.id.linked_accounts_navigation_item_current_person_name_text));
        assertEquals(1, server.requestCount("GET", "/services/v2/people/" + MARIA + "/schedules"));

        // What's New comes first for an editor; the notification prompt follows when it closes
        Intent whatsNew = screen.getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
        assertNull(screen.getLastRequestedPermission());
        screen.receiveResult(whatsNew, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, screen.getLastRequestedPermission().requestedPermissions[0]);
    }
}
