/*
 * Drives the app as a viewer through the side menu's Songs tab: the list, a search, three sort
 * orders, one song's arrangements and scheduled instances, one arrangement's entries, and finally
 * a lead sheet opened in the page view. Each tap goes through tapInSideMenu, which waits until the
 * text is shown. chooseSort only opens the popup when it is not already open, so the three sort
 * choices share one popup. Scheduled instances are read straight from the content provider rather
 * than from the screen.
 */
package com.elrinix.musicstand.songs;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.PageViewActivity;
import com.elrinix.pco.content.PCOContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing the side menu's Songs tab as a viewer: the list, its search and sort, a song's
 * arrangements and scheduled instances, an arrangement's keys and PDFs, and a PDF in the page view.
 */
public class BrowseSongsTest extends SongsScreensTest {

    @Test
    public void viewerBrowsesSongsArrangementsAndOpensAPdf() throws Exception {
        startApp("tok-nina");
        openSongsTab();
        assertShows(List.of("Amazing Grace", "Be Thou My Vision", "Holy, Holy, Holy"), android.R.id.list);

        ((EditText) activity.findViewById(R.id.songNameSearch)).setText("holy");
        // The match ignores case, so "holy" keeps only the one title that contains it.
        assertShows(List.of("Holy, Holy, Holy"), android.R.id.list);
        // Clearing the search first means the sorts below act on all three songs.
        tapInSideMenu("Clear");

        chooseSort("Descending");
        assertShows(List.of("Holy, Holy, Holy", "Be Thou My Vision", "Amazing Grace"), android.R.id.list);
        // latest scheduled first, with the dates shown
        String amazingGrace = attribute("Song", 6001, "last_scheduled_short_dates"), holy = attribute("Song", 6003, "last_scheduled_short_dates");
        // Songs with a last-scheduled date come first, latest first, and each is followed by its
        // dates row; Be Thou My Vision shows no dates row and comes last.
        chooseSort("Last scheduled");
        assertShows(List.of("Holy, Holy, Holy", holy, "Amazing Grace", amazingGrace, "Be Thou My Vision"), android.R.id.list);
        chooseSort("Ascending");
        // The popup is still open, so Ascending applies to the last-scheduled order and flips it:
        // the song without dates comes first, then the oldest date.
        assertShows(List.of("Be Thou My Vision", "Amazing Grace", amazingGrace, "Holy, Holy, Holy", holy), android.R.id.list);
        closePopup();

        tapInSideMenu("Amazing Grace");
        assertShows(List.of("Back", "Amazing Grace", "All arrangements", "Acoustic", "Default"), R.id.side_menu_songs_container);
        // Rows come in order_index order, so PLAN's Default in G comes before plan 4003's Acoustic
        // in A.
        assertEquals(List.of(attribute("Plan", PLAN, "dates") + " Sunday Morning Default G",
                attribute("Plan", 4003, "dates") + " Sunday Morning Acoustic A"), scheduledInstances(6001));

        // a viewer is not offered "Edit lyrics and chords"
        tapInSideMenu("Default");
        assertShows(List.of("Back", "Default", "Lead Sheet", "Default in G-G", "Amazing Grace - G"), R.id.side_menu_songs_container);

        tapInSideMenu("Lead Sheet");
        ActivityController<PageViewActivity> pageView = Robolectric.buildActivity(PageViewActivity.class, started(PageViewActivity.class)).setup();
        RecyclerView pager = pageView.get().findViewById(R.id.pager);
        // The lead sheet is ready once the pager holds both pages and its first page has drawn an
        // image; waitUntil fails after 30 s.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2 && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);
        pageView.pause().stop().destroy();
    }

    /** The song's scheduled instances as stored, in order */
    private List<String> scheduledInstances(int songId) {
        List<String> rows = new ArrayList<>();
        // Only this song's rows whose deleted_ind is 'N', in order_index order; each row joins its
        // four columns with spaces, and a null column shows as "null".
        try (Cursor c = context.getContentResolver().query(PCOContentProvider.SongScheduledInstances.CONTENT_URI,
                new String[]{"plan_dates", "service_type", "arrangement_name", "key_name"}, "song_id=? AND deleted_ind='N'",
                new String[]{Integer.toString(songId)}, "order_index")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
            }
        }
        return rows;
    }
}
