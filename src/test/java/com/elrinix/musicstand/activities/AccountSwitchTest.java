/*
 * Signs in as MARIA through the AccountsTest helpers and then works the side menu's account popup.
 * The first test reads the linked-account rows, clicks one, and follows the activity starts that
 * result. The second goes through the link screen and the log-out dialog, then signs in as NINA.
 * Every step waits through started or waitUntil, because sign-in and switching run in the
 * background.
 */
package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.sidemenu.LinkAnotherAccountActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Changing accounts from the side menu's account list: choosing a linked account signs in as it;
 * "Link another account" signs out and in as a second account.
 */
public class AccountSwitchTest extends AccountsTest {

    @Test
    public void choosingALinkedAccountSignsInAsIt() throws Exception {
        ListView rows = accountMenu(signIn(pressLogIn(), MARIA));
        // a header, the accounts, "link another account", "log out"
        List<String> accounts = new ArrayList<>();
        // With two linked accounts the list has 5 rows: the header, 2 accounts and 2 actions. So i
        // runs from 1 to count − 3 (rows 1 and 2).
        for (int i = 1; i < rows.getChildCount() - 2; i++) {
            accounts.add(((TextView) rows.getChildAt(i).findViewById(R.id.linked_accounts_navigation_item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Grace Chapel", "Hillside Fellowship"), accounts);
        // Position 2 is the second account, "Hillside Fellowship". performItemClick passes the
        // view, position and id in the form the list's item listener receives them.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));

        // The switch passes through the authorization screen before the main screen reopens.
        // started skips other starts, so these two calls must come in this order.
        started(MusicStandAuthorizationActivity.class);
        PlanningCenterMusicStandActivity main = started(PlanningCenterMusicStandActivity.class);
        waitUntil(() -> text(main, R.id.linked_accounts_navigation_item_organization_text).equals("Hillside Fellowship"));
        assertEquals("Maria Keller", text(main, R.id.linked_accounts_navigation_item_current_person_name_text));
        // Exactly one switch request for the Hillside id shows the switch reached the server once.
        assertEquals(1, server.requestCount("POST", "/switch_account/" + MARIA_HILLSIDE));
    }

    @Test
    public void linkingAnotherAccountSignsInAsTheSecondAccount() throws Exception {
        PlanningCenterMusicStandActivity main = signIn(pressLogIn(), MARIA);
        ListView rows = accountMenu(main);
        // count − 2 is the "link another account" row, just above "log out".
        rows.getChildAt(rows.getChildCount() - 2).performClick();
        LinkAnotherAccountActivity link = started(LinkAnotherAccountActivity.class);
        assertEquals("Maria Keller", text(link, R.id.name));
        assertEquals("maria@grace.example", text(link, R.id.email));
        link.findViewById(R.id.logout_and_link_button).performClick();
        // the system's part: the finished screen's result goes back to the main screen
        shadowOf(main).receiveResult(link.getIntent(), shadowOf(link).getResultCode(), null);

        // The main screen answers the link screen's result with the log-out dialog; element 0 is
        // the dialog's title.
        assertEquals("Log out", shownDialog()[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog starts the authorization screen again, and this second sign-in
        // runs on that new instance.
        main = signIn(started(MusicStandAuthorizationActivity.class), NINA);
        assertEquals("Nina Ortiz", text(main, R.id.linked_accounts_navigation_item_current_person_name_text));
        assertEquals("Grace Chapel", text(main, R.id.linked_accounts_navigation_item_organization_text));
    }
}
