/*
 * Declares reads of keys by arrangement or by id, a count of keys by id, and saves of plan-item
 * keys and arrangement keys. Each save takes a pending ContentProviderOperation batch and an
 * application Context. The abbreviatedWebResponse flag selects a reduced or full field set.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;

public interface KeysDataHelper {
    List<Key> getArrangementKeys(int arrangementId, Context appContext, boolean abbreviatedWebResponse);
    int getKeyCount(int keyId, Context appContext);
    Key getKey(int keyId, Context appContext, boolean abbreviatedWebResponse);
    void savePlanItemKey(Key planItemKey,
        ArrayList<ContentProviderOperation> pendingOpsBatch, Context appContext);
    void savePlanItemKeys(List<Key> planItemKeys,
        ArrayList<ContentProviderOperation> pendingOpsBatch, Context appContext);
    void saveKeys(List<Key> keys, int arrangementId, boolean deleteExistingRecords,
        ArrayList<ContentProviderOperation> pendingOpsBatch, Context appContext);
}
