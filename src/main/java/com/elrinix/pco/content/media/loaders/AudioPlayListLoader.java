/*
 * Loads the audio playlist items for one playlist and filter on a background thread, passing the
 * whole query to the audio playlist items data helper along with the plan, service type, plan item
 * and arrangement helpers. The base loader hands in a content observer, and this class attaches it
 * to five content URIs. A change under any of those URIs is then reported to that observer. The
 * result is a plain list, so there is nothing to release.
 */
package com.elrinix.pco.content.media.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

public class AudioPlayListLoader extends AsyncTaskLoaderBase<List<AudioPlayListItem>> {

    /**
     * Playlist id and filter id are fixed at construction and passed unchanged to the data helper
     * on each load.
     */
    private int playListId;
    private int playListFilterId;
    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    private PlansDataHelper plansDataHelper;
    private ServiceTypesDataHelper serviceTypesDataHelper;
    private PlanItemsDataHelper planItemsDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;

    public AudioPlayListLoader(Context context, int playListId, int playListFilterId, AudioPlayListItemsDataHelper audioPlayListItemsDataHelper,
                               PlansDataHelper plansDataHelper, ServiceTypesDataHelper serviceTypesDataHelper, PlanItemsDataHelper planItemsDataHelper, ArrangementsDataHelper arrangementsDataHelper) {
        super(context);
        this.playListId = playListId;
        this.playListFilterId = playListFilterId;
        this.audioPlayListItemsDataHelper = audioPlayListItemsDataHelper;
        this.plansDataHelper = plansDataHelper;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
        this.planItemsDataHelper = planItemsDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Passing true for notifyForDescendants means a change to any URI below each base URI,
        // such as a single row, also notifies the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.AudioPlayListItems.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(AudioAttachmentCache.AUDIO_ATTACHMENT_CACHE_CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI, true, observer);
    }

    /**
     * Left empty because the result is a list of model objects rather than a cursor, so no handle
     * has to be closed when it is dropped.
     */
    @Override
    protected void releaseResources(List<AudioPlayListItem> local) {

    }

    @Override
    public List<AudioPlayListItem> loadInBackground() {
        // Runs on the loader's worker thread; every helper and the context are handed through, and
        // the data helper decides how the items are gathered and ordered.
        return audioPlayListItemsDataHelper.getAudioPlayListItems(playListId, playListFilterId, plansDataHelper, serviceTypesDataHelper, planItemsDataHelper, arrangementsDataHelper, getContext());
    }
}
