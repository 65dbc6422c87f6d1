/*
 * Builds a two-button alert dialog themed through UserAlertUtils. Its positive button posts a
 * ServicesNotInstalledEvent on the bus from BusProvider and leaves any follow-up to the event's
 * subscribers; its negative button dismisses the dialog.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.events.ServicesNotInstalledEvent;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.pco.bus.BusProvider;

public class ServicesNotInstalledDialogFragment extends MusicStandAlertDialogFragment {

    /**
     * The fully qualified class name, usable as a distinct fragment tag.
     */
    public static final String TAG = ServicesNotInstalledDialogFragment.class.getName();

    private void launchPlayStore() {
        // The fragment itself starts nothing, so the outcome depends on a subscriber for this
        // event being registered on the bus.
        BusProvider.getInstance().post(new ServicesNotInstalledEvent());
    }

    /**
     * Takes no arguments, since the dialog's title, message and labels are all fixed resources.
     */
    public static ServicesNotInstalledDialogFragment newInstance() {
        ServicesNotInstalledDialogFragment servicesNotInstalledDialogFragment = new ServicesNotInstalledDialogFragment();

        return servicesNotInstalledDialogFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.plan_item_edit_item_title)
                .setMessage(R.string.plan_item_edit_item_message)
                .setPositiveButton(R.string.plan_item_edit_item_positive_label, (dialog, which) ->
                        launchPlayStore()
                )
                .setNegativeButton(R.string.plan_item_edit_item_negative_label, (dialog, id) ->
                        dismiss()
                )
                .create();

    }
}
