/*
 * Checks how a plan leaves the plan screen and how one arrives from outside, using the
 * PlanScreensTest helpers to start the app with a token, open a plan and choose menu items, then
 * reading the launches Robolectric recorded. install registers fake packages with Robolectric's
 * package manager so that the menu's other-app entries have a handler to resolve to. The
 * incoming-plan test resolves the app's own activity for a custom action, then starts it twice
 * with the same plan bundle: once for the signed-in organization and once for another one.
 */
package com.elrinix.musicstand.plans.plandetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.MusicStandAuthorizationActivity;
import com.elrinix.musicstand.plans.PlanScreensTest;
import com.elrinix.pco.api.ApiUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Handing a plan to and from elsewhere: the browser, the clipboard and the other apps the plan
 * screen names when they are installed; another app asking this one to show a plan.
 */
public class HandOffsTest extends PlanScreensTest {

    /** Installs a package whose activity handles the intent */
    private void install(String packageName, Intent handled) {
        // Robolectric's ShadowPackageManager needs both the installed package and a ResolveInfo
        // tied to the intent, so that queries for that intent return this handler; the activity is
        // named package + ".MainActivity", the class name the headcounts launch is later checked
        // against.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".MainActivity";
        packages.addResolveInfoForIntent(handled, handler);
    }

    @Test
    public void planOpensInTheBrowserAndItsLinkIsCopied() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        // No other app is installed in this test, so the open-in-app item must stay hidden.
        assertFalse(menuShows(R.id.open_in_app));
        chooseMenuItem(R.id.open_in_browser);
        // getNextStartedActivity removes and returns the oldest recorded launch, so each call uses
        // up one started intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser gets the plan URL with mobile_view=false, while the copied link at the next
        // step is the same path without the query.
        assertEquals(Uri.parse("https://services.app.example/plans/4002?mobile_view=false"), browser.getData());

        chooseMenuItem(R.id.copy_plan_link);
        assertEquals("https://services.app.example/plans/4002", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planOpensInTheOtherAppsWhenInstalled() throws Exception {
        // The first handler matches on the action alone; the second matches a launcher intent
        // limited to its own package.
        install("com.elrinix.PlanningCenter", new Intent("com.elrinix.services.VIEW_PLAN"));
        install("com.elrinix.headcounts", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.elrinix.headcounts"));
        startApp("tok-maria");
        openPlanFromSchedule();
        chooseMenuItem(R.id.open_in_services);
        // The services item launches for a result, so its intent is in the for-result queue, not
        // the one getNextStartedActivity reads.
        Intent services = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.elrinix.services.VIEW_PLAN", services.getAction());
        // Each extra is read with a default of 0, so a missing extra gives 0 and fails against the
        // expected ids.
        assertEquals(List.of(ORGANIZATION, SERVICE_TYPE, PLAN, MARIA), List.of(services.getIntExtra("organization_account_center_id", 0),
                services.getIntExtra("service_type_id", 0), services.getIntExtra("plan_id", 0), services.getIntExtra("person_account_center_id", 0)));

        chooseMenuItem(R.id.open_headcounts);
        assertEquals("com.elrinix.headcounts.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomingViewPlanOpensThePlanOrAsksToSignInForAnotherOrganization() throws Exception {
        Bundle plan = new Bundle();
        plan.putInt("organization_account_center_id", ORGANIZATION);
        plan.putInt("service_type_id", SERVICE_TYPE);
        plan.putInt("plan_id", PLAN);
        plan.putBoolean("online", true);
        plan.putString("plan_dates", attribute("Plan", PLAN, "dates"));
        plan.putString("plan_service_type_name", "Sunday Morning");
        Intent incoming = new Intent("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND").putExtra("plan_data", plan);
        // Resolving through the package manager finds the app activity declared for this action,
        // and setClassName makes the intent explicit so start launches exactly that activity.
        ActivityInfo target = context.getPackageManager().resolveActivity(incoming, 0).activityInfo;
        incoming.setClassName(target.packageName, target.name);
        signIn("tok-maria");
        start(incoming);
        awaitPlanWork();
        assertShows(List.of("Previous", attribute("Plan", PLAN, "dates"), "Next", "Pre-Service", "Amazing Grace", "G", "4:00",
                "Lead Sheet", "Welcome", "3:00", "Greeting and announcements", "Be Thou My Vision", "D", "5:00", "Add song"), R.id.mainContainer);

        closeApp();
        // 1002 differs from ORGANIZATION, so this plan belongs to an organization the session is
        // not signed in to.
        plan.putInt("organization_account_center_id", 1002);
        start(new Intent(incoming).putExtra("plan_data", plan));
        Intent signInIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicStandAuthorizationActivity.class.getName(), signInIntent.getComponent().getClassName());
        // The bundle is compared by toString, so the sign-in screen must receive the plan extras
        // unchanged, and the user ends up signed out.
        assertEquals(plan.toString(), signInIntent.getBundleExtra("plan_data").toString());
        assertFalse(ApiUtils.getInstance().loggedIn(context));
    }
}
