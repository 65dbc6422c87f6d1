/*
 * Contract for loading song data. Every method returns nothing. Each takes a Context, ids for the
 * song, arrangement or service category, and booleans that choose whether to refresh and which
 * related data to load.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

public interface SongsRepository {

    void getSongs(boolean refresh, boolean notifyCompletionToClients,
                  int serviceCategoryId, Context context);

    void getSong(boolean refresh, int songId, boolean loadArrangements,
                 boolean loadKeys, boolean loadResources, boolean loadScheduledInstances,
                 int serviceCategoryId, Context context);

    void getArrangement(boolean refresh, int songId, int arrangementId,
                        boolean loadKeys, boolean loadResources, Context context);

    void getKeys(int songId, int arrangementId, boolean forceFromServer, Context context);

    void getScheduledInstances(int songId, Context context);
}
