package com.elrinix.musicstand.songs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.plans.PlanScreensTest;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What the songs tests share beside the plan screen's: the side menu's Songs tab with its list
 * fetched (pulled down, as a new person does), tapping what it shows, and the sort popup.
 */
public abstract class SongsScreensTest extends PlanScreensTest {

    /** Opens the side menu, chooses the Songs tab and pulls its list down to fetch the songs */
    protected void openSongsTab() throws InterruptedException {
        openSideMenu();
        View tab = inSideMenu("Songs");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        frames(30);
        pullToRefresh(android.R.id.list);
    }

    /** The shown view in the side menu that holds this text */
    protected View inSideMenu(String text) {
        return in(activity.findViewById(R.id.left_navigation_drawer), text);
    }

    protected static View in(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !text.equals(((TextView) view).getText().toString()));
        assertTrue("no \"" + text + "\" shown in " + texts(root), found.size() > 0);
        return found.get(0);
    }

    /** Waits until the side menu shows a row or button with this text and taps it */
    protected void tapInSideMenu(String text) throws InterruptedException {
        View menu = activity.findViewById(R.id.left_navigation_drawer);
        waitUntil(() -> texts(menu).contains(text));
        tapIn(menu, text);
        frames(30);
    }

    protected static void tapIn(View root, String text) {
        View view = in(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    /** The next activity the app started of this type (other starts are passed over) */
    protected Intent started(Class<?> type) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (!type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Opens the sort popup (unless open) and chooses the entry with this text */
    protected void chooseSort(String text) throws InterruptedException {
        if (windows().size() == 1) {
            tapInSideMenu("Sort");
        }
        tapIn(windows().get(windows().size() - 1), text);
        frames(10);
        awaitBackgroundWork();
    }

    /** Presses back on the popup, as a person closes it */
    protected void closePopup() {
        View popup = windows().get(windows().size() - 1);
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(10);
    }

    /** The windows on screen, the latest last */
    private static List<View> windows() {
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }
}
