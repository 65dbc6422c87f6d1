/*
 * Asks the user to confirm downloading a given number of audio files. newInstance stores the count
 * in the fragment arguments, and onCreateDialog reads it back to format both the title and the
 * message. Confirming posts a ConfirmDownloadAllAudioFilesEvent on the shared bus; cancelling only
 * dismisses the dialog.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.events.ConfirmDownloadAllAudioFilesEvent;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.pco.bus.BusProvider;

public class ConfirmDownloadAllAudioFilesDialogFragment extends MusicStandAlertDialogFragment {
    public static final String TAG = "com.elrinix.musicstand.audioplayer.ui.ConfirmDownloadAllAudioFilesDialogFragment";


    private void downloadAudioPlayListItem() {
        BusProvider.getInstance().post(new ConfirmDownloadAllAudioFilesEvent());
    }

    /**
     * Create the dialog through this method: onCreateDialog reads the count from the arguments set
     * here, and the arguments are kept across recreation.
     */
    static ConfirmDownloadAllAudioFilesDialogFragment newInstance(int audioFileCount) {
        ConfirmDownloadAllAudioFilesDialogFragment fragment = new ConfirmDownloadAllAudioFilesDialogFragment();
        Bundle args = new Bundle();
        args.putInt("audio_file_count", audioFileCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both format strings receive the same count as their single argument, read from the
        // arguments bundle set in newInstance.
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId())
                .setTitle(String.format(getString(R.string.confirm_download_all_audio_files_title), getArguments().getInt("audio_file_count")))
                .setMessage(String.format(getString(R.string.confirm_download_all_audio_files_message), getArguments().getInt("audio_file_count")))
                .setPositiveButton(R.string.confirm_download_all_audio_files_positive_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClick(ConfirmDownloadAllAudioFilesDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.confirm_download_all_audio_files_negative_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmDownloadAllAudioFilesDialogFragment.this.dismiss();
                    }
                })
                .create();
    }

    /**
     * The positive button routes through here to post the confirmation event. The dialog's own
     * dismissal on click is left to the AlertDialog.
     */
    static void onPositiveClick(ConfirmDownloadAllAudioFilesDialogFragment dialogFragment) {
        dialogFragment.downloadAudioPlayListItem();
    }
}
