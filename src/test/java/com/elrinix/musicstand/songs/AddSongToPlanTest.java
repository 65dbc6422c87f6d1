package com.elrinix.musicstand.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An editor adds songs to the open plan by dragging them from the songs side menu: a song with
 * several arrangements asks for arrangement and key first; a PDF comes in as the item's PDF.
 */
public class AddSongToPlanTest extends SongsScreensTest {

    @Test
    public void editorDragsASongAndAPdfIntoThePlan() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        String items = "/services/v2/service_types/" + SERVICE_TYPE + "/plans/" + PLAN + "/items";
        int loads = server.requestCount("GET", items);
        activity.findViewById(R.id.add_plan_item_button).performClick();
        frames(60);
        pullToRefresh(android.R.id.list);

        // dropped on a row, it goes in at that row's place
        dragOnto("Amazing Grace", planRow("Welcome"));
        IntentForResult ask = startedForResult(AddSongActivity.class);
        AddSongActivity addSong = Robolectric.buildActivity(AddSongActivity.class, ask.intent).setup().get();
        View dialog = addSong.getWindow().getDecorView();
        waitUntil(() -> texts(dialog).containsAll(List.of("Acoustic", "Default")));
        tapIn(dialog, "Acoustic");
        waitUntil(() -> texts(dialog).containsAll(List.of("[A] Low", "[C] High")));
        tapIn(dialog, "[C] High");
        shadowOf(activity).receiveResult(ask.intent, shadowOf(addSong).getResultCode(), shadowOf(addSong).getResultIntent());
        awaitPlanWork();
        assertShows(List.of("Pre-Service", "Amazing Grace", "G", "4:00", "Lead Sheet", "Amazing Grace", "C", "4:00",
                "Welcome", "3:00", "Greeting and announcements", "Be Thou My Vision", "D", "5:00"), R.id.planDetailList);

        // dropped below the rows, it goes last
        activity.findViewById(R.id.add_plan_item_button).performClick();
        frames(60);
        tapInSideMenu("Be Thou My Vision");
        tapInSideMenu("Default");
        dragOnto("Chords", activity.findViewById(R.id.planDetailListContainer));
        awaitPlanWork();
        assertShows(List.of("Pre-Service", "Amazing Grace", "G", "4:00", "Lead Sheet", "Amazing Grace", "C", "4:00",
                "Welcome", "3:00", "Greeting and announcements", "Be Thou My Vision", "D", "5:00",
                "Be Thou My Vision", "D", "5:00", "Chords"), R.id.planDetailList);
        assertEquals(List.of("Pre-Service", "Amazing Grace 6101 6111 7001", "Amazing Grace 6102 6113", "Welcome",
                "Be Thou My Vision 6201 6211", "Be Thou My Vision 6201 6211 7004"), serverItems());

        // an add the server refuses is told as a failed add, once each add's reload has fetched the items
        waitUntil(() -> server.requestCount("GET", items) >= loads + server.requestCount("POST", items));
        server.failNext(items, 1, 500);
        activity.findViewById(R.id.add_plan_item_button).performClick();
        frames(60);
        dragOnto("Chords", activity.findViewById(R.id.planDetailListContainer));
        String addFailed = context.getString(R.string.plan_item_add_error_toast_text);
        waitUntil(() -> addFailed.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Plan 4002's items on the server in order: title, arrangement, key, chosen PDF */
    private List<String> serverItems() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : server.resources("Item")) {
            if (item.getAsJsonObject("relationships").getAsJsonObject("plan").get("id").getAsString().equals(Integer.toString(PLAN))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingInt(item -> item.getAsJsonObject("attributes").get("sequence").getAsInt()));
        List<String> shown = new ArrayList<>();
        for (JsonObject item : items) {
            StringBuilder s = new StringBuilder(item.getAsJsonObject("attributes").get("title").getAsString());
            for (String name : new String[]{"arrangement", "key", "selected_attachment"}) {
                JsonElement ref = item.getAsJsonObject("relationships").get(name);
                if (ref != null && ref.isJsonObject()) {
                    s.append(' ').append(ref.getAsJsonObject().get("id").getAsString());
                }
            }
            shown.add(s.toString());
        }
        return shown;
    }

    private View planRow(String text) {
        View row = in(activity.findViewById(R.id.planDetailList), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Waits until the plan screen starts an activity of this type for a result (other starts are passed over) */
    private IntentForResult startedForResult(Class<?> type) throws InterruptedException {
        IntentForResult[] next = new IntentForResult[1];
        waitUntil(() -> {
            while ((next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (type.getName().equals(next[0].intent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Whether the side menu's row with this text can be dragged yet (the plan's permissions loaded) */
    private boolean draggable(String text) {
        View row = inSideMenu(text);
        while (!(row.getParent() instanceof AdapterView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.getParent() instanceof AdapterView ? ((AdapterView<?>) row.getParent()).getOnItemLongClickListener() != null
                : row.isLongClickable();
    }

    /**
     * Long-presses the side menu's row with this text, drags it out of the side menu (which
     * closes) and lets it go on the target. The system's part: once the drag starts it cancels the
     * touch and sends the window the drag's events.
     */
    private void dragOnto(String text, View target) throws InterruptedException {
        waitUntil(() -> draggable(text));
        awaitBackgroundWork();
        frames(30);
        float[] from = center(inSideMenu(text));
        View screen = activity.getWindow().getDecorView();
        ViewRootImpl window = screen.getViewRootImpl();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        frames(50);
        assertNotNull("no drag started", ReflectionHelpers.getField(window, "mLocalDragState"));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, from[0], from[1], 0));
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setX(from[0]).setY(from[1]).build());
        for (int step = 1; step <= 10; step++) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
                    .setX(from[0] + (screen.getWidth() - 5 - from[0]) * step / 10).setY(from[1]).build());
            frames(2);
        }
        frames(60);
        float[] to = center(target);
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(to[0]).setY(to[1]).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(to[0]).setY(to[1]).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
        frames(10);
    }
}
