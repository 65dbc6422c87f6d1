package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.StandInServerTest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the sign-in, log-out and account tests share: the app started signed out, the browser's
 * part of the sign-in page (the WebView loads nothing here), and waiting for the app's work.
 */
public abstract class AccountsTest extends StandInServerTest {

    protected static final int NINA = 2002, MARIA_HILLSIDE = 2003, SAM = 2004;

    /**
     * Signed out; the host's part: the sticky connectivity broadcast a device delivers to each new
     * receiver.
     */
    @Before
    public void signOut() {
        ApiUtils.getInstance().clearCredentials(context);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Waits until the app starts an activity of the type (other starts are passed over) and starts it as the system would */
    protected static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            while ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    protected PlanningCenterMusicStandActivity startApp() {
        return launch().get();
    }

    /**
     * Does the browser's part: opens the page the WebView was given as the person would pick it,
     * and hands the page's redirect to the WebView's client.
     */
    protected static void authorize(Activity activity, int personId) throws Exception {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webview_placeholder)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        Request request = new Request.Builder().url(page.getLastLoadedUrl() + "&person_id=" + personId).build();
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute()) {
            assertEquals(302, response.code());
            page.getWebViewClient().shouldOverrideUrlLoading(webView, response.header("Location"));
        }
    }

    /** Starts the app signed out and presses the initial screen's login */
    protected MusicStandAuthorizationActivity pressLogIn() throws InterruptedException {
        PlanningCenterMusicStandActivity main = startApp();
        assertEquals("Log in to see your plans and songs.", text(main, R.id.initial_message));
        main.findViewById(R.id.initial_action).performClick();
        return started(MusicStandAuthorizationActivity.class);
    }

    /** Opens the side menu's account list and returns its rows as shown */
    protected static ListView accountMenu(Activity main) {
        main.findViewById(R.id.linked_accounts_navigation_section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
    }

    protected static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog to show; returns its title and message */
    protected static String[] shownDialog() throws InterruptedException {
        waitUntil(() -> dialog() != null && dialog().isShowing());
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return new String[]{title.getText().toString(), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString()};
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in from the authorization activity as the person and starts the screen it opens */
    protected PlanningCenterMusicStandActivity signIn(Activity authorization, int personId) throws Exception {
        authorize(authorization, personId);
        PlanningCenterMusicStandActivity main = started(PlanningCenterMusicStandActivity.class);
        waitUntil(() -> !text(main, R.id.linked_accounts_navigation_item_current_person_name_text).isEmpty());
        // the rest of the sign-in's work: the linked accounts and the schedule
        awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
