package com.elrinix.musicstand.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elrinix.musicstand.application.UserAlertUtils;

/**
 * Alert with a title, a message and one OK button that dismisses it. Subclasses build their own
 * dialog in onCreateDialog.
 */
public class MusicStandAlertDialogFragment extends DialogFragment {

    public static final String TAG = MusicStandAlertDialogFragment.class.getSimpleName();

    /**
     * Both values are string resource ids, kept in the arguments so the dialog can be rebuilt
     * after recreation.
     */
    public static MusicStandAlertDialogFragment newInstance(int titleResourceId, int alertMessageResourceId) {
        MusicStandAlertDialogFragment alertDialogFragment = new MusicStandAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_resource_id", titleResourceId);
        args.putInt("alert_message_resource_id", alertMessageResourceId);
        alertDialogFragment.setArguments(args);
        return alertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleResourceId = getArguments().getInt("title_resource_id");
        int alertMessageResourceId = getArguments().getInt("alert_message_resource_id");
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(titleResourceId)
                .setMessage(alertMessageResourceId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
