/*
 * Declares the audio caching operations for attachments: cache one file, clear the whole cache,
 * and remove given entries.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;

public interface AudioAttachmentCacheRepository {
    void cacheAudioFile(final Attachment attachment, final Context context);

    void clearAudioCache(final Context context);

    void removeFromAudioCache(final ArrayList<CacheEntry> entriesToRemove, final Context context);
}
