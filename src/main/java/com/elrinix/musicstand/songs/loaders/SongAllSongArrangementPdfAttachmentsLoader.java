/*
 * Builds a flat list of rows describing the PDF attachments of one arrangement of one song.
 * loadInBackground fetches the song and the arrangement and filters each level's attachments down
 * to PDFs with buildPdfAttachmentList. It stores those PDFs on the Arrangement model and on each
 * Key that has any, then walks that model to emit "header" and "item" SongAttachmentsSummaryItem
 * rows. registerContentObserver subscribes the base loader's observer to the song, arrangements,
 * keys and attachment-download URIs. Attachments that belong to the song itself are not included.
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

public class SongAllSongArrangementPdfAttachmentsLoader extends AsyncTaskLoaderBase<List<SongAttachmentsSummaryItem>> {

    private SongsDataHelper songsDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;

    private int songId;
    private int arrangementId;

    /**
     * When true, a row named after the arrangement comes before its arrangement-level PDFs. Key
     * sections get their own header either way.
     */
    private boolean includeTopLevelHeader;

    public SongAllSongArrangementPdfAttachmentsLoader(Context context,
                                                      int songId,
                                                      int arrangementId,
                                                      boolean includeTopLevelHeader,
                                                      SongsDataHelper songsDataHelper,
                                                      AttachmentsDataHelper attachmentsDataHelper,
                                                      ArrangementsDataHelper arrangementsDataHelper,
                                                      KeysDataHelper keysDataHelper
    ) {
        super(context);
        this.songId = songId;
        this.arrangementId = arrangementId;
        this.includeTopLevelHeader = includeTopLevelHeader;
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
        // Always returns a new, non-null list that keeps the input order, so callers can test
        // isEmpty() without a null check. A null input gives an empty list.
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

        // With notifyForDescendants set to false, only changes reported on exactly this song's URI
        // reach the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Songs.CONTENT_URI.buildUpon()
                .appendEncodedPath(String.valueOf(songId))
                .build(), false, observer);

        // The path segment is songId, not arrangementId, so this watches the arrangements URI of
        // the whole song. SongAllSongPdfAttachmentsLoader registers it the same way.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI.buildUpon()
                .appendEncodedPath(String.valueOf(songId))
                .build(), false, observer);

        // Matches changes notified on the base Keys URI, for any song, but not URIs beneath it.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Keys.CONTENT_URI, false, observer);

        // true: changes to URIs nested under the download-status and downloaded URIs also reach
        // the observer.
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

        // A missing song ends the load with an empty list. Otherwise the song supplies only the
        // title on item rows.
        Song song = songsDataHelper.getSong(songId, getContext(), true);
        if (song != null) {

            // A missing arrangement also yields an empty list.
            Arrangement arrangement = arrangementsDataHelper.getArrangement(arrangementId, getContext(), true);
            if (arrangement != null) {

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
                        // Only keys with at least one PDF are added to the arrangement, so keys
                        // without PDFs never produce a section below.
                        if (!keyPdfAttachments.isEmpty()) {
                            key.setAttachments(keyPdfAttachments);
                            arrangement.addKey(key);
                        }
                    }
                }

                if (!arrangement.getAttachments().isEmpty()) {
                    // Example with the flag on, two arrangement PDFs and one key with one PDF:
                    // header, item, item, key header, item, which is five rows.
                    if (includeTopLevelHeader) {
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
                    }
                    // Arrangement-level items use -1 as the key id. Key items carry key.getId()
                    // instead.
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

                // Key sections come after the arrangement section. They are emitted even when the
                // arrangement has no PDFs of its own and no top-level header.
                for (Key key : arrangement.getKeys()) {
                    // This always holds for keys added above. It also skips any other key from
                    // getKeys() that has no attachments, and no header is written for it.
                    if (!key.getAttachments().isEmpty()) { // just checking
                        StringBuilder arrangementPlusKeyName = new StringBuilder();
                        arrangementPlusKeyName.append(arrangement.getName());
                        // Example: arrangement "Acoustic" with formatted key "G" gives "Acoustic
                        // in G". An empty or null formatted name leaves just "Acoustic".
                        String formattedKeyName = key.getFormattedKeyName("", "-", "");
                        if (!TextUtils.isEmpty(formattedKeyName)) {
                            arrangementPlusKeyName.append(" in ").append(formattedKeyName);
                        }
                        // Header rows carry no subtitle, ids, length or attachment; only the title
                        // and the "header" type are set.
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
                            // Key items match arrangement items except that key.getId() fills the
                            // key-id slot.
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
        // The result is never null, and it is empty when the song, the arrangement or all PDFs are
        // missing.
        return attachmentsList;
    }
}
