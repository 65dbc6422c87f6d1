/*
 * Builds the unsaved-annotations warning from its own layout, themed by the dark mode preference.
 * Continue posts on the shared bus from BusProvider and only then dismisses, so whoever listens on
 * that bus decides what continuing means. Cancel only dismisses.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsNotSavedContinueEvent;
import com.elrinix.pco.bus.BusProvider;

/**
 * Warns that annotation edits are not saved. Continue sends an AnnotationsNotSavedContinueEvent,
 * and cancel sends nothing.
 */
public class AnnotationsNotSavedDialogFragment extends DialogFragment {

    public static final String TAG = AnnotationsNotSavedDialogFragment.class.getName();

    public static AnnotationsNotSavedDialogFragment newInstance() {
        return new AnnotationsNotSavedDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing preference counts as dark mode, as in the activities.
        boolean darkMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            // The style is set in onCreate, before onCreateDialog builds the dialog, so the theme
            // reaches it; no title is shown because the layout holds all the text.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyleDark);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyle);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null parent is passed because setView attaches the view to the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.annotations_not_saved_alert, null);

        Button continueButton = view.findViewById(R.id.annotation_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting comes before dismiss, so the event goes out while the fragment is still
                // attached.
                BusProvider.getInstance().post(new AnnotationsNotSavedContinueEvent());
                dismiss();
            }
        });

        Button cancelButton = view.findViewById(R.id.annotation_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is posted, so a listener waiting for the continue event hears nothing
                // and keeps its current state.
                dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }
}
