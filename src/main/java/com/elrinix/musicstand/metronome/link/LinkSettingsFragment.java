/*
 * Shows and edits the link settings screen: four setting switches, a delay stepper, a system
 * latency check and a connected-apps summary. User taps never change the fragment's cached fields
 * directly. They write through LinkSettingsHelper, and the fields and views are refreshed in
 * onSharedPreferenceChanged, which listens to the default shared preferences from onCreateView
 * until onDestroyView. Between onResume and onPause the fragment binds to the link service and the
 * metronome service. The link connection registers a status listener whose callbacks feed the peer
 * count and connection flags into the connected-apps section.
 */
package com.elrinix.musicstand.metronome.link;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.metronome.ILocalMetronomeServiceBinder;
import com.elrinix.musicstand.metronome.MetronomeServiceClassFactory;
import com.elrinix.musicstand.metronome.MetronomeServiceInterface;
import com.elrinix.musicstand.metronome.MetronomeSettingsHelper;
import com.elrinix.musicstand.metronome.link.events.ConnectedAppsEvent;
import com.elrinix.musicstand.views.SmarterSwitch;
import com.elrinix.pco.bus.BusProvider;

/**
 * The cached setting fields are what the row click handlers toggle from, so they must stay in step
 * with the stored preferences. After onCreate, only onSharedPreferenceChanged updates them.
 */
public class LinkSettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each setting row is a layout holding a setting_toggle switch plus title and summary views.
     * The row itself is clickable as well as the switch.
     */
    private SmarterSwitch linkEnabledToggle;
    private SmarterSwitch linkStartStopSyncEnabledToggle;
    private SmarterSwitch linkLeaderEnabledToggle;
    private SmarterSwitch linkPauseOnSongChangeToggle;

    /**
     * A section is hidden with GONE while the setting it depends on is off, and its setting row
     * and switch are disabled at the same time.
     */
    private View linkStartStopSyncEnabledSection;
    private View linkLeaderEnabledSection;
    private View linkPauseOnSongChangeSection;

    private View linkStartStopSyncEnabledSetting;
    private View linkLeaderEnabledSetting;
    private View linkPauseOnSongChangeSetting;

    private View connectedAppsSection;
    private TextView linkConnectedAppsInfo;

    private TextView delayValue;
    private TextView systemLatencyValue;

    private LinkSettingsHelper linkSettingsHelper;
    private MetronomeSettingsHelper metronomeSettingsHelper;

    private MetronomeServiceInterface metronomeServiceInterface;
    private LinkServiceInterface linkServiceInterface;

    /**
     * Set true only in onServiceConnected, and set false on disconnect or unbind. These flags
     * guard calls made through the service interfaces.
     */
    private boolean metronomeServiceInterfaceBound;
    private boolean linkServiceInterfaceBound;

    private Button runSystemLatencyCheckButton;
    private View runningLatencyCheckIndicator;

    /**
     * Local copies of the stored settings, loaded in onCreate and refreshed when the matching
     * preference key changes.
     */
    private boolean linkEnabled;
    private boolean linkStartStopSyncEnabled;
    private boolean linkLeaderEnabled;
    private boolean linkPauseOnSongChangeEnabled;
    private int delay;

    /**
     * Last values reported by the link service through linkStatusListener. They keep their
     * defaults of false and zero until the first callbacks arrive, and nothing here resets them on
     * pause.
     */
    private boolean linkStatusConnected;
    private boolean linkStatusEnabled;
    private long linkStatusNumPeers;

    public static LinkSettingsFragment newInstance() {
        return new LinkSettingsFragment();
    }

    /**
     * Writes the new switch state through the helper. linkEnabled and the dependent sections
     * change only when the preference change is delivered back to onSharedPreferenceChanged.
     */
    private CompoundButton.OnCheckedChangeListener linkEnabledOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            linkSettingsHelper.setLinkEnabledSetting(isChecked);
        }
    };
    /**
     * Same pattern as the enabled switch: the helper is written, and the cached field follows
     * through the preference callback.
     */
    private CompoundButton.OnCheckedChangeListener linkStartStopSyncEnabledOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            linkSettingsHelper.setLinkStartStopSyncEnabledSetting(isChecked);
        }
    };
    /**
     * Only turning leader mode on can be intercepted, because both checks return false when
     * linkLeaderEnabled is already true. Example: not leader and information never confirmed, so
     * the switch goes back to off and the information dialog opens. If the information is
     * confirmed and there are 3 peers, the switch goes back to off and the confirmation dialog
     * opens. If it is confirmed and there are 0 peers, true is written through the helper.
     */
    private CompoundButton.OnCheckedChangeListener linkLeaderEnabledOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (shouldShowLinkLeaderInformation()) {
                // The switch is put back because no setting was written. The information check
                // runs first, so it takes priority over the confirmation.
                linkLeaderEnabledToggle.setCheckedSilent(false);
                showLinkLeaderInformationDialog();
            } else if (shouldShowLinkLeaderConfirmation()) {
                linkLeaderEnabledToggle.setCheckedSilent(false);
                showLinkLeaderConfirmationDialog();
            } else {
                linkSettingsHelper.setLinkLeaderEnabledSetting(isChecked);
            }
        }
    };

    /**
     * The pause setting is only reachable while its section is visible, which depends on
     * linkLeaderEnabled.
     */
    private CompoundButton.OnCheckedChangeListener linkPauseOnSongChangeEnabledOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            linkSettingsHelper.setLinkPauseOnSongChangeEnabledSetting(isChecked);
        }
    };

    /**
     * Settings are read here, before any view exists, so onCreateView can give each switch its
     * initial state from these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linkSettingsHelper = new LinkSettingsHelper(getActivity());
        metronomeSettingsHelper = new MetronomeSettingsHelper(getActivity());
        linkEnabled = linkSettingsHelper.getLinkEnabledSetting();
        linkStartStopSyncEnabled = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
        linkLeaderEnabled = linkSettingsHelper.getLinkLeaderEnabledSetting();
        linkPauseOnSongChangeEnabled = linkSettingsHelper.getLinkPauseOnSongChangeEnabledSetting();
        delay = linkSettingsHelper.getLinkDelaySetting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.link_settings_fragment, container, false);

        View linkEnabledSettingView = rootView.findViewById(R.id.link_enabled_setting);
        // The initial state is applied before the listener is attached, so this assignment does
        // not go through linkEnabledOnCheckChangeListener.
        linkEnabledToggle = (SmarterSwitch) linkEnabledSettingView.findViewById(R.id.setting_toggle);
        linkEnabledToggle.setCheckedSilent(linkEnabled);
        linkEnabledToggle.setOnCheckedChangeListener(linkEnabledOnCheckChangeListener);
        // Set up listener for parent of toggle so we can check/uncheck on
        // those taps as well
        linkEnabledSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps toggle from the cached field, not from the switch, so the written value
                // is the opposite of the last stored setting.
                linkSettingsHelper.setLinkEnabledSetting(!linkEnabled);
            }
        });
        ((TextView) linkEnabledSettingView.findViewById(R.id.title)).setText(R.string.link_settings_enabled_title);
        ((TextView) linkEnabledSettingView.findViewById(R.id.summary)).setText(R.string.link_settings_enabled_summary);

        linkStartStopSyncEnabledSection = rootView.findViewById(R.id.link_start_stop_sync_enabled_section);
        linkStartStopSyncEnabledSetting = rootView.findViewById(R.id.link_start_stop_sync_enabled_setting);
        linkStartStopSyncEnabledToggle = (SmarterSwitch) linkStartStopSyncEnabledSetting.findViewById(R.id.setting_toggle);
        linkStartStopSyncEnabledToggle.setCheckedSilent(linkStartStopSyncEnabled);
        linkStartStopSyncEnabledToggle.setOnCheckedChangeListener(linkStartStopSyncEnabledOnCheckChangeListener);
        // The row tap inverts the cached start/stop value and writes it. The switch is synced when
        // the preference change comes back.
        linkStartStopSyncEnabledSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkSettingsHelper.setLinkStartStopSyncEnabledSetting(!linkStartStopSyncEnabled);
            }
        });
        ((TextView) linkStartStopSyncEnabledSetting.findViewById(R.id.title)).setText(R.string.link_settings_start_stop_sync_enabled_title);
        ((TextView) linkStartStopSyncEnabledSetting.findViewById(R.id.summary)).setText(R.string.link_settings_start_stop_sync_enabled_summary);

        linkLeaderEnabledSection = rootView.findViewById(R.id.link_leader_enabled_section);
        linkLeaderEnabledSetting = rootView.findViewById(R.id.link_leader_enabled_setting);
        linkLeaderEnabledToggle = (SmarterSwitch) linkLeaderEnabledSetting.findViewById(R.id.setting_toggle);
        linkLeaderEnabledToggle.setCheckedSilent(linkLeaderEnabled);
        linkLeaderEnabledToggle.setOnCheckedChangeListener(linkLeaderEnabledOnCheckChangeListener);
        linkLeaderEnabledSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps run the same leader checks as the switch. Nothing needs reverting here
                // because the switch state has not changed.
                if (shouldShowLinkLeaderInformation()) {
                    showLinkLeaderInformationDialog();
                } else if (shouldShowLinkLeaderConfirmation()) {
                    showLinkLeaderConfirmationDialog();
                } else {
                    linkSettingsHelper.setLinkLeaderEnabledSetting(!linkLeaderEnabled);
                }
            }
        });
        TextView linkLeaderEnabledTitle
                = (TextView) linkLeaderEnabledSetting.findViewById(R.id.title);
        linkLeaderEnabledTitle.setText(R.string.link_settings_leader_enabled_title);
        // Places the leader indicator drawable at the left of the title. The zeros mean no top,
        // right or bottom drawable.
        linkLeaderEnabledTitle
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_sync_leader_indicator,
                        0, 0, 0);
        linkLeaderEnabledTitle
                .setCompoundDrawablePadding(
                        getResources().getDimensionPixelOffset
                                (R.dimen.metronome_sync_settings_leader_drawable_padding));
        ((TextView) linkLeaderEnabledSetting.findViewById(R.id.summary)).setText(R.string.link_settings_leader_enabled_summary);

        // The pause-on-song-change row follows the same layout and handler pattern as the other
        // setting rows.
        linkPauseOnSongChangeSection = rootView.findViewById(R.id.link_pause_on_song_change_section);
        linkPauseOnSongChangeSetting = rootView.findViewById(R.id.link_pause_on_song_change_enabled_setting);
        linkPauseOnSongChangeToggle = (SmarterSwitch) linkPauseOnSongChangeSetting
                .findViewById(R.id.setting_toggle);
        linkPauseOnSongChangeToggle.setCheckedSilent(linkPauseOnSongChangeEnabled);
        linkPauseOnSongChangeToggle.setOnCheckedChangeListener(linkPauseOnSongChangeEnabledOnCheckChangeListener);
        linkPauseOnSongChangeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkSettingsHelper.setLinkPauseOnSongChangeEnabledSetting(!linkPauseOnSongChangeEnabled);
            }
        });
        ((TextView) linkPauseOnSongChangeSetting.findViewById(R.id.title)).setText(R.string.link_settings_pause_on_song_change_enabled_title);
        ((TextView) linkPauseOnSongChangeSetting.findViewById(R.id.summary)).setText(R.string.link_settings_pause_on_song_change_enabled_summary);

        // Reads the stored delay rather than the delay field, then writes it minus one. No lower
        // bound is applied in this handler, so a stored 0 is passed on as -1. The label updates
        // only when the change returns through onSharedPreferenceChanged.
        rootView.findViewById(R.id.delay_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = linkSettingsHelper.getLinkDelaySetting();
                linkSettingsHelper.setLinkDelaySetting(delay - 1);
            }
        });
        delayValue = (TextView) rootView.findViewById(R.id.delay_value);
        delayValue.setText(String.valueOf(delay));
        // Mirrors the minus button. For example, a stored 5 is written as 6, and delayValue shows
        // 6 once the preference change arrives.
        rootView.findViewById(R.id.delay_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = linkSettingsHelper.getLinkDelaySetting();
                linkSettingsHelper.setLinkDelaySetting(delay + 1);
            }
        });

        runSystemLatencyCheckButton = (Button) rootView.findViewById(R.id.run_system_latency_check_button);
        // Disabled while the metronome settings mark a latency check as running. The running
        // flag's preference change re-enables it.
        runSystemLatencyCheckButton.setEnabled(!metronomeSettingsHelper.getLatencyCheckRunning());
        runSystemLatencyCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the metronome service connects, or after it disconnects, do nothing.
                if (metronomeServiceInterfaceBound) {
                    metronomeServiceInterface.runLatencyDetection();
                }
            }
        });
        runningLatencyCheckIndicator = rootView.findViewById(R.id.running_latency_check_indicator);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout while no check is
        // running.
        runningLatencyCheckIndicator.setVisibility(metronomeSettingsHelper.getLatencyCheckRunning() ? View.VISIBLE : View.INVISIBLE);
        systemLatencyValue = (TextView) rootView.findViewById(R.id.system_latency_value);
        systemLatencyValue.setText(String.valueOf(metronomeSettingsHelper.getLatencySetting()));
        // Set up connected apps bits
        connectedAppsSection = rootView.findViewById(R.id.link_settings_connected_apps_section);
        // Starts hidden. Only refreshLinkConnectedApps makes it visible, once status callbacks
        // report the link as connected and enabled.
        connectedAppsSection.setVisibility(View.GONE);
        linkConnectedAppsInfo = (TextView) rootView.findViewById(R.id.link_connected_apps_info);

        // Applies visibility and enabled states from the cached settings by hand, because the
        // preference listener is registered only after this point.
        updateStartStopSyncSectionState();
        updateLeaderSectionState();
        updatePauseOnSongChangeSectionState();

        // Registered here and unregistered in onDestroyView, so the view references used by
        // onSharedPreferenceChanged exist whenever it runs.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).
                registerOnSharedPreferenceChangeListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The status listener is removed while the interface is still marked bound. Unbinding
        // afterwards clears the flag.
        if (linkServiceInterfaceBound) {
            linkServiceInterface.removeLinkStatusListener(linkStatusListener);
        }
        // Each resume's bindings are released, whether or not their services are connected.
        unbindFromLinkService();
        unbindFromMetronomeService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding is asynchronous, so the bound flags stay false until each onServiceConnected
        // runs.
        bindToLinkService();
        bindToMetronomeService();
    }

    private void bindToLinkService() {
        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
        // exists.
        getActivity().bindService(new Intent(getActivity(), LinkService.class),
                linkServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromLinkService() {
        getActivity().unbindService(linkServiceConnection);
        // The flag is cleared here because unbindService does not call onServiceDisconnected.
        linkServiceInterfaceBound = false;
    }

    private void bindToMetronomeService() {
        getActivity().bindService(
                new Intent(getActivity(),
                        MetronomeServiceClassFactory.getMetronomeServiceClass()),
                metronomeServiceConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    /**
     * Releases the metronome binding from onPause, after which latency-check taps are ignored
     * until the next connection.
     */
    private void unbindFromMetronomeService() {
        getActivity().unbindService(metronomeServiceConnection);
        metronomeServiceInterfaceBound = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Each branch compares the incoming key with a helper key using equals, so a null key
        // matches no branch. A change to the link enabled setting drives the start/stop and leader
        // sections and the connected-apps visibility.
        if (linkSettingsHelper.getLinkEnabledKey().equals(key)) {
            linkEnabled = linkSettingsHelper.getLinkEnabledSetting();
            linkEnabledToggle.setCheckedSilent(linkEnabled);
            updateStartStopSyncSectionState();
            updateLeaderSectionState();
            refreshLinkConnectedApps();
            if (linkEnabled) {
                // Logged only when the new stored value is true, so turning the setting off
                // records nothing.
                EventLogUtils.getInstance().logCustomEvent("Metronome Sync enabled");
            }
        } else if (linkSettingsHelper.getLinkStartStopSyncEnabledKey().equals(key)) {
            linkStartStopSyncEnabled = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
            linkStartStopSyncEnabledToggle.setCheckedSilent(linkStartStopSyncEnabled);
        } else if (linkSettingsHelper.getLinkLeaderEnabledKey().equals(key)) {
            linkLeaderEnabled = linkSettingsHelper.getLinkLeaderEnabledSetting();
            linkLeaderEnabledToggle.setCheckedSilent(linkLeaderEnabled);
            // The pause section depends only on linkLeaderEnabled, so it is refreshed here and not
            // when linkEnabled changes.
            updatePauseOnSongChangeSectionState();
        } else if (linkSettingsHelper.getLinkDelayKey().equals(key)) {
            // The field and label are updated from the stored value, which is what the stepper
            // buttons wrote.
            delay = linkSettingsHelper.getLinkDelaySetting();
            delayValue.setText(String.valueOf(delay));
        } else if (metronomeSettingsHelper.getLatencyCheckRunningKey().equals(key)) {
            // The button and indicator always show opposite states. While a check runs, the button
            // is disabled and the indicator is visible.
            runSystemLatencyCheckButton.setEnabled(!metronomeSettingsHelper.getLatencyCheckRunning());
            runningLatencyCheckIndicator.setVisibility(metronomeSettingsHelper.getLatencyCheckRunning() ?
                    View.VISIBLE : View.INVISIBLE);
        } else if (metronomeSettingsHelper.getLatencySettingKey().equals(key)) {
            systemLatencyValue.setText(String.valueOf(metronomeSettingsHelper.getLatencySetting()));
        } else if (linkSettingsHelper.getLinkPauseOnSongChangeEnabledKey().equals(key)) {
            linkPauseOnSongChangeEnabled = linkSettingsHelper.getLinkPauseOnSongChangeEnabledSetting();
            linkPauseOnSongChangeToggle.setCheckedSilent(linkPauseOnSongChangeEnabled);
        }
    }

    /**
     * The start/stop switch, its row and its section all follow linkEnabled. For example, false
     * disables both and removes the section with GONE.
     */
    private void updateStartStopSyncSectionState() {
        linkStartStopSyncEnabledToggle.setEnabled(linkEnabled);
        linkStartStopSyncEnabledSetting.setEnabled(linkEnabled);
        linkStartStopSyncEnabledSection.setVisibility(linkEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Same rule as the start/stop section. Hiding this section does not change linkLeaderEnabled
     * or the pause section.
     */
    private void updateLeaderSectionState() {
        linkLeaderEnabledToggle.setEnabled(linkEnabled);
        linkLeaderEnabledSetting.setEnabled(linkEnabled);
        linkLeaderEnabledSection.setVisibility(linkEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Driven by linkLeaderEnabled alone, not by linkEnabled.
     */
    private void updatePauseOnSongChangeSectionState() {
        linkPauseOnSongChangeToggle.setEnabled(linkLeaderEnabled);
        linkPauseOnSongChangeSetting.setEnabled(linkLeaderEnabled);
        linkPauseOnSongChangeSection.setVisibility(linkLeaderEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The service reference is kept after disconnection. Only the flag tells whether it may be
     * used.
     */
    private ServiceConnection metronomeServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ILocalMetronomeServiceBinder binder = (ILocalMetronomeServiceBinder) service;
            metronomeServiceInterface = binder.getService();
            metronomeServiceInterfaceBound = true;
        }

        // Only the flag is cleared. metronomeServiceInterface still holds the old reference.
        public void onServiceDisconnected(ComponentName arg0) {
            metronomeServiceInterfaceBound = false;
        }
    };

    /**
     * Returns true only when leader mode is being turned on and the helper reports that the
     * information has not been confirmed.
     */
    private boolean shouldShowLinkLeaderInformation() {
        // If leader mode is already enabled, the user could
        // only be turning it off. No information or confirmation
        // needed.
        if (linkLeaderEnabled) {
            return false;
        }

        return !linkSettingsHelper.getLinkLeaderInformationConfirmed();
    }

    private boolean shouldShowLinkLeaderConfirmation() {
        if (linkLeaderEnabled) {
            return false;
        }
        // Any non-zero peer count from the link service asks for confirmation. Before the first
        // status callback the count is zero, so no confirmation is asked.
        return linkStatusNumPeers != 0;
    }

    /**
     * Both dialogs use the same fragment class and tag. The boolean selects the information form
     * (true) or the confirmation form (false), and the current peer count is passed in.
     */
    private void showLinkLeaderInformationDialog() {
        DialogFragment linkLeaderInformationDialog = LinkLeaderInformationDialogFragment.newInstance(
                linkStatusNumPeers, true
        );

        linkLeaderInformationDialog.show(getFragmentManager(), LinkLeaderInformationDialogFragment.TAG);
    }

    private void showLinkLeaderConfirmationDialog() {
        DialogFragment linkLeaderInformationDialog = LinkLeaderInformationDialogFragment.newInstance(
                linkStatusNumPeers, false
        );

        linkLeaderInformationDialog.show(getFragmentManager(), LinkLeaderInformationDialogFragment.TAG);
    }

    private ServiceConnection linkServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The status listener is registered as soon as the binder arrives, so callbacks may
            // update the status fields and the connected-apps views from this point.
            ILocalLinkServiceInterface binder = (ILocalLinkServiceInterface) service;
            linkServiceInterface = binder.getService();
            linkServiceInterface.addLinkStatusListener(linkStatusListener);
            linkServiceInterfaceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. onPause then skips removing the listener.
            linkServiceInterfaceBound = false;
        }
    };

    /**
     * Each callback stores its value and then redraws the connected-apps section, so the section
     * always reflects all three status fields together.
     */
    private LinkStatusListener linkStatusListener = new LinkStatusListener() {
        @Override
        public void onLinkConnected(boolean connected) {
            linkStatusConnected = connected;
            refreshLinkConnectedApps();
        }

        @Override
        public void onLinkEnabled(boolean enabled) {
            linkStatusEnabled = enabled;
            refreshLinkConnectedApps();
        }

        @Override
        public void onLinkNumPeersUpdated(long numPeers) {
            // The count is compared before it is assigned, so an event is posted only on change.
            // For example, 0 then 2 posts once with 2, and a repeated 2 posts nothing.
            if (linkStatusNumPeers != numPeers) {
                BusProvider.getInstance().post(new ConnectedAppsEvent(numPeers));
            }
            linkStatusNumPeers = numPeers;
            refreshLinkConnectedApps();
        }
    };

    private void refreshLinkConnectedApps() {
        // Visible only when the stored setting and both service-reported flags are all true.
        if (linkEnabled && linkStatusConnected && linkStatusEnabled) {
            connectedAppsSection.setVisibility(View.VISIBLE);
        } else {
            connectedAppsSection.setVisibility(View.GONE);
        }

        // Exactly one peer uses the singular string. Any other count, including 0, fills the
        // plural format with the number; for example, 4 gives the plural text with "4".
        if (linkStatusNumPeers == 1) {
            linkConnectedAppsInfo.setText(R.string.link_settings_connected_apps_info_text_single);
        } else {
            linkConnectedAppsInfo.setText(String.format(
                    getString(R.string.link_settings_connected_apps_info_text_plural),
                    String.valueOf(linkStatusNumPeers)
            ));
        }
    }

    /**
     * Static accessors give code in the same package read access to private state and private
     * methods, each working on the fragment passed in.
     */
    static boolean getLinkEnabled(LinkSettingsFragment fragment) {
        return fragment.linkEnabled;
    }

    static boolean getLinkStartStopSyncEnabled(LinkSettingsFragment fragment) {
        return fragment.linkStartStopSyncEnabled;
    }

    static boolean getLinkLeaderEnabled(LinkSettingsFragment fragment) {
        return fragment.linkLeaderEnabled;
    }

    static boolean getLinkPauseOnSongChangeEnabled(LinkSettingsFragment fragment) {
        return fragment.linkPauseOnSongChangeEnabled;
    }

    static LinkSettingsHelper getLinkSettingsHelper(LinkSettingsFragment fragment) {
        return fragment.linkSettingsHelper;
    }

    static SmarterSwitch getLinkLeaderEnabledToggle(LinkSettingsFragment fragment) {
        return fragment.linkLeaderEnabledToggle;
    }

    /**
     * Runs the real leader checks, so the result depends on linkLeaderEnabled, the helper's
     * confirmation state and linkStatusNumPeers.
     */
    static boolean shouldShowLeaderConfirmation(LinkSettingsFragment fragment) {
        return fragment.shouldShowLinkLeaderConfirmation();
    }

    static boolean shouldShowLeaderInformation(LinkSettingsFragment fragment) {
        return fragment.shouldShowLinkLeaderInformation();
    }

    /**
     * Shows the dialog through the fragment's manager, so the fragment must be attached.
     */
    static void openLinkLeaderConfirmationDialog(LinkSettingsFragment fragment) {
        fragment.showLinkLeaderConfirmationDialog();
    }

    static void openLinkLeaderInformationDialog(LinkSettingsFragment fragment) {
        fragment.showLinkLeaderInformationDialog();
    }

    static LinkStatusListener getLinkStatusListener(LinkSettingsFragment fragment) {
        return fragment.linkStatusListener;
    }

    static long getLinkStatusNumPeers(LinkSettingsFragment fragment) {
        return fragment.linkStatusNumPeers;
    }

    static LinkServiceInterface getLinkServiceInterface(LinkSettingsFragment fragment) {
        return fragment.linkServiceInterface;
    }

    static MetronomeServiceInterface getMetronomeServiceInterface(LinkSettingsFragment fragment) {
        return fragment.metronomeServiceInterface;
    }

    static boolean isMetronomeServiceInterfaceBound(LinkSettingsFragment fragment) {
        return fragment.metronomeServiceInterfaceBound;
    }

    /**
     * These setters write fields directly, without touching views, bound services or listener
     * registration.
     */
    static void setLinkServiceInterface(LinkSettingsFragment fragment, LinkServiceInterface linkServiceInterface) {
        fragment.linkServiceInterface = linkServiceInterface;
    }

    static void setLinkServiceInterfaceBound(LinkSettingsFragment fragment, boolean linkServiceInterfaceBound) {
        fragment.linkServiceInterfaceBound = linkServiceInterfaceBound;
    }

    static void setLinkStatusConnected(LinkSettingsFragment fragment, boolean linkStatusConnected) {
        fragment.linkStatusConnected = linkStatusConnected;
    }

    static void setLinkStatusEnabled(LinkSettingsFragment fragment, boolean linkStatusEnabled) {
        fragment.linkStatusEnabled = linkStatusEnabled;
    }

    static void setLinkStatusNumPeers(LinkSettingsFragment fragment, long linkStatusNumPeers) {
        fragment.linkStatusNumPeers = linkStatusNumPeers;
    }

    /**
     * Runs the real refresh, so it needs the views created in onCreateView and uses whatever
     * status values the setters left.
     */
    static void refreshConnectedApps(LinkSettingsFragment fragment) {
        fragment.refreshLinkConnectedApps();
    }

    static void setMetronomeServiceInterfaceBound(LinkSettingsFragment fragment, boolean metronomeServiceInterfaceBound) {
        fragment.metronomeServiceInterfaceBound = metronomeServiceInterfaceBound;
    }

    static void setMetronomeServiceInterface(LinkSettingsFragment fragment, MetronomeServiceInterface metronomeServiceInterface) {
        fragment.metronomeServiceInterface = metronomeServiceInterface;
    }
}
