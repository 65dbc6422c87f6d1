/*
 * Shows a one-button alert whose title and message are string resource ids passed to newInstance
 * and stored in the fragment arguments. The dialog can only be closed with its "OK" button:
 * onStart turns off both cancelling with back and cancelling with an outside touch.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;

public class YouTubeItemsFoundAlertDialogFragment extends MusicStandAlertDialogFragment {

    /**
     * Uses the simple class name, whereas the other dialogs in this package use the fully
     * qualified name.
     */
    public static final String TAG = YouTubeItemsFoundAlertDialogFragment.class.getSimpleName();

    public static YouTubeItemsFoundAlertDialogFragment newInstance(int titleResourceId, int alertMessageResourceId) {
        YouTubeItemsFoundAlertDialogFragment youTubeItemsFoundAlertDialogFragment = new YouTubeItemsFoundAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_resource_id", titleResourceId);
        args.putInt("alert_message_resource_id", alertMessageResourceId);
        youTubeItemsFoundAlertDialogFragment.setArguments(args);
        return youTubeItemsFoundAlertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt returns 0 when a key is absent, so these lookups rely on newInstance having
        // stored both ids.
        int titleResourceId = getArguments().getInt("title_resource_id");
        int alertMessageResourceId = getArguments().getInt("alert_message_resource_id");
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId())
                .setTitle(titleResourceId)
                .setMessage(alertMessageResourceId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YouTubeItemsFoundAlertDialogFragment.this.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the Dialog built in onCreateDialog exists by then, so
        // getDialog() can be configured here. It prevents back-button dismissal, and the next line
        // prevents dismissal by an outside touch.
        setCancelable(false);
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
    }
}
