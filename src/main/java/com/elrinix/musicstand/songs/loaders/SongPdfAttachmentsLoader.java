/*
 * Builds the list rows for one song's PDF attachments from the local store: an optional header
 * row, then one row per attachment. loadInBackground reads the song, fetches its attachments of
 * type "Song", keeps the PDFs and adds them to the song. It then turns the song's attachment list
 * into SongAttachmentsSummaryItem rows. Observers on the song and on attachment download state
 * make the base loader reload as downloads progress and finish.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.models.SongAttachmentsSummaryItem;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public class SongPdfAttachmentsLoader extends AsyncTaskLoaderBase<List<SongAttachmentsSummaryItem>> {


    private int songId;
    /**
     * When true, a "Song PDFs" header row goes before the attachment rows, but only if there is at
     * least one attachment.
     */
    private boolean includeTopLevelHeader;

    private SongsDataHelper songsDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;


    public SongPdfAttachmentsLoader(Context context,
                                    int songId,
                                    boolean includeTopLevelHeader,
                                    SongsDataHelper songsDataHelper,
                                    AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.songId = songId;
        this.includeTopLevelHeader = includeTopLevelHeader;
        this.songsDataHelper = songsDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }


    // *** Helpers

    private List<Attachment> buildPdfAttachmentList(List<Attachment> allAttachments) {

        // Returns a new list holding the attachments whose isPdf() is true, in input order; a null
        // input gives an empty list.
        List<Attachment> pdfAttachments = new ArrayList<>();

        if (allAttachments != null) {
            for (Attachment attachment : allAttachments) {
                if (attachment.isPdf()) {
                    pdfAttachments.add(attachment);
                }
            }
        }

        return pdfAttachments;

    }

    // *** Implementation of abstract methods

    @Override
    protected void registerContentObserver(ContentObserver observerToRegister) {

        // This is the song URI with the id appended, registered without descendants, so only
        // changes to this song itself notify.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Songs.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(songId)).build(), false, observerToRegister);
        // Register downloadStatus so this knows when refreshing and then done with refreshing so can clear progress from progress indicator
        // Also know when attachments have been downloaded
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOAD_STATUS, true, observerToRegister);
        // Both download URIs use notifyForDescendants true, so changes under any child path of
        // them also trigger a reload.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED, true, observerToRegister);
    }

    @Override
    protected void releaseResources(List<SongAttachmentsSummaryItem> data) {
        // Nothing to do
    }

    @Override
    public List<SongAttachmentsSummaryItem> loadInBackground() {

        // The list starts empty and is always returned, so a missing song or a song with no
        // attachments yields an empty list rather than null.
        List<SongAttachmentsSummaryItem> data = new ArrayList<>();

        // build up song attachments

        Song song = songsDataHelper.getSong(songId, getContext(), false);
        if (song != null) {
            // Attachments are looked up by the stored song's id with the owner type "Song".
            List<Attachment> allSongAttachmentsfetchedFromDb = attachmentsDataHelper.getAttachments(song.getId(), "Song", getContext());

            List<Attachment> songAttachments = buildPdfAttachmentList(allSongAttachmentsfetchedFromDb);

            if (!songAttachments.isEmpty()) {
                for (Attachment a : songAttachments) {
                    song.addAttachment(a);
                }
            }


            // Rows come from song.getAttachments(), which after the loop above includes the PDFs
            // just added.
            if (!song.getAttachments().isEmpty()) {

                if (includeTopLevelHeader) {
                    // add header for Song PDFs
                    SongAttachmentsSummaryItem songAttachmentHeaderDataItem = new SongAttachmentsSummaryItem("Song PDFs", null, 0, 0, 0, 0, null, "header");
                    data.add(songAttachmentHeaderDataItem);
                }

                for (Attachment a : song.getAttachments()) {
                    // Each row carries the PDF display title, the song title, songId, the
                    // attachment and the type "item". The header row instead has a null song
                    // title, a null attachment and the type "header".
                    SongAttachmentsSummaryItem songAttachmentDataItem = new SongAttachmentsSummaryItem(a.getPdfDisplayTitle(), song.getTitle(), songId, -1,-1,0, a, "item");
                    data.add(songAttachmentDataItem);
                }
            }

        }

        return data;

    }




}
