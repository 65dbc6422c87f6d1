/*
 * Process-wide lazy registry of repository processors. getInstance returns the single factory held
 * by a nested holder class. Each getter builds its processor on the first call, passing it the
 * shared ExecutorProvider instance, and returns the same object on every later call. Each
 * repository has its own lock, so creating one repository never waits on the creation of another.
 */
package com.elrinix.pco.repositories;

import com.elrinix.pco.ExecutorProvider;

public class RepositoryFactory {

    /**
     * One lock per repository lets first-time creation of different repositories run in parallel,
     * while two threads asking for the same repository serialize.
     */
    private static final Object attachmentRepositoryLock = new Object();
    private static final Object plansRepositoryLock = new Object();
    private static final Object organizationRepositoryLock = new Object();
    private static final Object peopleRepositoryLock = new Object();
    private static final Object songsRepositoryLock = new Object();
    private static final Object mediaRepositoryLock = new Object();
    private static final Object audioAttachmentCacheRepositoryLock = new Object();

    private AttachmentRepository attachmentRepository;
    private PlansRepository plansRepository;
    private OrganizationRepository organizationRepository;
    private PeopleRepository peopleRepository;
    private SongsRepository songsRepository;
    private MediaRepository mediaRepository;
    private AudioAttachmentCacheRepository audioAttachmentCacheRepository;

    private RepositoryFactory() {
    }

    /**
     * The JVM initializes RepositoryFactoryHolder on its first access, so the factory is created
     * lazily and exactly once without explicit locking.
     */
    public static final RepositoryFactory getInstance() {
        return RepositoryFactoryHolder.getUniqueInstance();
    }

    public AttachmentRepository getAttachmentRepository() {
        // The null check sits inside the lock, so two threads arriving together construct only one
        // processor. The second thread sees the field already set.
        synchronized(attachmentRepositoryLock) {
            if(attachmentRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                attachmentRepository = new AttachmentRepositoryProcessor(executorProvider);
            }
        }
        return attachmentRepository;
    }

    public AudioAttachmentCacheRepository getAudioAttachmentCacheRepository() {
        synchronized(audioAttachmentCacheRepositoryLock) {
            if(audioAttachmentCacheRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                audioAttachmentCacheRepository = new AudioAttachmentCacheRepositoryProcessor(executorProvider);
            }
        }
        return audioAttachmentCacheRepository;
    }

    public MediaRepository getMediaRepository() {
        synchronized(mediaRepositoryLock) {
            if(mediaRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                mediaRepository = new MediaRepositoryProcessor(executorProvider);
            }
        }
        return mediaRepository;
    }

    public OrganizationRepository getOrganizationRepository() {
        synchronized(organizationRepositoryLock) {
            if(organizationRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                organizationRepository = new OrganizationRepositoryProcessor(executorProvider);
            }
        }
        return organizationRepository;
    }

    public PeopleRepository getPeopleRepository() {
        synchronized(peopleRepositoryLock) {
            if(peopleRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                peopleRepository = new PeopleRepositoryProcessor(executorProvider);
            }
        }
        return peopleRepository;
    }

    public PlansRepository getPlansRepository() {
        synchronized(plansRepositoryLock) {
            if(plansRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                plansRepository = new PlansRepositoryProcessor(executorProvider);
            }
        }
        return plansRepository;
    }

    public SongsRepository getSongsRepository() {
        synchronized(songsRepositoryLock) {
            if(songsRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                songsRepository = new SongsRepositoryProcessor(executorProvider);
            }
        }
        return songsRepository;
    }

    /**
     * Holder idiom: the nested class loads only when getUniqueInstance is first called, which is
     * what defers construction of the factory.
     */
    private static class RepositoryFactoryHolder {

        private static RepositoryFactory uniqueInstance = new RepositoryFactory();

        static RepositoryFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }
}
