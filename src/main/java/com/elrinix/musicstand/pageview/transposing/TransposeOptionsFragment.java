/*
 * Lets the user pick how one attachment is transposed: to a specific key, to numbers, to numerals,
 * or not at all. Once the view exists, two loaders start: one fetches the song key and one the
 * attachment. The loading indicator stays up until both have arrived. The key decides whether the
 * major or minor labels and value array are used. A tap on an option maps its view tag to a stored
 * override string, saves or deletes it on a worker thread, may re-download the attachment, and
 * posts a selection event on the bus.
 */
package com.elrinix.musicstand.pageview.transposing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.animation.PCOAnimationUtils;
import com.elrinix.musicstand.pageview.loaders.AttachmentLoader;
import com.elrinix.musicstand.pageview.transposing.events.CloseTransposeOptionsEvent;
import com.elrinix.musicstand.pageview.transposing.events.TransposeOptionSelectedEvent;
import com.elrinix.musicstand.pageview.transposing.loaders.OnlineKeyLoader;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverride;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.songs.SongsUtils;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.permission.PermissionHelper;

/**
 * Loader callbacks fill attachmentToTranspose and key, and both start as null. The click listener
 * and updateUIState read both, so they depend on the two loaders having delivered.
 */
public class TransposeOptionsFragment extends Fragment {
    /**
     * These labels get their text only in setupLabels, which chooses major or minor strings once
     * the key is known.
     */
    @BindView(R.id.key_of_a_label) TextView keyOfALabel;
    @BindView(R.id.key_of_a_flat_label) TextView keyOfAFlatLabel;
    @BindView(R.id.key_of_a_sharp_label) TextView keyOfASharpLabel;
    @BindView(R.id.key_of_b_label) TextView keyOfBLabel;
    @BindView(R.id.key_of_b_flat_label) TextView keyOfBFlatLabel;
    @BindView(R.id.key_of_c_label) TextView keyOfCLabel;
    @BindView(R.id.key_of_c_sharp_label) TextView keyOfCSharpLabel;
    @BindView(R.id.key_of_d_label) TextView keyOfDLabel;
    @BindView(R.id.key_of_d_flat_label) TextView keyOfDFlatLabel;
    @BindView(R.id.key_of_d_sharp_label) TextView keyOfDSharpLabel;
    @BindView(R.id.key_of_e_label) TextView keyOfELabel;
    @BindView(R.id.key_of_e_flat_label) TextView keyOfEFlatLabel;
    @BindView(R.id.key_of_f_label) TextView keyOfFLabel;
    @BindView(R.id.key_of_f_sharp_label) TextView keyOfFSharpLabel;
    @BindView(R.id.key_of_g_label) TextView keyOfGLabel;
    @BindView(R.id.key_of_g_flat_label) TextView keyOfGFlatLabel;
    @BindView(R.id.key_of_g_sharp_label) TextView keyOfGSharpLabel;
    /**
     * Each option view must carry a String tag holding an integer index, because the shared click
     * listener parses that tag to pick an entry from the transpose arrays.
     */
    @BindView(R.id.key_of_a) View keyOfAOption;
    @BindView(R.id.key_of_a_flat) View keyOfAFlatOption;
    @BindView(R.id.key_of_a_sharp) View keyOfASharpOption;
    @BindView(R.id.key_of_b) View keyOfBOption;
    @BindView(R.id.key_of_b_flat) View keyOfBFlatOption;
    @BindView(R.id.key_of_c) View keyOfCOption;
    @BindView(R.id.key_of_c_sharp) View keyOfCSharpOption;
    @BindView(R.id.key_of_d) View keyOfDOption;
    @BindView(R.id.key_of_d_flat) View keyOfDFlatOption;
    @BindView(R.id.key_of_d_sharp) View keyOfDSharpOption;
    @BindView(R.id.key_of_e) View keyOfEOption;
    @BindView(R.id.key_of_e_flat) View keyOfEFlatOption;
    @BindView(R.id.key_of_f) View keyOfFOption;
    @BindView(R.id.key_of_f_sharp) View keyOfFSharpOption;
    @BindView(R.id.key_of_g) View keyOfGOption;
    @BindView(R.id.key_of_g_flat) View keyOfGFlatOption;
    @BindView(R.id.key_of_g_sharp) View keyOfGSharpOption;
    /**
     * These three views use the same tag-index scheme as the key options; a tag of "0" clears the
     * override instead of indexing an array.
     */
    @BindView(R.id.numerals) View numeralOption;
    @BindView(R.id.numbers) View numberOption;
    @BindView(R.id.no_transpose) View noTransposeOption;
    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.loading_indicator) View loadingIndicator;

    /**
     * attachmentId selects the attachment to load, while musicStandAttachmentId is only compared
     * against it when deciding whether to re-download after a change.
     */
    private String attachmentId;
    private String musicStandAttachmentId;
    /**
     * These default to 0 when the argument is missing; onCreateView treats a songId or
     * arrangementId of 0 as absent and hides the edit section.
     */
    private int songId;
    private int arrangementId;
    private int keyId;
    private int serviceTypeId;
    private int planId;
    private int planItemId;

    /**
     * Set only by processKey, so it stays false until a non-null key arrives and earlier clicks
     * read the major array.
     */
    private boolean minor;

    /**
     * Filled from resources in onCreateView and indexed directly by the parsed tag index, so every
     * tag must be a valid index into whichever array minor selects.
     */
    private String[] transposeOptions;
    private String[] transposeOptionsMinor;

    private Attachment attachmentToTranspose;

    private Key key;

    /**
     * Filled in onCreateView, which runs before onViewCreated starts the loaders, so
     * loadKeyFromPlanItem sees a value when the key loader is created.
     */
    private String permissions;

    /**
     * Created once per fragment instance; the attachment loader and the save thread both use the
     * same override helper.
     */
    private final TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper = MusicStandDataHelperFactory.getInstance().createTransposableAttachmentKeyOverridesDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final SongsApi songsApi = ApiFactory.getInstance().createSongsApi();
    private final PlansApi plansApi = ApiFactory.getInstance().createPlansApi();

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so all inputs
     * travel through the arguments bundle instead.
     */
    public TransposeOptionsFragment() {
    }

    // Without at least level 4 permissions the key is read from the plan item.
    private boolean loadKeyFromPlanItem() {
        return !PermissionHelper.permissionIsAtLeastLevel(permissions, 4);
    }

    /**
     * The bundle keys written here must match the ones onCreate reads back;
     * "current_attachment_id" feeds musicStandAttachmentId.
     */
    public static TransposeOptionsFragment newInstance(String attachmentId, String musicStandAttachmentId, int songId, int arrangementId, int keyId, int serviceTypeId, int planId, int planItemId) {
        TransposeOptionsFragment fragment = new TransposeOptionsFragment();
        Bundle args = new Bundle();
        args.putString("attachment_id", attachmentId);
        args.putString("current_attachment_id", musicStandAttachmentId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        args.putInt("key_id", keyId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every id keeps its default (null or 0).
        if (getArguments() != null) {
            attachmentId = getArguments().getString("attachment_id");
            musicStandAttachmentId = getArguments().getString("current_attachment_id");
            songId = getArguments().getInt("song_id");
            arrangementId = getArguments().getInt("arrangement_id");
            keyId = getArguments().getInt("key_id");
            serviceTypeId = getArguments().getInt("service_type_id");
            planId = getArguments().getInt("plan_id");
            planItemId = getArguments().getInt("plan_item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.transpose_override_options, container, false);
        ButterKnife.bind(this, rootView);

        // The indicator is shown at once; it is hidden by updateUIState only after both the key
        // and the attachment are set.
        PCOAnimationUtils.showLoadingView(loadingIndicator);

        // The current person's maximum permission level gates both the key source (level 4) and
        // the edit section (level 6).
        permissions = peopleDataHelper.getCurrentPersonMaxPermissions(getActivity());

        transposeOptions = getResources().getStringArray(R.array.transpose_values);
        transposeOptionsMinor = getResources().getStringArray(R.array.transpose_values_minor);

        // All twenty option views share one listener; what each does comes only from its tag.
        keyOfAOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfAFlatOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfASharpOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfBFlatOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfBOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfCOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfCSharpOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfDFlatOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfDOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfDSharpOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfEFlatOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfEOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfFOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfFSharpOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfGFlatOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfGOption.setOnClickListener(transposeOptionOnClickListener);
        keyOfGSharpOption.setOnClickListener(transposeOptionOnClickListener);
        numberOption.setOnClickListener(transposeOptionOnClickListener);
        numeralOption.setOnClickListener(transposeOptionOnClickListener);
        noTransposeOption.setOnClickListener(transposeOptionOnClickListener);

        View editLyricsAndChordsSelector = rootView.findViewById(R.id.edit_lyrics_and_chords);
        // The click sends the song and arrangement ids to the lyrics-and-chords editor; the
        // section is hidden below when either id is 0.
        editLyricsAndChordsSelector.setOnClickListener((v) -> SongsUtils.initiateEditLyricsAndChords(songId, arrangementId, getActivity()));
        View editLyricsAndChordsSection = rootView.findViewById(R.id.edit_lyrics_and_chords_section);
        // The section is hidden unless the user has at least level 6 and both song and arrangement
        // ids are non-zero.
        if (!PermissionHelper.permissionIsAtLeastLevel(permissions, 6)
                || songId == 0 || arrangementId == 0
            ) {
            editLyricsAndChordsSection.setVisibility(View.GONE);
        }

        rootView.setEnabled(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, not only once in setupToolBar.
        toolbar.setTitle(R.string.transpose_options_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar must be set up here, after ButterKnife has bound the toolbar field in
        // onCreateView.
        setupToolBar();
        // Ids 1 and 0 keep the two loaders apart; initLoader reuses an existing loader with the
        // same id, so after a configuration change the cached result is delivered instead of
        // reloading.
        LoaderManager.getInstance(this).initLoader(1, null, attachmentLoaderHandler);
        LoaderManager.getInstance(this).initLoader(0, null, onlineKeyLoader);
    }

    void setupToolBar() {
        // Closing only posts an event; the fragment does not remove itself, so a bus subscriber
        // must handle dismissal.
        toolbar.setNavigationOnClickListener((v) ->
                BusProvider.getInstance().post(new CloseTransposeOptionsEvent())
        );
        toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        // The title colour comes from a theme attribute, so requireActivity() needs the fragment
        // to be attached at this point.
        @ColorInt int textColor = ViewUtils.getColorFromAttribute(requireActivity(), R.attr.pdfOptionsToolbarTextColor);
        toolbar.setTitleTextColor(textColor);
    }

    private final View.OnClickListener transposeOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the option index; 0 clears the override.
            String index = (String) v.getTag();
            int optionIndex = Integer.valueOf(index);
            String override;
            // Example: tag "0" gives a null override (delete); tag "3" with a major key gives
            // transposeOptions[3], and with a minor key transposeOptionsMinor[3].
            if (0 == optionIndex) {
                override = null;
            } else if (minor) {
                override = transposeOptionsMinor[optionIndex];
            } else {
                override = transposeOptions[optionIndex];
            }
            // Needs the attachment loader to have delivered attachmentToTranspose. The event is
            // posted right away, whether the save is skipped or is still running on its thread.
            saveTransposableAttachmentKeyOverrideValueInBackground(attachmentToTranspose.getId(), override);
            BusProvider.getInstance().post(new TransposeOptionSelectedEvent());
        }
    };

    /**
     * Returns early when the chosen value equals the attachment's current override. Otherwise it
     * saves a non-null value or deletes the override on a new thread, then may queue a
     * re-download.
     */
    private void saveTransposableAttachmentKeyOverrideValueInBackground(final String attachmentId, final String overrideValue) {
        // The context and both fields are copied into locals so the thread uses the values from
        // the moment of the click, even if the fields change later.
        final Context context = getActivity();
        final String localMusicStandAttachmentId = musicStandAttachmentId;
        final Attachment localAttachment = attachmentToTranspose;
        // Example: current "X" with chosen "X", or current null with chosen null, returns with no
        // write; current "X" with chosen null goes on to delete.
        if ((null == localAttachment.getTransposeOverrideValue() && null == overrideValue)
                || (null != localAttachment.getTransposeOverrideValue() && localAttachment.getTransposeOverrideValue().equals(overrideValue))) {
            return;
        }
        // A plain thread that is not tied to the fragment lifecycle, so the write runs to
        // completion even if the fragment is destroyed.
        new Thread(() -> {
            if (null != overrideValue) {
                TransposableAttachmentKeyOverride transposableAttachmentKeyOverride = new TransposableAttachmentKeyOverride();
                transposableAttachmentKeyOverride.setAttachmentId(attachmentId);
                transposableAttachmentKeyOverride.setOverrideValue(overrideValue);
                transposableAttachmentKeyOverridesDataHelper.saveTransposableAttachmentKeyOverride(transposableAttachmentKeyOverride, context);
            } else {
                transposableAttachmentKeyOverridesDataHelper.deleteTransposableAttachmentKeyOverride(attachmentId, context);
            }
            // A re-download is requested, with the flag set to true, only when this attachment is
            // the one currently on the music stand or has already been downloaded.
            if (attachmentId.equals(localMusicStandAttachmentId) || localAttachment.isDownloaded()) {
                ServicesUtils.downloadAttachment(attachmentId, true, context);
            }
        }).start();
    }

    /**
     * Sets every key label from the minor string set when minor is true, otherwise from the major
     * set; it is called only from processKey after minor is computed.
     */
    private void setupLabels() {
        if (minor) {
            keyOfAFlatLabel.setText(R.string.key_of_a_flat_minor_text);
            keyOfALabel.setText(R.string.key_of_a_minor_text);
            keyOfASharpLabel.setText(R.string.key_of_a_sharp_minor_text);
            keyOfBFlatLabel.setText(R.string.key_of_b_flat_minor_text);
            keyOfBLabel.setText(R.string.key_of_b_minor_text);
            keyOfCLabel.setText(R.string.key_of_c_minor_text);
            keyOfCSharpLabel.setText(R.string.key_of_c_sharp_minor_text);
            keyOfDFlatLabel.setText(R.string.key_of_d_flat_minor_text);
            keyOfDLabel.setText(R.string.key_of_d_minor_text);
            keyOfDSharpLabel.setText(R.string.key_of_d_sharp_minor_text);
            keyOfEFlatLabel.setText(R.string.key_of_e_flat_minor_text);
            keyOfELabel.setText(R.string.key_of_e_minor_text);
            keyOfFLabel.setText(R.string.key_of_f_minor_text);
            keyOfFSharpLabel.setText(R.string.key_of_f_sharp_minor_text);
            keyOfGFlatLabel.setText(R.string.key_of_g_flat_minor_text);
            keyOfGLabel.setText(R.string.key_of_g_minor_text);
            keyOfGSharpLabel.setText(R.string.key_of_g_sharp_minor_text);
        } else {
            keyOfAFlatLabel.setText(R.string.key_of_a_flat_text);
            keyOfALabel.setText(R.string.key_of_a_text);
            keyOfASharpLabel.setText(R.string.key_of_a_sharp_text);
            keyOfBFlatLabel.setText(R.string.key_of_b_flat_text);
            keyOfBLabel.setText(R.string.key_of_b_text);
            keyOfCLabel.setText(R.string.key_of_c_text);
            keyOfCSharpLabel.setText(R.string.key_of_c_sharp_text);
            keyOfDFlatLabel.setText(R.string.key_of_d_flat_text);
            keyOfDLabel.setText(R.string.key_of_d_text);
            keyOfDSharpLabel.setText(R.string.key_of_d_sharp_text);
            keyOfEFlatLabel.setText(R.string.key_of_e_flat_text);
            keyOfELabel.setText(R.string.key_of_e_text);
            keyOfFLabel.setText(R.string.key_of_f_text);
            keyOfFSharpLabel.setText(R.string.key_of_f_sharp_text);
            keyOfGFlatLabel.setText(R.string.key_of_g_flat_text);
            keyOfGLabel.setText(R.string.key_of_g_text);
            keyOfGSharpLabel.setText(R.string.key_of_g_sharp_text);
        }
    }

    /**
     * Each loader callback calls this, so whichever finishes second hides the indicator. If the
     * key never arrives, the indicator stays visible.
     */
    private void updateUIState() {
        if (key != null && attachmentToTranspose != null) {
            PCOAnimationUtils.hideLoadingView(loadingIndicator);
        }
    }

    private final LoaderManager.LoaderCallbacks<Key> onlineKeyLoader = new LoaderManager.LoaderCallbacks<Key>() {

        @Override
        public Loader<Key> onCreateLoader(int id, Bundle args) {
            // The permission check decides whether the key is read from the plan item or the song
            // data; all ids from the arguments are passed through.
            return new OnlineKeyLoader(getActivity(), songId, arrangementId, keyId, serviceTypeId, planId, planItemId, loadKeyFromPlanItem(), songsApi, plansApi);
        }

        @Override
        public void onLoadFinished(Loader<Key> loader, Key key) {
            // A null key is passed on too, so that processKey can show the error dialog.
            processKey(key);
        }

        @Override
        public void onLoaderReset(Loader<Key> loader) {}
    };

    private void processKey(Key key) {
        if (null != key) {
            this.key = key;
            // Example: a major starting key with a minor ending key still sets minor to true,
            // because either one being minor is enough.
            minor = Key.isKeyMinor(this.key.getStarting()) || Key.isKeyMinor(this.key.getEnding());
            setupLabels();
            updateUIState();
        } else {
            // On a null key, key and minor stay unchanged and the error dialog is shown inside
            // this fragment through the child fragment manager.
            KeyLoadingErrorAlertDialogFragment.newInstance(R.string.key_loading_error_warning_title, R.string.key_loading_error_warning_message)
                    .show(getChildFragmentManager(), KeyLoadingErrorAlertDialogFragment.TAG);
        }
    }

    private final LoaderManager.LoaderCallbacks<Attachment> attachmentLoaderHandler = new LoaderManager.LoaderCallbacks<Attachment>() {

        @NonNull
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            // The loader also gets the override and keys helpers, so the attachment it returns
            // carries its current override value, which the save method compares against.
            return new AttachmentLoader(getActivity(), attachmentId, attachmentsDataHelper, transposableAttachmentKeyOverridesDataHelper, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Attachment> loader, Attachment attachment) {
            // Stored as delivered; updateUIState's null check keeps the indicator up if no
            // attachment is returned.
            attachmentToTranspose = attachment;
            updateUIState();
        }

        @Override
        public void onLoaderReset(Loader<Attachment> loader) {}
    };
}
