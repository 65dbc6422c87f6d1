/*
 * Checks the three ways into help: the plan screen's menu, the page view's toolbar menu for a plan
 * song, and the side menu's Help entry. Each started intent goes to one helper, which builds the
 * help screen from it, compares its visible texts with the title and the help string, and sends it
 * back with the up button.
 */
package com.elrinix.musicstand.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.PageViewActivity;
import com.elrinix.musicstand.plans.PlanScreensTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Help opens from the side menu, the plan screen's menu and the page view's menu, and shows the
 * help text under its title with a way back.
 */
public class HelpTest extends PlanScreensTest {

    @Test
    public void helpOpensFromSideMenuPlanMenuAndPageViewMenu() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        chooseMenuItem(R.id.help);
        // The help intent is read off the queue of started screens before the song is tapped, so
        // the next read returns the page view's intent and not the help screen's.
        assertShowsHelp(shadowOf(activity).getNextStartedActivity());

        tap("Amazing Grace");
        Intent pageViewIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageViewActivity.class.getName(), pageViewIntent.getComponent().getClassName());
        PageViewActivity pageView = Robolectric.buildActivity(PageViewActivity.class, pageViewIntent).setup().get();
        Menu pageViewMenu = ((Toolbar) pageView.findViewById(R.id.toolbar)).getMenu();
        assertTrue(pageViewMenu.findItem(R.id.help).isVisible());
        pageViewMenu.performIdentifierAction(R.id.help, 0);
        assertShowsHelp(shadowOf(pageView).getNextStartedActivity());

        openSideMenu();
        tap("Help");
        assertShowsHelp(shadowOf(activity).getNextStartedActivity());
    }

    private void assertShowsHelp(Intent intent) {
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(List.of("Help", context.getString(R.string.help_text)), texts(help.findViewById(android.R.id.content)));
        // Up must finish the help screen, which is its way back.
        help.onSupportNavigateUp();
        assertTrue(help.isFinishing());
    }
}
