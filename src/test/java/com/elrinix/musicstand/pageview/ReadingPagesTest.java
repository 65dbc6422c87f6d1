package com.elrinix.musicstand.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Reading a plan on the music stand: the chosen PDFs of its items follow one another, swipes and
 * taps at the screen's edges turn the pages, a double tap closes them, and the page settings change
 * how they are laid out and turned. The screen is 320 x 470 (portrait).
 */
public class ReadingPagesTest extends PageViewTestBase {

    @Test
    public void theNextItemsPagesFollowAndSwipesAndEdgeTapsTurnThem() throws Exception {
        loadPlan();
        choosePdf(SECOND_SONG_ITEM, "7004");
        openPlanItem(SONG_ITEM, 4);
        assertEquals("7001/1", shownPages());
        assertEquals("Amazing Grace - G", toolbarTitle());

        swipe(280, 235, 40, 235);
        assertEquals("7001/2", shownPages());
        tap(310, 235);
        assertEquals("7004/1", shownPages());
        assertEquals("Be Thou My Vision - D", toolbarTitle());
        tap(10, 235);
        assertEquals("7001/2", shownPages());
        // the middle shows the toolbar and turns nothing
        tap(160, 235);
        assertEquals("7001/2", shownPages());
        assertTrue(pageView.get().isToolbarShowing());
        swipe(40, 235, 280, 235);
        assertEquals("7001/1", shownPages());

        // a double tap closes the page view
        long down = SystemClock.uptimeMillis();
        View screen = pageView.get().getWindow().getDecorView();
        for (long t : new long[]{down, down + 100}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 160, 235, 0));
        }
        assertTrue(pageView.get().isFinishing());
    }

    @Test
    public void nextItemPreviewScrollDirectionAndHalfPagesChangeWhatIsShown() throws Exception {
        loadPlan();
        choosePdf(SECOND_SONG_ITEM, "7004");
        openPlanItem(SONG_ITEM, 4);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        tap(310, 235);
        // an item's last page names the next item of the plan
        assertEquals("Next: Welcome", nextItemPreview());
        settings.edit().putBoolean(context.getString(R.string.settings_show_next_item_preview_key), false).apply();
        settle();
        assertEquals(null, nextItemPreview());

        settings.edit().putString(context.getString(R.string.settings_page_scroll_direction_key), "1").apply();
        settle();
        assertEquals("7001/1", shownPages());
        assertEquals(470, pager.getLayoutManager().findViewByPosition(1).getTop());
        // the turn zones are now the top and the bottom of the screen
        tap(310, 235);
        assertEquals("7001/1", shownPages());
        tap(160, 460);
        assertEquals("7001/2", shownPages());
        tap(160, 10);
        assertEquals("7001/1", shownPages());

        settings.edit().putBoolean(context.getString(R.string.settings_toggle_half_page_vertical_scrolling_key), true).apply();
        settle();
        tap(160, 460);
        assertEquals("", shownPages());
        assertEquals(-235, pager.getLayoutManager().findViewByPosition(0).getTop());
        tap(160, 460);
        assertEquals("7001/2", shownPages());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTwoPagesShowSideBySideAndTurnTogetherWhenSet() throws Exception {
        loadPlan();
        choosePdf(SECOND_SONG_ITEM, "7004");
        // an empty slot after the last portrait page
        openPlanItem(SONG_ITEM, 5);
        assertEquals("7001/1 7001/2", shownPages());
        tap(460, 160);
        assertEquals("7001/2 7004/1", shownPages());
        tap(5, 160);
        assertEquals("7001/1 7001/2", shownPages());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_toggle_two_page_horizontal_scrolling_key), true).apply();
        settle();
        tap(460, 160);
        assertEquals("7004/1 7004/2", shownPages());
        assertEquals("Be Thou My Vision - D", toolbarTitle());
        tap(5, 160);
        assertEquals("7001/1 7001/2", shownPages());
    }

    /** The next item's name on the page shown, or null when none is shown */
    private String nextItemPreview() {
        View page = pager.getLayoutManager().findViewByPosition(((PageStateHandler) pager).getCurrentPage());
        TextView preview = page.findViewById(R.id.next_item_preview);
        return preview.getVisibility() == View.VISIBLE ? preview.getText().toString() : null;
    }
}
