/*
 * Confirmation dialog for removing the plan item at a given list position. newInstance stores the
 * position in the fragment arguments, which Android restores when the fragment is recreated.
 * Pressing the positive button posts a DeletePlanItemConfirmationEvent with that position on the
 * shared bus, and the negative button only dismisses. The dialog deletes nothing itself; the work
 * is left to whatever handles the posted event.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.events.DeletePlanItemConfirmationEvent;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.pco.bus.BusProvider;

public class DeletePlanItemConfirmationDialogFragment extends MusicStandAlertDialogFragment {


    private static String POSITION = "position";

    public static final String TAG = DeletePlanItemConfirmationDialogFragment.class.getName();

    /**
     * Reads the position back from the arguments, so the fragment must be created through
     * newInstance, or getArguments returns null and this throws.
     */
    private void deleteItem() {
        BusProvider.getInstance().post(new DeletePlanItemConfirmationEvent(
                getArguments().getInt(POSITION)));
    }

    public static DeletePlanItemConfirmationDialogFragment newInstance(int position) {
        DeletePlanItemConfirmationDialogFragment frag = new DeletePlanItemConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(),
                UserAlertUtils.getAlertDialogThemeResourceId(getActivity()))
                .setTitle(R.string.plan_item_delete_item_title)
                .setMessage(R.string.plan_item_delete_item_message)
                .setPositiveButton(R.string.plan_item_delete_item_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem();
                    }
                })
                .setNegativeButton(R.string.plan_item_delete_item_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
