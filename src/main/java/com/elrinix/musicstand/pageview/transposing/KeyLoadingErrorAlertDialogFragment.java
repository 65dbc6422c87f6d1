/*
 * Shows a key loading error alert that cannot be cancelled, with its title and message taken from
 * string resource ids. newInstance stores the ids in the fragment arguments and onCreateDialog
 * reads them back, so they survive fragment recreation. Pressing OK posts a
 * TransposeOptionSelectedEvent on the shared bus before dismissing.
 */
package com.elrinix.musicstand.pageview.transposing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.musicstand.pageview.transposing.events.TransposeOptionSelectedEvent;
import com.elrinix.pco.bus.BusProvider;

public class KeyLoadingErrorAlertDialogFragment extends MusicStandAlertDialogFragment {

    public static final String TAG = KeyLoadingErrorAlertDialogFragment.class.getSimpleName();

    /**
     * Use this factory instead of the constructor. onCreateDialog reads back the two argument keys
     * written here, so the key strings must match.
     */
    public static KeyLoadingErrorAlertDialogFragment newInstance(int titleResourceId, int alertMessageResourceId) {
        KeyLoadingErrorAlertDialogFragment alertDialogFragment = new KeyLoadingErrorAlertDialogFragment();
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
        return new AlertDialog.Builder(getActivity(),
                UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId()).setTitle(titleResourceId).setMessage(alertMessageResourceId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BusProvider.getInstance().post(new TransposeOptionSelectedEvent());
                        dismiss();
                    }
                }).create();
    }

    @Override
    public void onStart() {
        // Cancelling is turned off in onStart, once the dialog exists, so back presses and taps
        // outside cannot close it and only the OK button dismisses it.
        super.onStart();
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

}
