/*
 * Lazily builds one shared audio attachment cache per process and hands the same instance to every
 * caller. On first use it gets a user-agent provider, an API client and an attachment API from
 * ApiFactory and wraps them in a FileBasedAudioAttachmentCache.
 */
package com.elrinix.pco.api.organization;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.network.UserAgentInfoProvider;

public class CacheFactory {

    private AudioAttachmentCache audioAttachmentCache;

    /**
     * Guards the null check and creation so that concurrent first calls cannot build two caches.
     */
    private Object audioAttachmentCacheLock = new Object();

    /**
     * The JVM initialises this holder class once, on the first getInstance call, which makes
     * creating the singleton thread-safe without locking.
     */
    private static class CacheFactoryHolder {
        private static CacheFactory uniqueInstance = new CacheFactory();

        static CacheFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

    public static final CacheFactory getInstance() {
        return CacheFactoryHolder.getUniqueInstance();
    }

    /**
     * Despite the name, only the first call creates anything; every later call returns that same
     * cache.
     */
    public AudioAttachmentCache createAudioAttachmentCache() {
        synchronized (audioAttachmentCacheLock) {
            if (audioAttachmentCache == null) {
                UserAgentInfoProvider userAgentInfoProvider = ApiFactory.getInstance().createUserAgentInfoProvider();
                ApiClient apiClient = ApiFactory.getInstance().createApiClient();
                AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();
                audioAttachmentCache = new FileBasedAudioAttachmentCache(userAgentInfoProvider,
                        apiClient, attachmentApi);
            }
            return audioAttachmentCache;
        }
    }

    /**
     * Private, so instances come only from the holder.
     */
    private CacheFactory() {}
}
