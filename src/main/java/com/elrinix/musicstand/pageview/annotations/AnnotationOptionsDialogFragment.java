/*
 * Hosts the annotation options inside a dialog. newInstance packs plan, plan item, attachment,
 * song, arrangement, user and page values into the arguments. onViewCreated reads them back and
 * embeds an AnnotationOptionsParentFragment into the container on first creation only. onCreate
 * registers the fragment on the scoped bus, so a CloseAnnotationOptionsEvent posted there
 * dismisses the whole dialog, including the embedded child.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareDialogFragment;
import com.elrinix.musicstand.pageview.annotations.events.CloseAnnotationOptionsEvent;

import com.squareup.otto.Subscribe;

public class AnnotationOptionsDialogFragment extends BusAwareDialogFragment {

    public static final String TAG = AnnotationOptionsDialogFragment.class.getSimpleName();

    /**
     * Each key written here must match the one read in onViewCreated. Note that position is stored
     * under the key "page".
     */
    public static AnnotationOptionsDialogFragment newInstance(int planId, int planItemId,
                                                              String pageAttachmentId,
                                                              int songId, int arrangementId,
                                                              int currentUserId,
                                                              String currentAnnotationAttachmentId,
                                                              int currentAnnotationUserId,
                                                              int position) {
        AnnotationOptionsDialogFragment annotationOptionsDialogFragment = new AnnotationOptionsDialogFragment();
        Bundle args = new Bundle();

        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putString("attachment_id", pageAttachmentId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        args.putInt("current_user_id", currentUserId);
        args.putInt("current_annotation_user_id", currentAnnotationUserId);
        args.putString("current_annotation_attachment_id", currentAnnotationAttachmentId);

        args.putInt("page", position);

        annotationOptionsDialogFragment.setArguments(args);
        return annotationOptionsDialogFragment;
    }

    /**
     * Otto calls this only after the registration in onCreate. Dismissing removes this dialog
     * along with the child fragment it hosts.
     */
    @Subscribe
    public void onCloseAnnotationOptions(CloseAnnotationOptionsEvent closeAnnotationOptionsEvent) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean darkMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyleDark);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicStandDialogStyle);
        }
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate so the bus subscription exists before any view or child
        // fragment is built.
        getScopedBus().register(this);
        setHasFixedHeight(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View parentView = inflater.inflate(R.layout.annotation_options_main, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null state means first creation. On recreation the child fragment manager restores the
        // embedded fragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            // embed the fragment
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // requireArguments throws IllegalStateException when no arguments were set. Absent int
            // keys read as 0 and absent string keys as null, so a missing value passes through
            // silently.
            ft.replace(R.id.annotation_options_parent_container, AnnotationOptionsParentFragment.newInstance(requireArguments().getInt("plan_id"),
                    requireArguments().getInt("plan_item_id"),
                    requireArguments().getString("attachment_id"),
                    requireArguments().getInt("song_id"),
                    requireArguments().getInt("arrangement_id"),
                    requireArguments().getInt("current_user_id"),
                    requireArguments().getString("current_annotation_attachment_id"),
                    requireArguments().getInt("current_annotation_user_id"),
                    requireArguments().getInt("page")));
            // commit is asynchronous, so the child fragment is attached on a later pass of the
            // main thread, not before this method returns.
            ft.commit();
        }
    }

}
