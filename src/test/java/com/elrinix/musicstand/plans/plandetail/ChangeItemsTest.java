package com.elrinix.musicstand.plans.plandetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.plans.PlanScreensTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Changing a plan's items from the plan screen: an editor drags to reorder and deletes after
 * confirming, and is offered the editing app or its store page; a viewer can do neither.
 */
public class ChangeItemsTest extends PlanScreensTest {

    /**
     * Climbs from the shown text view to the ancestor whose parent is the RecyclerView, which is
     * the whole row; the text must sit inside the plan list.
     */
    private View row(String text) {
        View row = find(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Long-presses the row with this text and drags it up over the row with the other text */
    private void drag(String text, String over) {
        RecyclerView list = activity.findViewById(R.id.planDetailList);
        View row = row(text);
        // x and y are the row's centre. The distance is negative when the target is above: a row
        // with top 500 dragged over one with top 300 gives -205, stopping 5 px short of the
        // target's top.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        float distance = row(over).getTop() - row.getTop() - 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 50 frames of 16 ms hold the finger down for 800 ms before it moves, so the press is long
        // enough to start a drag.
        frames(50);
        // Ten moves of a tenth of the distance each, with frames between, so the list sees a
        // gradual drag and can swap rows on the way.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
            frames(2);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        // Lets the drop animation run before the caller waits for the plan work.
        frames(30);
    }

    /** Opens the row's menu and chooses the entry */
    private void chooseRowMenuItem(String text, int id) {
        row(text).findViewById(R.id.popup_menu_button).performClick();
        // The menu is taken from Robolectric's record of the latest popup, and its listener is
        // called with the entry directly instead of tapping the shown popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        frames(10);
    }

    /** Taps the button with this label in the dialog on screen */
    private void tapDialogButton(String label) {
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> buttons = new ArrayList<>();
        window.findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any text containing the label, so "Delete" also matches the
        // title "Delete item". The last match is taken because the buttons come after the title in
        // the dialog's views.
        buttons.get(buttons.size() - 1).performClick();
        frames(10);
    }

    private String sequence(int item) {
        return attribute("Item", item, "sequence");
    }

    @Test
    public void editorReordersAndDeletesItems() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        drag("Be Thou My Vision", "Welcome");
        awaitPlanWork();
        assertShows(List.of("Pre-Service", "Amazing Grace", "G", "4:00", "Lead Sheet", "Be Thou My Vision", "D", "5:00",
                "Welcome", "3:00", "Greeting and announcements"), R.id.planDetailList);
        // The server's sequences follow the drag: item 5004, Be Thou My Vision, is now third and
        // 5003, Welcome, is fourth.
        assertEquals(List.of("1", "2", "3", "4"), List.of(sequence(5001), sequence(5002), sequence(5004), sequence(5003)));

        chooseRowMenuItem("Welcome", R.id.delete);
        assertEquals(List.of("Delete item", "Delete this item from the plan?"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).subList(0, 2));
        tapDialogButton("Delete");
        awaitPlanWork();
        assertNull(server.resource("Item", "5003"));
        assertShows(List.of("Pre-Service", "Amazing Grace", "G", "4:00", "Lead Sheet", "Be Thou My Vision", "D", "5:00"),
                R.id.planDetailList);
    }

    @Test
    public void editOffersTheEditingAppWhenInstalledElseItsStorePage() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        chooseRowMenuItem("Amazing Grace", R.id.edit);
        // No app is registered for the edit action yet, so the dialog's confirming button opens
        // the store page.
        tapDialogButton(activity.getString(R.string.plan_item_edit_item_positive_label));
        assertEquals(Uri.parse("market://details?id=com.elrinix.PlanningCenter"), shadowOf(activity).getNextStartedActivity().getData());

        ResolveInfo editor = new ResolveInfo();
        editor.activityInfo = new ActivityInfo();
        editor.activityInfo.packageName = "com.elrinix.PlanningCenter";
        editor.activityInfo.name = "EditPlanItemActivity";
        // Once the package manager resolves the edit action, choosing Edit starts it for a result
        // at once, with no dialog. The intent carries the plan, item and song ids and the person's
        // permissions.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.elrinix.services.EDIT_PLAN_ITEM"), editor);
        chooseRowMenuItem("Amazing Grace", R.id.edit);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.elrinix.services.EDIT_PLAN_ITEM", edit.getAction());
        assertEquals(List.of(PLAN, 5002, 6001, "Editor"), List.of(edit.getIntExtra("plan_id", 0),
                edit.getIntExtra("plan_item_id", 0), edit.getIntExtra("plan_item_song_id", 0), edit.getStringExtra("permissions")));
    }

    @Test
    public void viewerCanNeitherReorderNorDelete() throws Exception {
        startApp("tok-nina");
        openSideMenu();
        tap("Weekend");
        frames(30);
        tap("Sunday Morning");
        // The viewer reaches the plan through the folder and the service type; that list loads in
        // the background, so the test waits for the plan's dated row before tapping it.
        waitUntil(() -> texts(R.id.side_menu_plans_container).contains(attribute("Plan", PLAN, "dates")));
        tap(attribute("Plan", PLAN, "dates"));
        awaitPlanWork();
        // A viewer's rows show no menu button, so neither edit nor delete is offered.
        assertEquals(View.GONE, row("Welcome").findViewById(R.id.popup_menu_button).getVisibility());
        drag("Be Thou My Vision", "Welcome");
        awaitPlanWork();
        assertShows(List.of("Pre-Service", "Amazing Grace", "G", "4:00", "Lead Sheet", "Welcome", "3:00",
                "Greeting and announcements", "Be Thou My Vision", "D", "5:00"), R.id.planDetailList);
        // The unchanged order and the absence of any reorder POST show the viewer's drag was
        // neither applied nor sent.
        assertEquals(0, server.requestCount("POST", "/services/v2/service_types/3101/plans/4002/item_reorder"));
    }
}
