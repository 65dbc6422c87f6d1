package com.elrinix.pco.api.organization.interfaces;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.Attachment;

import java.util.List;

/**
 * Cache of audio attachments, indexed through the content provider. The index URI ends with this
 * interface's simple name, so renaming the interface changes the URI that stored index rows are
 * reached through.
 */
public interface AudioAttachmentCache {

    /**
     * the "hostname" of the content provider used to handle
     * audio attachment cache indexing
     */
    public static final Uri AUDIO_ATTACHMENT_CACHE_CONTENT_URI =
            Uri.parse(
                    ContentResolver.SCHEME_CONTENT
                            + "://"
                            + PCOContentProvider.AUTHORITY
                            + "/com.elrinix.pco.cache/"
                            + AudioAttachmentCache.class.getSimpleName()
            );

    // ---- PERSISTENCE ----
    public void onCreatePersistentStorage(SQLiteDatabase db);
    /**
     * Called with the database that holds the cache index, once to create its tables and again
     * when the schema version moves from oldVersion to newVersion.
     */
    public void onUpdatePersistenceStorage(SQLiteDatabase db, int oldVersion, int newVersion);

    // ---- CACHE CONTENTS MANIPULATION ----
    /**
     * Queries the cache for entries
     * @param context
     */
    public List<CacheEntry> getCacheEntries(Context context);
    /**
     * Adds Attachment to a queue of things to be cached
     * @param context
     * @param attachment
     */
    public void queueForCaching(Context context, Attachment attachment);

    /**
     * Given an attachment and an authorization header, attempt to cache
     * @param context
     * @param attachment
     * @param authorizationHeader
     * @return true if cache was successful, false otherwise
     */
    public boolean addToCache(Context context, Attachment attachment, String authorizationHeader);

    /**
     * Removes all the cached entries specified from the cache
     * @param context
     * @param cacheEntries
     */
    public void removeFromCache(Context context, List<CacheEntry> cacheEntries);

    /**
     * Removes all entries from the cache directory
     * @param context
     */
    public void clearCache(Context context);

    // ---- CACHE CONTENTS QUERYING ----

    /**
     * Checks if an entry specified by attachmentId is in the cache
     * @param context
     * @param attachmentId
     * @return true if attachmentId is in the cache, false otherwise
     */
    public boolean isInCache(Context context, String attachmentId);

    /**
     * Queries the cache database for Uri that can be used to access cached attachment or null if not in the cache
     * @param context
     * @param AttachmentId
     * @return Uri of cache entry or null if it isn't present
     */
    public Uri getCacheEntryResource(Context context, String AttachmentId, boolean checkTableConsistency);

    // ---- CACHE STATUS QUERYING ----
    public boolean isQueuedForCaching(Context context, String attachmentId);
    /**
     * Queued and caching are checked separately by attachment id; an attachment added through
     * queueForCaching is what isQueuedForCaching tests.
     */
    public boolean isCaching(Context context, String attachmentId);

    // ---- CACHE STATISTICS ----

    /**
     * Determines the cache size in bytes for a particular attachment
     * @param context
     */
    public long sizeInCache(Context context, String attachmentId);
    /**
     * Determines how much space the cached attachments and database entries take up
     * @param context
     */
    public long totalCacheSize(Context context);

}
