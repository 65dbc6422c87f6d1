package com.elrinix.musicstand.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.PlanningCenterMusicStandActivity;
import com.elrinix.musicstand.loaders.InitializationLoader;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import i.a.d.OAuth20Token;

/**
 * What the plan screen tests share: the app started from the launcher by a person signed in as
 * the sign-in leaves it, with the network up; the
 * device's part (window frames, the audio service binding); and finding and tapping what the
 * screen shows. A tall screen keeps every list row laid out.
 */
@Config(qualifiers = "h1000dp")
public abstract class PlanScreensTest extends StandInServerTest {

    protected static final String PLAN_WORK = "com.elrinix.musicstand.services.PLAN_WORK";

    protected PlanningCenterMusicStandActivity activity;
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void connect() {
        ShadowView.setUseRealViewAnimations(true);
        // the system's sticky broadcast that connectivity receivers get when they register
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void closeAppAndAnimations() throws InterruptedException {
        closeApp();
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Signs in with the token as the sign-in leaves it (organization and person saved) */
    protected void signIn(String token) {
        accessTokens.set(context, new OAuth20Token(token, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}"));
        new InitializationLoader(context, ApiFactory.getInstance().createOrganizationApi(), ApiFactory.getInstance().createPeopleApi(),
                OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper(),
                PeopleDataHelperFactory.getInstance().createPeopleDataHelper()).loadInBackground();
    }

    /** Signs in and starts the app from the launcher */
    protected void startApp(String token) throws InterruptedException {
        signIn(token);
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    protected void start(Intent intent) throws InterruptedException {
        ActivityController<PlanningCenterMusicStandActivity> controller = launch(intent);
        started.add(controller);
        activity = controller.get();
        awaitBackgroundWork();
    }

    /** Closes the app's screens as leaving the app does; also after each test, so none stays on the app's event bus */
    protected void closeApp() throws InterruptedException {
        waitUntil(() -> finished(PLAN_WORK));
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Taps the action bar's side menu button and lets the drawer slide open */
    protected void openSideMenu() throws InterruptedException {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons,
                activity.getString(R.string.left_drawer_open_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        frames(60);
        awaitBackgroundWork();
    }

    /** Opens the plan from "My plans" in the side menu and waits until its items and PDFs are in */
    protected void openPlanFromSchedule() throws InterruptedException {
        openSideMenu();
        tap(attribute("Plan", PLAN, "short_dates"));
        awaitPlanWork();
    }

    protected void awaitPlanWork() throws InterruptedException {
        frames(30);
        waitUntil(() -> finished(PLAN_WORK));
        awaitBackgroundWork();
        frames(10);
    }

    /** Chooses an entry of the action bar's menu (or of its submenus), as shown */
    protected void chooseMenuItem(int id) {
        MenuItem item = toolbar(activity.getWindow().getDecorView()).getMenu().findItem(id);
        assertTrue(item != null && item.isVisible() && item.isEnabled());
        toolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(id, 0);
    }

    /** Whether the action bar's menu (or one of its submenus) shows this entry */
    protected boolean menuShows(int id) {
        MenuItem item = toolbar(activity.getWindow().getDecorView()).getMenu().findItem(id);
        return item != null && item.isVisible();
    }

    private static Toolbar toolbar(View view) {
        List<Toolbar> found = new ArrayList<>();
        collect(view, null, v -> {
            if (v instanceof Toolbar) {
                found.add((Toolbar) v);
            }
        });
        return found.get(0);
    }

    /** Pulls down on the list with this id as far as a finger goes and lets go */
    protected void pullToRefresh(int listId) throws InterruptedException {
        View list = activity.findViewById(listId);
        while (!(list instanceof SwipeRefreshLayout)) {
            list = (View) list.getParent();
        }
        long time = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + step * 16, action, 50, 10 + step * 60, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            frames(1);
        }
        frames(60);
        awaitBackgroundWork();
    }

    /** Draws the window frame by frame as the device does, so drawers, drags and animations run */
    protected void frames(int count) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // the frame's time, which view animations step by
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(bitmap));
        }
    }

    /** An attribute of a stand-in server resource */
    protected String attribute(String type, int id, String name) {
        return server.resource(type, Integer.toString(id)).getAsJsonObject("attributes").get(name).getAsString();
    }

    /** Runs frames until the view with this id shows the expected texts (at most 30 s), then compares them */
    protected void assertShows(List<String> expected, int id) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!expected.equals(texts(id)) && System.currentTimeMillis() < deadline) {
            frames(1);
            Thread.sleep(20);
        }
        assertEquals(expected, texts(id));
    }

    /** The texts of the shown text views under the view with this id, in screen order */
    protected List<String> texts(int id) {
        return texts(activity.findViewById(id));
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, null);
        return texts;
    }

    /** The shown text view that holds this text */
    protected View find(String text) {
        View found = findShown(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen: " + texts(android.R.id.content), found);
        return found;
    }

    /** Taps the shown row or button that holds this text */
    protected void tap(String text) {
        View view = find(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
            assertNotNull(view);
        }
        view.performClick();
    }

    private static void collect(View view, List<String> texts, Consumer<View> visitor) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (visitor != null) {
            visitor.accept(view);
        }
        if (texts != null && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, visitor);
        }
    }
}
