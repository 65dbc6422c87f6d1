/*
 * Signs in through the AccountsTest helpers, opens the log-out dialog from the account list's last
 * row and presses a button. It then checks the stored credentials, the sign-in screen's saved
 * users and the audio player. The first test saves the login with the neutral button, signs in
 * again from the saved row, clears saved users in Settings, and logs out with the positive button.
 * The second starts a plan's audio and checks that logging out stops it.
 */
package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.audioplayer.AudioPlayerTest;
import com.elrinix.musicstand.settings.SettingsActivity;
import com.elrinix.musicstand.settings.SettingsFragment;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.fragments.SavedUsersFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Logging out from the side menu's account list: "Save and log out" keeps a login that signs in
 * again with its token; a plain "Log out" keeps none, and clearing saved users in Settings empties
 * the list. Logging out stops the plan's audio.
 */
public class LogOutTest extends AccountsTest {

    /** Presses the account list's log-out row; returns the log-out dialog's message */
    private static String pressLogOut(PlanningCenterMusicStandActivity main) throws InterruptedException {
        ListView rows = accountMenu(main);
        // The last row is "log out". The helper returns the dialog's message (element 1), not its
        // title.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        return shownDialog()[1];
    }

    /** Opens the sign-in screen's saved users; returns its list once loaded */
    private static ListView savedUsers(MusicStandAuthorizationActivity authorization) throws InterruptedException {
        shadowOf(authorization).clickMenuItem(R.id.saved_users_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier idle lets the menu's fragment transaction commit, so the fragment can be
        // found by its tag.
        Fragment fragment = authorization.getSupportFragmentManager().findFragmentByTag(SavedUsersFragment.TAG);
        // The list holds no saved logins until the fragment's loaders finish, so reading it
        // earlier would show an empty list.
        waitUntil(() -> !LoaderManager.getInstance(fragment).hasRunningLoaders());
        return fragment.requireView().findViewById(R.id.saved_users_list);
    }

    @Test
    public void aSavedLoginSignsInAgainUntilSavedUsersAreCleared() throws Exception {
        PlanningCenterMusicStandActivity main = signIn(pressLogIn(), MARIA);
        // Kept so the test can check later that the saved login brings back this same token.
        String token = ApiUtils.getInstance().getOAuthToken(context);

        assertEquals("Save this login for next time before logging out?", pressLogOut(main));
        // Here the neutral button saves the login and logs out; the positive button, used below,
        // logs out without saving.
        press(DialogInterface.BUTTON_NEUTRAL);
        MusicStandAuthorizationActivity authorization = started(MusicStandAuthorizationActivity.class);
        // Saving the login still leaves the app logged out.
        assertFalse(ApiUtils.getInstance().loggedIn(context));

        ListView saved = savedUsers(authorization);
        assertEquals(1, saved.getChildCount());
        assertEquals("Maria Keller", ((TextView) saved.getChildAt(0).findViewById(R.id.person_name)).getText().toString());
        assertEquals("Grace Chapel", ((TextView) saved.getChildAt(0).findViewById(R.id.organization_name)).getText().toString());
        // Choosing the saved row signs in with no browser step; the next line waits for the main
        // screen it starts.
        saved.performItemClick(saved.getChildAt(0), 0, saved.getItemIdAtPosition(0));
        main = started(PlanningCenterMusicStandActivity.class);
        waitUntil(() -> ApiUtils.getInstance().loggedIn(context));
        // The same token shows the saved login was reused rather than a new authorization being
        // made.
        assertEquals(token, ApiUtils.getInstance().getOAuthToken(context));
        assertEquals("Open the menu to choose a plan or a song.", text(main, R.id.initial_message));

        // Settings → clear saved users, then a plain log out
        main.findViewById(R.id.settings_button).performClick();
        // SettingsActivity holds its fragment in android.R.id.content, so the fragment is found by
        // that id.
        SettingsFragment settings = (SettingsFragment) started(SettingsActivity.class).getSupportFragmentManager().findFragmentById(android.R.id.content);
        settings.findPreference(context.getString(R.string.clear_saved_users_preference_key)).performClick();
        // The positive button confirms the clearing. awaitBackgroundWork lets it finish before the
        // log out that follows.
        press(DialogInterface.BUTTON_POSITIVE);
        awaitBackgroundWork();
        assertEquals("Save this login for next time before logging out?", pressLogOut(main));
        press(DialogInterface.BUTTON_POSITIVE);
        authorization = started(MusicStandAuthorizationActivity.class);
        assertFalse(ApiUtils.getInstance().loggedIn(context));
        // getCount asks the adapter itself, so 0 means no saved logins at all.
        assertEquals(0, savedUsers(authorization).getCount());
    }

    @Test
    @Config(shadows = AudioPlayerTest.ClockedAudioTrack.class)
    public void loggingOutStopsThePlansAudio() throws Exception {
        // the device's storage, where the app caches audio files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlanningCenterMusicStandActivity main = signIn(pressLogIn(), MARIA);
        main.showPlanDetailFragment(SERVICE_TYPE, PLAN, true, "", "Sunday Morning");
        // The plan's files must be in place before the audio menu item is pressed, so the test
        // waits for the plan work to finish.
        waitUntil(() -> finished("com.elrinix.musicstand.services.PLAN_WORK"));
        shadowOf(main).clickMenuItem(R.id.plan_detail_audio);
        waitUntil(() -> {
            // Each check moves the main looper on 10 ms so the player's posted work runs, and the
            // wait ends once it is playing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return audioPlayer.isPlaying();
        });

        pressLogOut(main);
        press(DialogInterface.BUTTON_POSITIVE);
        started(MusicStandAuthorizationActivity.class);
        // A second of looper time lets the stop reach the player before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(audioPlayer.isPlaying());
    }
}
