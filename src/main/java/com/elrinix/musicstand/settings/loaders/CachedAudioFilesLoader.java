/*
 * Builds the list of audio cache entries that are still present in the cache, each labelled with a
 * readable size. Entries come from AudioAttachmentCache.getCacheEntries. Only those that isInCache
 * confirms are kept, with size and unit set from sizeInCache. The observer watches the audio cache
 * URI, the same one AudioFileCacheSizeLoader uses.
 */
package com.elrinix.musicstand.settings.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

import java.util.ArrayList;
import java.util.List;

public class CachedAudioFilesLoader extends AsyncTaskLoaderBase<List<CacheEntry>> {
    private AudioAttachmentCache audioAttachmentCache;

    public CachedAudioFilesLoader(Context context,
                                  AudioAttachmentCache audioAttachmentCache) {
        super(context);
        this.audioAttachmentCache = audioAttachmentCache;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(AudioAttachmentCache.AUDIO_ATTACHMENT_CACHE_CONTENT_URI, true, observer);
    }

    @Override
    protected void releaseResources(List<CacheEntry> data) {

    }

    @Override
    public List<CacheEntry> loadInBackground() {
        // A null or empty source list yields an empty result, never null.
        List<CacheEntry> cacheEntries = audioAttachmentCache.getCacheEntries(getContext());
        List<CacheEntry> validCacheEntries = new ArrayList<CacheEntry>();
        if (cacheEntries != null && cacheEntries.size() > 0) {
            long size;
            float sizeKb;
            int sizeMb;
            for (CacheEntry cacheEntry : cacheEntries) {
                try {
                    // Listed entries whose data is gone are dropped, and any exception while
                    // checking one skips only that entry.
                    if (audioAttachmentCache.isInCache(getContext(), cacheEntry.getCacheKey())) {
                        size = audioAttachmentCache.sizeInCache(getContext(), cacheEntry.getCacheKey());
                        // The unit switches at 1,048,576 bytes. For example, 3,500,000 bytes is
                        // about 3418 KB, which truncates to 3 MB. 900,000 bytes is about 879 KB,
                        // giving 0 MB and so 878 KB. Anything under 1024 bytes shows as 0 KB.
                        sizeKb = size / 1024F;
                        sizeMb = (int)(sizeKb / 1024);
                        if (sizeMb > 0) {
                            cacheEntry.setSize(sizeMb);
                            cacheEntry.setSizeUnit("MB");
                        } else {
                            cacheEntry.setSize((int)sizeKb);
                            cacheEntry.setSizeUnit("KB");
                        }
                        validCacheEntries.add(cacheEntry);
                    }
                } catch (Exception e) {
                    // entries that cannot be read are skipped
                }
            }
        }
        return validCacheEntries;
    }
}
