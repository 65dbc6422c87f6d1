/*
 * Hosts the transpose options screen as a dialog that closes itself on bus events. newInstance
 * packs the attachment, song, arrangement, key, service type, plan and plan item values into
 * arguments. onViewCreated then places a TransposeOptionsFragment built from those same arguments
 * into the layout's container. The fragment registers on its scoped bus in onCreate and dismisses
 * when it receives either a CloseTransposeOptionsEvent or a TransposeOptionSelectedEvent.
 */
package com.elrinix.musicstand.pageview.transposing;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareDialogFragment;
import com.elrinix.musicstand.pageview.transposing.events.CloseTransposeOptionsEvent;
import com.elrinix.musicstand.pageview.transposing.events.TransposeOptionSelectedEvent;

import com.squareup.otto.Subscribe;

public class TransposeOptionsDialogFragment extends BusAwareDialogFragment {

    public static final String TAG = TransposeOptionsDialogFragment.class.getName();

    public static TransposeOptionsDialogFragment newInstance(
            String attachmentId,
            String currentAttachmentId,
            int songId,
            int arrangementId,
            int keyId,
            int serviceTypeId,
            int planId,
            int planItemId) {
        TransposeOptionsDialogFragment fragment = new TransposeOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("attachment_id", attachmentId);
        args.putString("current_attachment_id", currentAttachmentId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        args.putInt("key_id", keyId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The child fragment manager keeps the options fragment inside this dialog's own layout, in
     * transpose_options_container. Using replace leaves at most one fragment in that container.
     */
    private void showTransposeOptionsFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.transpose_options_container, TransposeOptionsFragment.newInstance(
                requireArguments().getString("attachment_id"),
                requireArguments().getString("current_attachment_id"),
                requireArguments().getInt("song_id"),
                requireArguments().getInt("arrangement_id"),
                requireArguments().getInt("key_id"),
                requireArguments().getInt("service_type_id"),
                requireArguments().getInt("plan_id"),
                requireArguments().getInt("plan_item_id"))
        );

        transaction.commit();
    }

    @Subscribe
    public void onCloseTransposeOptions(CloseTransposeOptionsEvent closeTransposeOptionsEvent) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is chosen before super.onCreate and before the dialog is built. When the dark
        // mode preference has never been saved it reads as true, so the dark style is used.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
                "com.elrinix.musicstand.application.DARK_MODE", true)) {
            setStyle(1, R.style.MusicStandDialogStyleDark);
        } else {
            setStyle(1, R.style.MusicStandDialogStyle);
        }
        super.onCreate(savedInstanceState);
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transpose_options_dialog_fragment, container, false);
    }

    @Subscribe
    public void onTransposeOptionSelected(TransposeOptionSelectedEvent transposeOptionSelectedEvent) {
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the existing options fragment, so a
        // new one is added only on first creation and the restored one keeps its state.
        if(savedInstanceState == null) {
            showTransposeOptionsFragment();
        }
    }
}
