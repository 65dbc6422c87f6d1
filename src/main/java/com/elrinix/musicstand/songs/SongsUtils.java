/*
 * Static helpers that start activities from a given Context: one opens the lyrics-and-chords
 * editor for a song arrangement, the other requests an attachment download and opens the
 * attachment in PageViewActivity.
 */
package com.elrinix.musicstand.songs;

import android.content.Context;

import com.elrinix.musicstand.pageview.PageViewActivity;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.pco.models.Attachment;

public class SongsUtils {

    public static void initiateEditLyricsAndChords(int songId, int arrangementId, Context context) {
        context.startActivity(
                EditLyricsAndChordsActivity.createIntent(
                        context,
                        songId,
                        arrangementId
                )
        );
    }

    public static void showSelectedAttachment(Attachment attachment, int orgId, int itemId, Context context) {
        // The download is requested before the viewer is started, and both calls use
        // attachment.getId(). A null attachment therefore throws before either call happens.
        ServicesUtils.downloadAttachment(
                attachment.getId(),
                false,
                context
        );
        context.startActivity(
                PageViewActivity.createViewFromSongIntent(
                        attachment.getId(),
                        orgId,
                        itemId,
                        context
                )
        );
    }
}
