/*
 * Shows the same PDF options content as a dialog hosted inside another fragment or activity. The
 * factory stores the plan, plan item, attachment, song and arrangement ids as arguments, and
 * onViewCreated puts a PdfOptionsParentFragment built from them into the child container on first
 * creation. When a ClosePdfOptionsEvent arrives on the scoped bus, the dialog notifies a parent
 * fragment that implements PdfOptionsListener and then dismisses itself.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareDialogFragment;
import com.elrinix.musicstand.pageview.pdfoptions.events.ClosePdfOptionsEvent;

import com.squareup.otto.Subscribe;

public class PdfOptionsDialogFragment extends BusAwareDialogFragment {

    public static final String TAG = PdfOptionsDialogFragment.class.getSimpleName();

    /**
     * A parent fragment can implement this to learn that the options dialog is closing, before it
     * is dismissed.
     */
    public interface PdfOptionsListener {
        void onClosePdfOptions();
    }

    /**
     * The literal keys match the values of PdfOptionsParentFragment's constants, and onViewCreated
     * reads them back with the same literals. Changing one side alone would make the reads return
     * 0 or null.
     */
    public static PdfOptionsDialogFragment newInstance(int planId, int planItemID, String planItemAttachmentId, int songId, int arrangementId) {
        PdfOptionsDialogFragment dialogFragment = new PdfOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemID);
        args.putString("attachment_id", planItemAttachmentId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Subscribe
    public void onClosePdfOptions(ClosePdfOptionsEvent closePdfOptionsEvent) {
        // With no parent fragment, or one that does not implement the listener, nothing is
        // notified, but the dialog is still dismissed.
        if (getParentFragment() instanceof PdfOptionsListener) {
            ((PdfOptionsListener)getParentFragment()).onClosePdfOptions();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default is true, so the dark dialog style applies until the preference is written.
        boolean isDarkTheme = sharedPreferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (isDarkTheme) {
            // The style is set before super.onCreate so it is in place when the dialog is built.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyleDark);
        } else{
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyle);
        }
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, so close events reach this dialog even before its view
        // exists.
        getScopedBus().register(this);
        setHasFixedHeight(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout as PdfOptionsActivity, which provides pdf_options_parent_container for
        // the child fragment.
        View rootView = inflater.inflate(R.layout.pdf_options_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the parent fragment, so it is only
        // created on the first pass.
        if (savedInstanceState == null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.pdf_options_parent_container,
                    PdfOptionsParentFragment.newInstance(requireArguments().getInt("plan_id"),
                            requireArguments().getInt("plan_item_id"),
                            requireArguments().getString("attachment_id"),
                            requireArguments().getInt("song_id"),
                            requireArguments().getInt("arrangement_id")));
            transaction.commit();
        }
    }

}
