/*
 * Runs audio attachment caching through an AudioAttachmentCache obtained from CacheFactory,
 * posting the slow work to the "AudioFileCache" processing group executor. Each background task
 * catches any Exception and only logs its message, so a failure never reaches the caller and is
 * not retried.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;

public class AudioAttachmentCacheRepositoryProcessor implements AudioAttachmentCacheRepository {
    private final static String TAG = "AudioAttachmentCacheRepositoryProcessor";

    private final ExecutorProvider executorProvider;
    private AudioAttachmentCache audioAttachmentCache;

    public AudioAttachmentCacheRepositoryProcessor(
            ExecutorProvider executorProvider
    ) {
        audioAttachmentCache = CacheFactory.getInstance().createAudioAttachmentCache();
        this.executorProvider = executorProvider;
    }

    @Override
    public void cacheAudioFile(final Attachment attachment, final Context context) {
        // Queue the cache entry on the calling thread, then download in the background
        audioAttachmentCache.queueForCaching(context, attachment);
        executorProvider.getProcessingGroupExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (attachment != null) {
                        // The cache key is generated from the attachment at download time and
                        // passed along with it.
                        audioAttachmentCache.addToCache(context, attachment, attachment.generateCacheKey());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error caching audio file: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void clearAudioCache(final Context context) {
        executorProvider.getProcessingGroupExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing goes through the same executor group as caching and removal, rather
                    // than running on the caller's thread.
                    audioAttachmentCache.clearCache(context);
                } catch (Exception e) {
                    Log.e(TAG, "Error clearing audio cache: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void removeFromAudioCache(final ArrayList<CacheEntry> entriesToRemove, final Context context) {
        executorProvider.getProcessingGroupExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null list is ignored, so nothing is removed and nothing is logged.
                    if (entriesToRemove != null) {
                        audioAttachmentCache.removeFromCache(context, entriesToRemove);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error removing from audio cache: " + e.getMessage());
                }
            }
        });
    }

}
