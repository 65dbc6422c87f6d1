/*
 * Shows a three-button dialog for a page's annotations. The page's rendering information travels
 * from newInstance through the fragment arguments into a field in onCreate. The replace and merge
 * buttons both post a PageAnnotationsConflictResolutionEvent on the shared bus, with true for
 * replace and false for merge, and then dismiss. Cancel only dismisses, so subscribers receive no
 * resolution event in that case.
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
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsConflictResolutionEvent;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.bus.BusProvider;

public class AnnotationEditConflictDialogFragment extends DialogFragment {

    public static final String TAG = AnnotationEditConflictDialogFragment.class.getName();

    /**
     * Filled from the arguments in onCreate rather than passed in directly, because the framework
     * keeps arguments across fragment recreation.
     */
    private PDFUtils.PdfRenderingInformationHolder pageRenderingInformation;

    /**
     * The key used here must match the one read in onCreate, or the field ends up null.
     */
    public static AnnotationEditConflictDialogFragment newInstance(PDFUtils.PdfRenderingInformationHolder renderingInformationHolder) {
        AnnotationEditConflictDialogFragment f = new AnnotationEditConflictDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("page_rendering_information", renderingInformationHolder);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the preference was never written, this defaults to true, so the dark style is used.
        // The style is set here because it only takes effect if applied before onCreateDialog
        // builds the dialog.
        boolean darkMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyleDark);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyle);
        }
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance: without arguments, getArguments returns null and
        // this line throws.
        pageRenderingInformation = getArguments().getParcelable("page_rendering_information");
        EventLogUtils.getInstance().logCustomEvent("Annotations Selected");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.annotation_start_alert, null);

        Button continueButton = view.findViewById(R.id.annotation_replace_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of true marks the replace choice, and the holder tells subscribers which
                // page it applies to.
                BusProvider.getInstance().post(new PageAnnotationsConflictResolutionEvent(true, pageRenderingInformation));
                dismiss();
            }
        });

        Button mergeButton = view.findViewById(R.id.annotation_merge_button);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of false marks the merge choice. Otherwise the event carries the same
                // holder as the replace button.
                BusProvider.getInstance().post(new PageAnnotationsConflictResolutionEvent(false, pageRenderingInformation));
                dismiss();
            }
        });

        Button cancelButton = view.findViewById(R.id.annotation_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        Dialog dialog = builder.create();

        return dialog;
    }

}
