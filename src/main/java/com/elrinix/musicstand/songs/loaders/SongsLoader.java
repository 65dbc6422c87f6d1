/*
 * Loads the current organization's songs from the local store, filtered by the search string given
 * at construction. Observers on the songs URI and the organization resource URI, both with
 * descendants, make the base loader rerun when songs change or organization data changes.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.Song;

import java.util.List;

/**
 * Custom loader for querying for list of songs
 *
 */
public class SongsLoader extends AsyncTaskLoaderBase<List<Song>> {

    private String nameSearchString;

    private SongsDataHelper songsDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    public SongsLoader(Context context, String nameSearchString, SongsDataHelper songsDataHelper, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.nameSearchString = nameSearchString;
        this.songsDataHelper = songsDataHelper;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observerToRegister) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Songs.CONTENT_URI, true, observerToRegister);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.OrganizationResource.CONTENT_URI, true, observerToRegister);
    }

    @Override
    protected void releaseResources(List<Song> data) {
        // Nothing to do
    }

    @Override
    public List<Song> loadInBackground() {

        // The organization id is read on every load rather than stored, so a reload after an
        // organization change queries the new organization.
        int organizationId = organizationDataHelper.getCurrentOrganizationId(this.getContext());

        // nameSearchString is passed through unchanged; getSongsWithFiltering decides how a null
        // or empty string is matched.
        return songsDataHelper.getSongsWithFiltering(organizationId, nameSearchString, getContext());

    }

}
