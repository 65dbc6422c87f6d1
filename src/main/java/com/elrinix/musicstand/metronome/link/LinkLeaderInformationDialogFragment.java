/*
 * Shows a dialog about the Link leader role that the back key and outside taps cannot dismiss. It
 * shows the number of connected apps and has an acknowledgement check box. The check box is saved
 * through LinkSettingsHelper and controls whether the positive button is enabled; that button also
 * turns on the leader setting. The count comes first from the creation arguments.
 * ConnectedAppsEvent messages on the scoped bus then refresh it, and the shown message is
 * rewritten in place. onCreate must run first, since it builds the settings helper that the later
 * callbacks use.
 */
package com.elrinix.musicstand.metronome.link;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.BusAwareDialogFragment;
import com.elrinix.musicstand.metronome.link.events.ConnectedAppsEvent;

import com.squareup.otto.Subscribe;

public class LinkLeaderInformationDialogFragment extends BusAwareDialogFragment {

    public static final String TAG = "LinkLeaderInformationDialogFragment";

    private long connectedApps;
    private boolean showExtraInfo;
    private LinkSettingsHelper linkSettingsHelper;

    private Button becomeLeaderButton;

    /**
     * Builds the text from two parts. With showExtraInfo it is the general info text plus a blank
     * line, otherwise a single newline. The count part uses the singular string only when
     * connectedApps is exactly 1. For example 0 or 3 go through the formatted string with the
     * number filled in.
     */
    private String getMessageString() {
        return
                (showExtraInfo ? getString(R.string.link_settings_leader_information_message_general_info_text) + "\n\n" : "\n") +
                (connectedApps != 1L ?
                        String.format(
                                getString(R.string.link_settings_leader_information_message_connected_apps_text),
                                connectedApps) :
                        getString(R.string.link_settings_leader_information_message_connected_apps_single_text));
    }

    /**
     * The count and flag go into the arguments Bundle, so the framework keeps them when it
     * recreates the fragment; onCreate reads them back under the same keys.
     */
    public static LinkLeaderInformationDialogFragment newInstance(long connectedApps, boolean showExtraInfo) {
        LinkLeaderInformationDialogFragment linkLeaderInformationDialogFragment = new LinkLeaderInformationDialogFragment();
        Bundle args = new Bundle();
        args.putLong("CONNECTED_APPS", connectedApps);
        args.putBoolean("SHOW_EXTRA_INFO", showExtraInfo);
        linkLeaderInformationDialogFragment.setArguments(args);

        return linkLeaderInformationDialogFragment;
    }

    /**
     * Does nothing while no dialog exists, for example when an event arrives before onCreateDialog
     * has run.
     */
    private void updateMessageString() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(getMessageString());
        }
    }

    /**
     * Called for ConnectedAppsEvent posts once onCreate has registered the fragment; the new count
     * replaces the old one and the visible message is rebuilt at once.
     */
    @Subscribe
    public void onConnectedApps(ConnectedAppsEvent event) {
        connectedApps = event.connectedApps;
        updateMessageString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        linkSettingsHelper = new LinkSettingsHelper(getActivity());
        // The count is read from the arguments only on a fresh creation, not when
        // savedInstanceState is present.
        if (savedInstanceState == null) {
            connectedApps = getArguments().getLong("CONNECTED_APPS");
        }
        showExtraInfo = getArguments().getBoolean("SHOW_EXTRA_INFO");

        // Registration is what lets onConnectedApps receive events; it comes after the helper and
        // fields are set, so handlers see them ready.
        getScopedBus().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View acknowledgementView =
                LayoutInflater.from(new ContextThemeWrapper(getActivity(), UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId()))
                        .inflate(R.layout.link_settings_leader_information_acknowledgement, null);
        // Setup for authorization check box
        final CheckBox authorizationCb = acknowledgementView.findViewById(R.id.authorization_check_box);
        // Initialize state of CheckBox before attaching OnCheckedChangeListener.
        authorizationCb.setOnCheckedChangeListener(null);
        authorizationCb.setChecked(linkSettingsHelper.getLinkLeaderInformationConfirmed());
        // Each toggle saves the acknowledgement and enables or disables the positive button to
        // match. becomeLeaderButton is assigned in onStart, which runs before the user can touch
        // the box.
        authorizationCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linkSettingsHelper.setLinkLeaderInformationConfirmed(isChecked);
                becomeLeaderButton.setEnabled(isChecked);
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity(), UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId())
                .setTitle(R.string.link_settings_leader_information_title_text)
                .setMessage(getMessageString())
                .setView(acknowledgementView)
                .setPositiveButton(R.string.link_settings_leader_information_positive_button_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The acknowledgement is also saved here, so accepting counts as confirmed
                        // even if the box was not the last thing changed.
                        linkSettingsHelper.setLinkLeaderInformationConfirmed(true);
                        linkSettingsHelper.setLinkLeaderEnabledSetting(true);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.link_settings_leader_information_negative_button_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }).create();

        // Both calls are needed. setCancelable blocks the back key and setCanceledOnTouchOutside
        // blocks outside taps, leaving the two buttons as the only way to close.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // The positive button of an AlertDialog exists only once the dialog is shown, so it is
            // fetched here. Its first enabled state mirrors the saved acknowledgement.
            becomeLeaderButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            becomeLeaderButton.setEnabled(linkSettingsHelper.getLinkLeaderInformationConfirmed());
        }
    }
}
