/*
 * Asks the user whether to play one audio playlist item and answers through the shared bus. The
 * positive button posts a PlayAudioPlayListItemConfirmationEvent, and the negative button posts a
 * SkipAudioPlayListItemConfirmationEvent; both carry the item that newInstance stored in the
 * arguments under "audio_playlist_item". Subscribers to the bus decide what playing or skipping
 * means, and this dialog only reports the choice.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.events.PlayAudioPlayListItemConfirmationEvent;
import com.elrinix.musicstand.audioplayer.events.SkipAudioPlayListItemConfirmationEvent;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.media.AudioPlayListItem;

public class ConfirmPlayWithUserDialogFragment extends MusicStandAlertDialogFragment {

    public static final String TAG = ConfirmPlayWithUserDialogFragment.class.getName();

    /**
     * Keeping the item in the arguments means it is still present after the fragment is recreated,
     * for example on rotation.
     */
    static ConfirmPlayWithUserDialogFragment newInstance(AudioPlayListItem audioPlayListItem) {
        ConfirmPlayWithUserDialogFragment confirmPlayWithUserDialogFragment = new ConfirmPlayWithUserDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("audio_playlist_item", audioPlayListItem);
        confirmPlayWithUserDialogFragment.setArguments(args);
        return confirmPlayWithUserDialogFragment;
    }

    /**
     * Static forwarders let the anonymous listeners call the private methods below.
     */
    static void callSkipAudioPlayListItem(ConfirmPlayWithUserDialogFragment confirmPlayWithUserDialogFragment) {
        confirmPlayWithUserDialogFragment.skipAudioPlayListItem();
    }

    static void callPlayAudioPlayListItem(ConfirmPlayWithUserDialogFragment confirmPlayWithUserDialogFragment) {
        confirmPlayWithUserDialogFragment.playAudioPlayListItem();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), UserAlertUtils.getDefaultAlertDialogThemeDarkResourceId())
                .setTitle(R.string.confirm_play_with_user_title)
                .setMessage(R.string.confirm_play_with_user_message)
                .setPositiveButton(R.string.confirm_play_with_user_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ConfirmPlayWithUserDialogFragment.callPlayAudioPlayListItem(ConfirmPlayWithUserDialogFragment.this);
                    }
                }).setNegativeButton(R.string.confirm_play_with_user_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Unlike the download dialog, declining here is an answer in its own right
                        // and posts a skip event. Dismissing with back or an outside touch posts
                        // neither event.
                        ConfirmPlayWithUserDialogFragment.callSkipAudioPlayListItem(ConfirmPlayWithUserDialogFragment.this);
                    }
                })
                .create();
    }

    private void playAudioPlayListItem() {
        BusProvider.getInstance().post(new PlayAudioPlayListItemConfirmationEvent((AudioPlayListItem) getArguments().getParcelable("audio_playlist_item")));
    }

    /**
     * Same lookup as playAudioPlayListItem, so both events carry the same item.
     */
    private void skipAudioPlayListItem() {
        BusProvider.getInstance().post(new SkipAudioPlayListItemConfirmationEvent((AudioPlayListItem) getArguments().getParcelable("audio_playlist_item")));
    }
}
