/*
 * Loads the title string for one audio playlist in the background by asking the audio playlist
 * items data helper, which is given the plans helper and context. Only changes under the plans
 * content URI are watched, so a title change that touches only other tables is not reported to the
 * observer.
 */
package com.elrinix.pco.content.media.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;

public class AudioPlayListTitleLoader extends AsyncTaskLoaderBase<String> {

    private int playListId;
    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    private PlansDataHelper plansDataHelper;

    public AudioPlayListTitleLoader(Context context, int playListId, PlansDataHelper plansDataHelper, AudioPlayListItemsDataHelper audioPlayListItemsDataHelper) {
        super(context);
        this.playListId = playListId;
        this.plansDataHelper = plansDataHelper;
        this.audioPlayListItemsDataHelper = audioPlayListItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // true also catches changes to individual plan URIs beneath the base plans URI.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
    }

    @Override
    protected void releaseResources(String local) {

    }

    @Override
    public String loadInBackground() {
        // The data helper builds the title from the playlist id with the plans helper's help; a
        // String needs no release, so releaseResources stays empty.
        return audioPlayListItemsDataHelper.getAudioPlayListTitle(playListId, plansDataHelper, getContext());
    }
}
