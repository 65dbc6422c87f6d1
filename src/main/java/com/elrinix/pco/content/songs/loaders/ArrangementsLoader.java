/*
 * Loads one song's arrangements on a background thread through the injected helper.
 * registerContentObserver watches the arrangements URI with descendants included, so a change to
 * any arrangement row notifies the observer, not only changes to this song's rows.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.List;

public class ArrangementsLoader extends AsyncTaskLoaderBase<List<Arrangement>> {

    private int songId;
    private ArrangementsDataHelper arrangementsDataHelper;

    public ArrangementsLoader(Context context, int songId, ArrangementsDataHelper arrangementsDataHelper) {
        super(context);
        this.songId = songId;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Arrangements.CONTENT_URI, true, contentObserver);
    }

    /**
     * Nothing is released because the result is a plain list holding no cursor or handle.
     */
    @Override
    protected void releaseResources(List<Arrangement> data) {

    }

    /**
     * The songId is passed through as given, with no check that the song exists.
     */
    @Override
    public List<Arrangement> loadInBackground() {
        return arrangementsDataHelper.getSongArrangements(songId, getContext());
    }

}
