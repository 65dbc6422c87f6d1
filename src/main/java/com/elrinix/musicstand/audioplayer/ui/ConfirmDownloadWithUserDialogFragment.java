/*
 * Asks the user to confirm downloading one audio playlist item. The positive button posts a
 * DownloadAudioPlayListItemConfirmationEvent carrying that item on the shared bus, and the
 * negative button only dismisses. The item travels through the fragment arguments under the
 * "audio_playlist_item" key, so the fragment must be created through newInstance for the event to
 * carry an item.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.events.DownloadAudioPlayListItemConfirmationEvent;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.media.AudioPlayListItem;

public class ConfirmDownloadWithUserDialogFragment extends MusicStandAlertDialogFragment {

    public static final String TAG = ConfirmDownloadWithUserDialogFragment.class.getName();

    /**
     * Putting the item in the arguments Bundle rather than a field lets it survive the system
     * recreating the fragment, because arguments are restored along with it.
     */
    static ConfirmDownloadWithUserDialogFragment newInstance(AudioPlayListItem audioPlayListItem) {
        ConfirmDownloadWithUserDialogFragment confirmDownloadWithUserDialogFragment = new ConfirmDownloadWithUserDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("audio_playlist_item", audioPlayListItem);
        confirmDownloadWithUserDialogFragment.setArguments(args);
        return confirmDownloadWithUserDialogFragment;
    }

    /**
     * Static bridge from the anonymous click listener to the private method; it only forwards the
     * call.
     */
    static void callDownloadAudioPlayListItem(ConfirmDownloadWithUserDialogFragment confirmDownloadWithUserDialogFragment) {
        confirmDownloadWithUserDialogFragment.downloadAudioPlayListItem();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId())
                .setTitle(R.string.confirm_download_with_user_title)
                .setMessage(R.string.confirm_download_with_user_message)
                .setPositiveButton(R.string.confirm_download_with_user_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ConfirmDownloadWithUserDialogFragment.callDownloadAudioPlayListItem(ConfirmDownloadWithUserDialogFragment.this);
                    }
                }).setNegativeButton(R.string.confirm_download_with_user_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling with back or an outside touch also closes the dialog without
                        // posting any event, the same outcome as this button.
                        ConfirmDownloadWithUserDialogFragment.this.dismiss();
                    }
                })
                .create();
    }

    private void downloadAudioPlayListItem() {
        // The item is read back from the arguments at click time, so the event always carries what
        // newInstance stored. The dialog is not dismissed here because an AlertDialog button
        // closes the dialog itself after its listener returns.
        BusProvider.getInstance().post(new DownloadAudioPlayListItemConfirmationEvent((AudioPlayListItem) getArguments().getParcelable("audio_playlist_item")));
    }
}
