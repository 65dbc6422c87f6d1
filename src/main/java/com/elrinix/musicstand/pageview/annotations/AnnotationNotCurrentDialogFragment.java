/*
 * Shows a two-button confirmation dialog before annotating a page. The page's rendering
 * information passes from newInstance through the fragment arguments into a field in onCreate.
 * Continue posts a PageAnnotationsInitiateEvent carrying that information on the shared bus and
 * dismisses. Cancel dismisses without posting, so annotation is not started.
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
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsInitiateEvent;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.bus.BusProvider;

public class AnnotationNotCurrentDialogFragment extends DialogFragment {

    public static final String TAG = AnnotationNotCurrentDialogFragment.class.getName();

    /**
     * Restored from the arguments in onCreate, which survive fragment recreation, and carried
     * unchanged into the posted event.
     */
    private PDFUtils.PdfRenderingInformationHolder pageRenderingInformation;

    public static AnnotationNotCurrentDialogFragment newInstance(PDFUtils.PdfRenderingInformationHolder renderingInformationHolder) {
        AnnotationNotCurrentDialogFragment f = new AnnotationNotCurrentDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("page_rendering_information", renderingInformationHolder);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults to dark when the preference is absent. The style must be set before the dialog
        // is created for it to apply.
        boolean darkMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyleDark);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyle);
        }
        super.onCreate(savedInstanceState);
        // Throws if the fragment was built without newInstance, since getArguments is then null.
        pageRenderingInformation = getArguments().getParcelable("page_rendering_information");
        EventLogUtils.getInstance().logCustomEvent("Annotations Selected");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.annotation_not_current_alert, null);

        Button continueButton = view.findViewById(R.id.annotation_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers use the holder to know which page's annotation session to begin.
                BusProvider.getInstance().post(new PageAnnotationsInitiateEvent(pageRenderingInformation));
                dismiss();
            }
        });

        Button cancelButton = view.findViewById(R.id.annotation_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog with no bus event, so nothing downstream reacts.
                dismiss();
            }
        });

        builder.setView(view);
        Dialog dialog = builder.create();

        return dialog;
    }

}
