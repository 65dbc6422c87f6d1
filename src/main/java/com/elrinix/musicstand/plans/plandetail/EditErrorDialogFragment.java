/*
 * Error dialog that picks its message from an integer edit-result code and offers a single dismiss
 * button. newInstance stores the code under the "error-type" argument and onCreateDialog reads it
 * back, so both must use the same key.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;

public class EditErrorDialogFragment extends MusicStandAlertDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast unboxes the stored Integer, so the fragment must be built through newInstance;
        // with no arguments, or no "error-type" entry, this line throws.
        final int editError = (Integer) getArguments().get("error-type");
        return new AlertDialog.Builder(getActivity(),
                UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.edit_error_title)
                .setMessage(getErrorMessage(editError))
                .setPositiveButton(R.string.edit_error_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    // Maps the edit result code to a user-facing message
    private String getErrorMessage(int editError) {

        // Only codes 1, 2, 3, 5, 7 and 9 have their own message; any other code, such as 0 or 4,
        // falls through to the generic message.
        switch (editError) {
            case 1:
                return getString(R.string.edit_error_result_not_logged_in);

            case 2:
                return getString(R.string.edit_error_result_account_mismatch);

            case 3:
                return getString(R.string.edit_error_result_item_not_found);

            case 5:
                return getString(R.string.edit_error_result_item_add_error);

            case 7:
                return getString(R.string.edit_error_result_item_update_error);

            case 9:
                return getString(R.string.edit_error_result_item_delete_error);

            default:
                return getString(R.string.edit_error_generic);
        }
    }

    public static EditErrorDialogFragment newInstance(int editErrorType) {
        EditErrorDialogFragment frag = new EditErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("error-type", editErrorType);
        frag.setArguments(bundle);
        return frag;
    }

    public static final String TAG = EditErrorDialogFragment.class.getName();

}
