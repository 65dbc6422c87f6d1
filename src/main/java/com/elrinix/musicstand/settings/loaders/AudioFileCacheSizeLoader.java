/*
 * Reports the total size of the audio attachment cache, read from the AudioAttachmentCache given
 * to the constructor. The observer is registered on the audio cache URI and its descendants, so
 * changes anywhere beneath it notify the loader.
 */
package com.elrinix.musicstand.settings.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class AudioFileCacheSizeLoader extends AsyncTaskLoaderBase<Long> {
    private AudioAttachmentCache audioAttachmentCache;

    public AudioFileCacheSizeLoader(Context context,
                                    AudioAttachmentCache audioAttachmentCache) {
        super(context);
        this.audioAttachmentCache = audioAttachmentCache;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(AudioAttachmentCache.AUDIO_ATTACHMENT_CACHE_CONTENT_URI, true, observer);
    }

    @Override
    protected void releaseResources(Long data) {

    }

    @Override
    public Long loadInBackground() {
        return audioAttachmentCache.totalCacheSize(getContext());
    }
}
