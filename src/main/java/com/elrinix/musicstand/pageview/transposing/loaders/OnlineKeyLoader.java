/*
 * Loads one song Key in the background from one of two remote sources, chosen by a flag fixed at
 * construction. With loadFromPlanItem true, loadInBackground asks PlansApi for the key of a plan
 * item identified by service type, plan and plan item ids. Otherwise it asks SongsApi for a key by
 * song, arrangement and key ids. The ids the chosen path does not need are stored but unused.
 */
package com.elrinix.musicstand.pageview.transposing.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.songs.Key;

public class OnlineKeyLoader extends AsyncTaskLoaderBase<Key> {

    private final int songId;
    private final int arrangementId;
    private final int keyId;
    private final int serviceTypeId;
    private final int planId;
    private final int planItemId;
    /**
     * Selects which id set and which API loadInBackground uses; it cannot change after
     * construction.
     */
    private final boolean loadFromPlanItem;
    private final SongsApi songsApi;
    private final PlansApi plansApi;

    public OnlineKeyLoader(Context context,
                           int songId,
                           int arrangementId,
                           int keyId,
                           int serviceTypeId,
                           int planId,
                           int planItemId,
                           boolean loadFromPlanItem,
                           SongsApi songsApi,
                           PlansApi plansApi) {
        super(context);
        this.songId = songId;
        this.arrangementId = arrangementId;
        this.keyId = keyId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planItemId = planItemId;
        this.loadFromPlanItem = loadFromPlanItem;
        this.songsApi = songsApi;
        this.plansApi = plansApi;
    }

    /**
     * Registers nothing, so this loader attaches no content observer.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {

    }

    @Override
    protected void releaseResources(Key data) {

    }

    @Override
    public Key loadInBackground() {
        // Each branch returns the API's result unchanged, so whatever the API returns or throws
        // reaches the loader as is.
        if (loadFromPlanItem) {
            return plansApi.getPlanItemKey(getContext(), serviceTypeId, planId, planItemId);
        } else {
            return songsApi.getKey(getContext(), songId, arrangementId, keyId, false);
        }
    }
}
