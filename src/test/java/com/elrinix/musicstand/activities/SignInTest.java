package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.elrinix.musicstand.R;
import com.elrinix.pco.api.ApiUtils;

import org.junit.Test;

/**
 * Signing in from the initial screen through the sign-in page: the organisation and person reach
 * the main screen; an organisation without the app stays signed out; a sign-in the server no
 * longer accepts (its refresh fails too) gets the access dialog.
 */
public class SignInTest extends AccountsTest {

    @Test
    public void signingInLoadsTheOrganizationAndPersonIntoTheMainScreen() throws Exception {
        PlanningCenterMusicStandActivity main = signIn(pressLogIn(), MARIA);
        assertTrue(ApiUtils.getInstance().loggedIn(context));
        assertEquals("Maria Keller", text(main, R.id.linked_accounts_navigation_item_current_person_name_text));
        assertEquals("Grace Chapel", text(main, R.id.linked_accounts_navigation_item_organization_text));
        assertEquals("Open the menu to choose a plan or a song.", text(main, R.id.initial_message));
    }

    @Test
    public void anOrganizationWithoutTheAppStaysSignedOut() throws Exception {
        MusicStandAuthorizationActivity authorization = pressLogIn();
        authorize(authorization, SAM);
        assertEquals("Music Stand not enabled", shownDialog()[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        PlanningCenterMusicStandActivity main = started(PlanningCenterMusicStandActivity.class);
        assertFalse(ApiUtils.getInstance().loggedIn(context));
        assertEquals("Log in to see your plans and songs.", text(main, R.id.initial_message));
    }

    @Test
    public void aSignInTheServerNoLongerAcceptsShowsTheAccessDialogAtTheNextStart() throws Exception {
        signIn(pressLogIn(), MARIA);
        server.revokeToken(ApiUtils.getInstance().getOAuthToken(context));
        startApp();
        assertArrayEquals(new String[]{"Access denied", "Your account can no longer reach the server. Please log in again."}, shownDialog());
    }
}
