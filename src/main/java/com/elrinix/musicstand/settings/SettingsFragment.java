/*
 * Builds the settings screen from the preferences XML. It keeps the PDF cache limit and scroll
 * direction summaries showing their chosen entries, and shows whichever scroll option fits the
 * chosen direction. A shared-preference listener, registered in onResume and removed in onPause,
 * applies cache-limit and direction changes while the screen is resumed. Clearing saved logins and
 * enabling staging both go through confirmation dialogs, and the staging toggle is visible only to
 * beta organizations. Dialogs still showing at pause are dismissed, not restored.
 */
package com.elrinix.musicstand.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;

public class SettingsFragment
        extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept in fields only so that onPause can dismiss them.
     */
    private AlertDialog clearSavedUsersAlertDialog;
    private AlertDialog toggleStagingWarningAlertDialog;

    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance()
            .createOrganizationDataHelper();

    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    /**
     * Builds, without showing, the warning used when staging is being turned on; the caller shows
     * it. Continue writes the setting, schedules the receiver's alarm and checks the box. Go back
     * writes false and leaves the box unchecked.
     */
    private void createToggleStagingWarningAlertDialog(final CheckBoxPreference p) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()));

        builder.setTitle(R.string.settings_toggle_staging_dialog_title);
        builder.setMessage(R.string.settings_toggle_staging_dialog_text);

        builder.setPositiveButton(R.string.settings_toggle_staging_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // They want staging
                SettingsUtils.enableStagingSetting(getActivity());
                ToggleStagingAlarmReceiver.setAlarm(getActivity());
                p.setChecked(true);
                EventLogUtils.getInstance().logCustomEvent("Enable Staging");
            }
        });
        builder.setNegativeButton(R.string.settings_toggle_staging_go_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // They don't want staging
                SettingsUtils.disableStagingSetting(getActivity());
                p.setChecked(false);
                EventLogUtils.getInstance().logCustomEvent("Disable Staging");
            }
        });
        toggleStagingWarningAlertDialog = builder.create();
    }

    /**
     * Shows the chosen entry's label as the summary. The preference XML must define this key, or
     * findPreference returns null here.
     */
    private void setPdfFileCacheSizeLimitPreferenceSummary() {
        ListPreference pdfFileCacheSizeLimitPref =
                (ListPreference) findPreference(getString(R.string.pdf_file_cache_size_limit_key));
        pdfFileCacheSizeLimitPref.setSummary(pdfFileCacheSizeLimitPref.getEntry());
    }

    /**
     * Summarises the chosen direction and swaps which scroll option is visible. Horizontal shows
     * two-page horizontal scrolling and hides half-page vertical scrolling. Any other value,
     * including none set, does the reverse. Missing options are skipped, but the display category
     * itself must exist.
     */
    private void setupScrollPreferences() {
        ListPreference scrollDirectionPreference = (ListPreference) findPreference(getString(R.string.settings_page_scroll_direction_key));
        scrollDirectionPreference.setSummary(scrollDirectionPreference.getEntry());

        String scrollDirection = scrollDirectionPreference.getValue();

        if (TextUtils.equals(scrollDirection, getString(R.string.page_scroll_direction_horizontal_value))) {
            // two_page_horizontal_scrolling should be shown. half_page_vertical_scrolling should be hidden
            PreferenceGroup category = (PreferenceCategory) findPreference(getString(R.string.settings_display_preference_category_key));
            Preference halfPageVerticalScrollingPreference = category.findPreference(getString(R.string.settings_toggle_half_page_vertical_scrolling_key));
            if (halfPageVerticalScrollingPreference != null) {
                halfPageVerticalScrollingPreference.setVisible(false);
            }
            Preference twoPageHorizontalScrollingPreference = category.findPreference(getString(R.string.settings_toggle_two_page_horizontal_scrolling_key));
            if (twoPageHorizontalScrollingPreference != null) {
                twoPageHorizontalScrollingPreference.setVisible(true);
            }
        } else {
            // half_page_vertical_scrolling should be shown. two_page_horizontal_scrolling should be hidden
            PreferenceGroup category = (PreferenceCategory) findPreference(getString(R.string.settings_display_preference_category_key));
            Preference halfPageVerticalScrollingPreference = category.findPreference(getString(R.string.settings_toggle_half_page_vertical_scrolling_key));
            if (halfPageVerticalScrollingPreference != null) {
                halfPageVerticalScrollingPreference.setVisible(true);
            }
            Preference twoPageHorizontalScrollingPreference = category.findPreference(getString(R.string.settings_toggle_two_page_horizontal_scrolling_key));
            if (twoPageHorizontalScrollingPreference != null) {
                twoPageHorizontalScrollingPreference.setVisible(false);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The summaries and visibility can be set only after the XML is loaded, since they look up
        // preferences by key.
        addPreferencesFromResource(R.xml.settings_preferences);
        setupScrollPreferences();

        setPdfFileCacheSizeLimitPreferenceSummary();

        // Yes clears every saved login through apiServiceHelper and shows a toast. No closes the
        // dialog with no change.
        Preference clearUsersPreference = (Preference) findPreference(getString(R.string.clear_saved_users_preference_key));
        clearUsersPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearSavedUsersAlertDialog = new AlertDialog.Builder(
                        getActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                        .setTitle(R.string.settings_clear_saved_users_dialog_title)
                        .setMessage(R.string.settings_clear_saved_users_dialog_text)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                apiServiceHelper.clearSavedLogins(getActivity());
                                Toast.makeText(getActivity(), getString(R.string.clearing_saved_users), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create();
                clearSavedUsersAlertDialog.show();
                return false;
            }
        });

        // This click listener does nothing and returns false, so toggles are handled by the change
        // listener below.
        final Preference toggleStagingPreference = findPreference(getString(R.string.is_staging_preference_key));
        toggleStagingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });
        // Returning true lets the checkbox store the new value, and returning false rejects it.
        // Turning staging off is accepted at once, after the alarm is cancelled and false is
        // written. Turning it on is rejected here and left to the warning dialog, whose buttons
        // write the setting and set the box themselves.
        toggleStagingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object value) {
                if (p.getKey().equals(getString(R.string.is_staging_preference_key))) {
                    final boolean isStagingToggleChecked = ((Boolean) value).booleanValue();
                    if (!isStagingToggleChecked) {
                        ToggleStagingAlarmReceiver.cancelAlarm(getActivity());
                        SettingsUtils.disableStagingSetting(getActivity());
                        ((CheckBoxPreference) p).setChecked(false);
                        return true;
                    } else {
                        createToggleStagingWarningAlertDialog((CheckBoxPreference) p);
                        toggleStagingWarningAlertDialog.show();
                    }
                }
                return false;
            }
        });

        // Visibility is decided once, when the preferences are created, so a later change of
        // organization shows only after the fragment is rebuilt.
        boolean isBetaOrg = organizationDataHelper.isCurrentOrganizationBeta(getActivity());
        toggleStagingPreference.setVisible(isBetaOrg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs are dismissed and dropped, not shown again on resume, so recreating the screen
        // closes them.
        if (clearSavedUsersAlertDialog != null && clearSavedUsersAlertDialog.isShowing()) {
            clearSavedUsersAlertDialog.dismiss();
            clearSavedUsersAlertDialog = null;
        }
        if (toggleStagingWarningAlertDialog != null && toggleStagingWarningAlertDialog.isShowing()) {
            toggleStagingWarningAlertDialog.dismiss();
            toggleStagingWarningAlertDialog = null;
        }
        // Paired with the registration in onResume, so changes made while paused never reach
        // onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Each key is compared with its string resource. A new cache limit updates the summary and
        // trims the PDF cache, a new scroll direction reruns the visibility swap, and other keys,
        // including staging, are ignored.
        if (key.equals(getString(R.string.pdf_file_cache_size_limit_key))) {
            setPdfFileCacheSizeLimitPreferenceSummary();
            ServicesUtils.trimPdfFileCache(getActivity());
        } else if (key.equals(getString(R.string.settings_page_scroll_direction_key))) {
            setupScrollPreferences();
        }
    }
}
