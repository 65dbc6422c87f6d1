package com.elrinix.musicstand.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.PlanningCenterMusicStandActivity;
import com.elrinix.pco.api.StandInServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * What's New, as the main activity shows it after a sign-in: once per release, and the page's
 * script actions.
 */
public class WhatsNewTest extends StandInServerTest {

    /** Starts the app from the launcher and returns what it started next */
    private Intent launchAndGetStarted() throws Exception {
        PlanningCenterMusicStandActivity main = launch().get();
        awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shownOnceToAnEditorWithTheScriptActionsTheActivityOffers() throws Exception {
        initializeApp();
        Intent whatsNew = launchAndGetStarted();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());

        WhatsNewActivity page = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.whats_new_webview));
        assertEquals("https://whats-new.app.example?p=android&a=music-stand&v=4.4.3&mp=4", web.getLastLoadedUrl());
        assertTrue(WhatsNewUtils.getCurrentWhatsNewViewed(context));

        // what window.Android.whatsNewAction and .skipAction reach
        assertSame(page, web.getJavascriptInterface("Android"));
        page.whatsNewAction("learn_more");
        assertFalse(page.isFinishing());
        page.skipAction();
        assertTrue(page.isFinishing());

        // the next start goes straight to the notification prompt
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, launchAndGetStarted().getAction());
    }
}
