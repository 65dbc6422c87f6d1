/*
 * Builds a flat list of header and item rows for every PDF attachment of one song. The song's own
 * PDFs come first; then each arrangement gets its PDFs, and each of its keys gets that key's PDFs.
 * loadInBackground first builds up the Song model, filtering each level through
 * buildPdfAttachmentList and attaching PDFs, arrangements and keys to it. A second pass over that
 * model emits the SongAttachmentsSummaryItem rows. It watches the same five URIs as
 * SongAllSongArrangementPdfAttachmentsLoader but has no top-level header flag, so every
 * arrangement with PDFs gets a header.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.elrinix.musicstand.models.SongAttachmentsSummaryItem;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public class SongAllSongPdfAttachmentsLoader extends AsyncTaskLoaderBase<List<SongAttachmentsSummaryItem>> {

    private SongsDataHelper songsDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;

    private int songId;

    public SongAllSongPdfAttachmentsLoader(Context context,
                                           int songId,
                                           SongsDataHelper songsDataHelper,
                                           AttachmentsDataHelper attachmentsDataHelper,
                                           ArrangementsDataHelper arrangementsDataHelper,
                                           KeysDataHelper keysDataHelper
    ) {
        super(context);
        this.songId = songId;
        this.songsDataHelper = songsDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.keysDataHelper = keysDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    /**
     * Builds a list of PDF Attachments
     *
     * @param attachments attachments to filter, may be null
     * @return a list of PDF Attachments
     */
    private List<Attachment> buildPdfAttachmentList(List<Attachment> attachments) {
        // Always returns a new, non-null list that keeps the input order, and returns an empty
        // list for null input. This lets every caller below test isEmpty() directly.
        List<Attachment> pdfAttachments = new ArrayList<>();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (attachment.isPdf()) {
                    pdfAttachments.add(attachment);
                }
            }
        }
        return pdfAttachments;
    }

    @Override
    protected void registerContentObserver(final ContentObserver observer) {

        // The song, arrangements-by-song and Keys observers match their exact URIs only. The two
        // attachment-download observers also match descendants.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Songs.CONTENT_URI.buildUpon()
                .appendEncodedPath(String.valueOf(songId))
                .build(), false, observer);

        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI.buildUpon()
                .appendEncodedPath(String.valueOf(songId))
                .build(), false, observer);

        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Keys.CONTENT_URI, false, observer);

        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Attachments.CONTENT_URI_DOWNLOAD_STATUS, true, observer
        );

        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED, true, observer
        );
    }

    @Override
    protected void releaseResources(List<SongAttachmentsSummaryItem> data) {
        // nothing to do
    }

    @Override
    public List<SongAttachmentsSummaryItem> loadInBackground() {
        List<SongAttachmentsSummaryItem> attachmentsList = new ArrayList<>();

        // The third argument is false here, while the single-arrangement loader passes true. A
        // null song gives an empty result.
        Song song = songsDataHelper.getSong(songId, getContext(), false);
        if (song != null) {

            List<Attachment> songAttachments = attachmentsDataHelper.getAttachments(song.getId(), "Song", getContext());
            List<Attachment> songPdfAttachments = buildPdfAttachmentList(songAttachments);
            if (!songPdfAttachments.isEmpty()) {
                for (Attachment attachment : songPdfAttachments) {
                    song.addAttachment(attachment);
                }
            }
            // A null arrangement list skips straight to output and leaves only song-level rows.
            List<Arrangement> arrangements = arrangementsDataHelper.getSongArrangements(songId, getContext());
            if (arrangements != null) {
                for (Arrangement arrangement : arrangements) {

                    // add arrangement pdfs
                    List<Attachment> arrangementAttachments = attachmentsDataHelper.getAttachments(arrangement.getId(), "Arrangement", getContext());
                    List<Attachment> arrangementPdfAttachments = buildPdfAttachmentList(arrangementAttachments);
                    if (!arrangementPdfAttachments.isEmpty()) {
                        arrangement.setAttachments(arrangementPdfAttachments);
                    }

                    // now keys
                    List<Key> arrangementKeys = keysDataHelper.getArrangementKeys(arrangement.getId(), getContext(), true);
                    if (arrangementKeys != null) {
                        for (Key key : arrangementKeys) {
                            List<Attachment> keyAttachments = attachmentsDataHelper.getAttachments(key.getId(), "Key", getContext());
                            List<Attachment> keyPdfAttachments = buildPdfAttachmentList(keyAttachments);
                            if (!keyPdfAttachments.isEmpty()) {
                                key.setAttachments(keyPdfAttachments);
                                arrangement.addKey(key);
                            }
                        }
                    }
                    // Every arrangement is added to the song, even one without PDFs or PDF-bearing
                    // keys. Such an arrangement yields no rows because both output guards below
                    // fail.
                    song.addArrangement(arrangement);
                }
            }

            // Song-level rows start with the fixed "Song PDFs" header. Their items carry -1 for
            // both the arrangement id and the key id, and length 0.
            if (!song.getAttachments().isEmpty()) {
                attachmentsList.add(
                        new SongAttachmentsSummaryItem(
                                "Song PDFs",
                                null,
                                0,
                                0,
                                0,
                                0,
                                null,
                                "header"
                        )
                );
                for (Attachment a : song.getAttachments()) {
                    attachmentsList.add(
                            new SongAttachmentsSummaryItem(
                                    a.getPdfDisplayTitle(),
                                    song.getTitle(),
                                    this.songId,
                                    -1,
                                    -1,
                                    0,
                                    a,
                                    "item"
                            )
                    );
                }
            }

            for (Arrangement arrangement : song.getArrangements()) {
                // An arrangement whose only PDFs are on its keys gets no arrangement header, but
                // its key headers still start with its name.
                if (!arrangement.getAttachments().isEmpty()) {
                    attachmentsList.add(
                            new SongAttachmentsSummaryItem(
                                    arrangement.getName(),
                                    null,
                                    0,
                                    0,
                                    0,
                                    0,
                                    null,
                                    "header"
                            )
                    );
                    for (Attachment attachment : arrangement.getAttachments()) {
                        attachmentsList.add(
                                new SongAttachmentsSummaryItem(
                                        attachment.getPdfDisplayTitle(),
                                        song.getTitle(),
                                        this.songId,
                                        arrangement.getId(),
                                        -1,
                                        arrangement.getLength(),
                                        attachment,
                                        "item"
                                )
                        );
                    }
                }
                // Example: a song with one PDF and an arrangement "Live" with no PDFs but one key
                // formatted "D" that holds two PDFs gives "Song PDFs", item, "Live in D", item,
                // item, which is five rows.
                for (Key key : arrangement.getKeys()) {
                    if (!key.getAttachments().isEmpty()) { // just checking
                        StringBuilder arrangementPlusKeyName = new StringBuilder();
                        arrangementPlusKeyName.append(arrangement.getName());
                        // The header is the arrangement name plus " in " plus the formatted key
                        // name. The suffix is dropped when that name is empty or null.
                        String formattedKeyName = key.getFormattedKeyName("", "-", "");
                        if (!TextUtils.isEmpty(formattedKeyName)) {
                            arrangementPlusKeyName.append(" in ").append(formattedKeyName);
                        }
                        attachmentsList.add(
                                new SongAttachmentsSummaryItem(
                                        String.valueOf(arrangementPlusKeyName),
                                        null,
                                        0,
                                        0,
                                        0,
                                        0,
                                        null,
                                        "header"
                                )
                        );
                        for (Attachment keyAttachment : key.getAttachments()) {
                            // Key items carry the arrangement's id and length plus key.getId();
                            // arrangement-level items use -1 for the key id instead.
                            attachmentsList.add(
                                    new SongAttachmentsSummaryItem(
                                            keyAttachment.getPdfDisplayTitle(),
                                            song.getTitle(),
                                            this.songId,
                                            arrangement.getId(),
                                            key.getId(),
                                            arrangement.getLength(),
                                            keyAttachment,
                                            "item"
                                    )
                            );
                        }
                    }
                }
            }
        }
        // The result is never null, and it is empty when the song is missing or no level has any
        // PDF.
        return attachmentsList;
    }
}
