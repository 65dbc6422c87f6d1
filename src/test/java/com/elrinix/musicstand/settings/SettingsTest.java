/*
 * Drives the settings fragment as a user would and checks both what it shows and what the code
 * that reads the settings then gets. Preferences are looked up by their string-resource keys. One
 * test checks the default horizontal scroll direction, then toggles item descriptions and picks
 * the second scroll choice: the stored value, the summary and which scrolling options are visible
 * all change. The other test shows that the staging option only appears once a beta organisation
 * is saved. Confirming it turns staging on and schedules an alarm about an hour ahead, and firing
 * that alarm turns staging off again.
 */
package com.elrinix.musicstand.settings;

import static com.elrinix.musicstand.settings.SettingsScreens.confirm;
import static com.elrinix.musicstand.settings.SettingsScreens.idle;
import static com.elrinix.musicstand.settings.SettingsScreens.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.elrinix.musicstand.R;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.organization.Organization;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened as the plan screens open it: what it shows, what a changed setting
 * gives the code that reads it, and the staging switch for beta organisations.
 */
public class SettingsTest extends StandInServerTest {

    /**
     * The key argument is a string resource id; the preference is found by the string it names.
     */
    private Preference preference(SettingsFragment settings, int key) {
        return settings.findPreference(context.getString(key));
    }

    @Test
    public void changedSettingsReachTheCodeThatReadsThem() {
        SettingsFragment settings = openSettings();
        assertEquals("Horizontal", preference(settings, R.string.settings_page_scroll_direction_key).getSummary());
        assertTrue(preference(settings, R.string.settings_toggle_two_page_horizontal_scrolling_key).isVisible());
        assertFalse(preference(settings, R.string.settings_toggle_half_page_vertical_scrolling_key).isVisible());
        // The starting value is recorded so the toggle check holds whatever the default is.
        boolean descriptions = SettingsUtils.isShowItemDescriptionsEnabled(context);

        preference(settings, R.string.settings_show_item_descriptions_key).performClick();
        // the user picks "Vertical" in the scroll direction list
        preference(settings, R.string.settings_page_scroll_direction_key).performClick();
        // Running the looper lets the list dialog show before it is fetched as the latest dialog.
        idle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second choice, which the following checks expect to be "Vertical",
        // stored as "1".
        choices.getListView().performItemClick(null, 1, 1);
        idle();

        // One click inverts the setting, so the reader sees the opposite of the recorded value.
        assertEquals(!descriptions, SettingsUtils.isShowItemDescriptionsEnabled(context));
        // read as the page view reads it
        assertEquals(1, (int) Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_page_scroll_direction_key), "0")));
        // The summary follows the new value without reopening the screen.
        assertEquals("Vertical", preference(settings, R.string.settings_page_scroll_direction_key).getSummary());
        // The two scrolling options swap: the vertical one becomes visible and the horizontal one
        // is hidden.
        assertTrue(preference(settings, R.string.settings_toggle_half_page_vertical_scrolling_key).isVisible());
        assertFalse(preference(settings, R.string.settings_toggle_two_page_horizontal_scrolling_key).isVisible());
    }

    @Test
    public void onlyBetaOrganisationsMayTurnOnStagingForAnHour() {
        // With no organisation saved yet, the staging option is hidden.
        assertFalse(preference(openSettings(), R.string.is_staging_preference_key).isVisible());

        // the organisation as the sign-in stores it, with the beta flag the API sends
        Organization organization = new Organization();
        organization.setId(1001);
        organization.setName("Grace Chapel");
        organization.setBeta(true);
        // The settings screen is opened again after this save, so the new screen reads the beta
        // flag.
        OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper().saveOrganization(organization, false, context);
        CheckBoxPreference staging = (CheckBoxPreference) preference(openSettings(), R.string.is_staging_preference_key);
        assertTrue(staging.isVisible());

        staging.performClick();
        idle();
        // The click alone only asks for confirmation; staging stays off until the dialog's
        // positive button is pressed.
        assertFalse(ApiConstants.isStaging());
        confirm(context.getString(R.string.settings_toggle_staging_dialog_title), DialogInterface.BUTTON_POSITIVE);
        assertTrue(staging.isChecked());
        // Once staging is on, ApiConstants hands out the staging host.
        assertEquals("api-staging.app.example", ApiConstants.getUrl());

        // an hour later the alarm goes off
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm that confirming staging scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Its trigger must fall within one minute of now plus 3,600,000 ms, which allows for the
        // time the test has taken so far.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60 * 60 * 1000) < 60_000);
        // Firing the alarm delivers it as the system would when the hour is up.
        shadowOf(alarms).fireAlarm(alarm);
        idle();

        // Staging is turned off in the stored setting, in the URL and with a toast.
        assertFalse(SettingsUtils.isStagingSettingEnabled(context));
        assertEquals("api.app.example", ApiConstants.getUrl());
        assertEquals("Staging has been disabled", ShadowToast.getTextOfLatestToast());
    }
}
