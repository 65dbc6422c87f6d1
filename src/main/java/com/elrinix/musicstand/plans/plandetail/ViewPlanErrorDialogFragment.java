/*
 * Shows an error alert with one dismiss button, whose message is chosen by an integer error type
 * stored in the fragment's arguments. newInstance stores the type under "error-type" and
 * onCreateDialog reads it back, so instances must come from newInstance for the argument to exist.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;

public class ViewPlanErrorDialogFragment extends MusicStandAlertDialogFragment {

    /**
     * Type 1 means not logged in and 2 means an account mismatch; any other value, such as 0 or 3,
     * falls back to the generic message.
     */
    private String getErrorMessage(int errorType) {
        switch (errorType) {
            case 1:
                return getString(R.string.edit_error_result_not_logged_in);
            case 2:
                return getString(R.string.edit_error_result_account_mismatch);
            default:
                return getString(R.string.edit_error_generic);
        }
    }

    public static ViewPlanErrorDialogFragment newInstance(int errorType) {
        ViewPlanErrorDialogFragment viewPlanErrorDialogFragment = new ViewPlanErrorDialogFragment();

        Bundle args = new Bundle();
        // Stored in the arguments bundle, which the framework restores when the fragment is
        // recreated, so the message survives configuration changes.
        args.putInt("error-type", errorType);
        viewPlanErrorDialogFragment.setArguments(args);

        return viewPlanErrorDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument is read as an Object, cast to Integer and unboxed to match
        // getErrorMessage's int parameter.
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.edit_error_title)
                .setMessage(getErrorMessage((Integer) getArguments().get("error-type")))
                .setPositiveButton(R.string.edit_error_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .create();
    }
}
