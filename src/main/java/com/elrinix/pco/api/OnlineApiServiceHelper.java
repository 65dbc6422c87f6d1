/*
 * Forwards app-level data requests to repositories obtained once from the RepositoryFactory
 * singleton. Every public method returns silently when given a null context. Otherwise it passes
 * the application context, not the caller's, to a single repository method, often reordering
 * arguments to match that repository's signature. The methods return nothing, so results must be
 * picked up from the repositories or whatever they update. startOfflineSynchronization instead
 * schedules a background worker through WorkManager.
 */
package com.elrinix.pco.api;

import android.content.Context;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.StartOfflineSynchronizationWorker;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.repositories.AttachmentRepository;
import com.elrinix.pco.repositories.AudioAttachmentCacheRepository;
import com.elrinix.pco.repositories.MediaRepository;
import com.elrinix.pco.repositories.OrganizationRepository;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.PlansRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;

import java.util.ArrayList;

import androidx.work.WorkManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

public class OnlineApiServiceHelper implements ApiServiceHelper {

    /**
     * The repository fields are set only in the constructor and then reused for every call on this
     * helper.
     */
    private AttachmentRepository attachmentRepository;

    private AudioAttachmentCacheRepository audioAttachmentCacheRepository;

    private PlansRepository plansRepository;

    private OrganizationRepository organizationRepository;

    private SongsRepository songsRepository;

    private MediaRepository mediaRepository;

    private PeopleRepository peopleRepository;

    /**
     * RepositoryFactory must already be able to supply all seven repositories when this helper is
     * constructed.
     */
    public OnlineApiServiceHelper() {
        attachmentRepository = RepositoryFactory.getInstance().getAttachmentRepository();
        audioAttachmentCacheRepository = RepositoryFactory.getInstance().getAudioAttachmentCacheRepository();
        plansRepository = RepositoryFactory.getInstance().getPlansRepository();
        organizationRepository = RepositoryFactory.getInstance().getOrganizationRepository();
        songsRepository = RepositoryFactory.getInstance().getSongsRepository();
        mediaRepository = RepositoryFactory.getInstance().getMediaRepository();
        peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
    }

    /**
     * Whatever the repositories do with the context, they get the application-wide one rather than
     * an Activity or Service that may be destroyed.
     */
    private Context getProcessingContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * Only null is rejected; the context is not otherwise checked.
     */
    private boolean isContextValid(Context context) {
        return context != null;
    }

    @Override
    public void cacheAudioAttachment(Context context, Attachment attachment) {
        if(!isContextValid(context)) return;
        audioAttachmentCacheRepository.cacheAudioFile(attachment, getProcessingContext(context));
    }

    @Override
    public void clearAudioCache(Context context) {
        if(!isContextValid(context)) return;
        audioAttachmentCacheRepository.clearAudioCache(getProcessingContext(context));
    }

    @Override
    public void clearSavedLogins(Context context) {
        if(!isContextValid(context)) return;
        organizationRepository.clearSavedLogins(getProcessingContext(context));
    }

    @Override
    public void getArrangement(Context context, int songId, int arrangementId, boolean readApiOnly, boolean updateDatabaseToo, boolean fetchMedia) {
        if(!isContextValid(context)) return;
        // fetchMedia moves from last to first in the repository call; the other flags keep their
        // order.
        songsRepository.getArrangement(fetchMedia, songId, arrangementId, readApiOnly, updateDatabaseToo, getProcessingContext(context));
    }

    @Override
    public void getKeys(Context context, int arrangementId, int songId, boolean updateDatabaseToo) {
        if(!isContextValid(context)) return;
        songsRepository.getKeys(arrangementId, songId, updateDatabaseToo, getProcessingContext(context));
    }

    @Override
    public void getLinkedAccounts(Context context, int policyId, boolean updateDatabaseToo) {
        if(!isContextValid(context)) return;
        organizationRepository.getLinkedAccounts(policyId, updateDatabaseToo, getProcessingContext(context));
    }

    @Override
    public void getOrganization(Context context, boolean readAPIOnly, boolean alwaysUpdateDatabaseToo) {
        if(!isContextValid(context)) return;
        // The two booleans swap places in this call. Swapping them back would still compile but
        // would silently change behavior.
        organizationRepository.getOrganization(alwaysUpdateDatabaseToo, readAPIOnly, getProcessingContext(context));
    }

    @Override
    public void getPerson(Context context, int organizationId, int personId, boolean includeCategories, boolean readApiOnly, boolean updateDatabaseToo, boolean alwaysFetchFullInfo) {
        if(!isContextValid(context)) return;
        // alwaysFetchFullInfo moves to the front; organizationId and personId keep their relative
        // order.
        peopleRepository.getPerson(alwaysFetchFullInfo, organizationId, personId, includeCategories, readApiOnly, updateDatabaseToo, getProcessingContext(context));
    }

    @Override
    public void getPlan(Context context, int serviceTypeId, int planId, int fetchOption, boolean alwaysUpdateDatabaseToo) {
        if(!isContextValid(context)) return;
        // alwaysUpdateDatabaseToo moves to the front ahead of the ids and fetchOption.
        plansRepository.getPlan(alwaysUpdateDatabaseToo, serviceTypeId, planId, fetchOption, getProcessingContext(context));
    }

    @Override
    public void getPlanAttachmentInfo(Context context, int planId, int serviceTypeId, int organizationId, boolean mustDownload) {
        if(!isContextValid(context)) return;
        // mustDownload moves to the front in the repository call.
        plansRepository.getPlanAttachmentInfo(mustDownload, planId, serviceTypeId, organizationId, getProcessingContext(context));
    }

    @Override
    public void getPlans(Context context, int fetchOption, boolean alwaysFetchFullInfo) {
        if(!isContextValid(context)) return;
        // alwaysFetchFullInfo moves ahead of fetchOption.
        plansRepository.getPlans(alwaysFetchFullInfo, fetchOption, getProcessingContext(context));
    }

    @Override
    public void getSong(Context context, int songId, int organizationId, boolean readApiOnly, boolean alwaysUpdateDatabaseToo, boolean componentGetsArrangements, boolean componentGetsLinks, boolean fetchMedia) {
        if(!isContextValid(context)) return;
        // fetchMedia goes first and organizationId moves after the two component flags.
        songsRepository.getSong(fetchMedia, songId, readApiOnly, alwaysUpdateDatabaseToo, componentGetsArrangements, componentGetsLinks, organizationId, getProcessingContext(context));
        // Every song request also triggers a separate fetch of the song's scheduled instances,
        // whatever the flags.
        songsRepository.getScheduledInstances(songId, getProcessingContext(context));
    }

    @Override
    public void getSongs(Context context, int organizationId, boolean readApiOnly, boolean updateDatabaseToo) {
        if(!isContextValid(context)) return;
        // organizationId moves from first to last, after the two flags.
        songsRepository.getSongs(readApiOnly, updateDatabaseToo, organizationId, getProcessingContext(context));
    }

    @Override
    public void initializeApp(Context context) {
        if(!isContextValid(context)) return;
        // The people repository is passed along, so initialization through the organization
        // repository can also use it.
        organizationRepository.initializeApp(peopleRepository, getProcessingContext(context));
    }

    @Override
    public void removeAudioAttachmentsFromCache(Context context, ArrayList<CacheEntry> entriesToRemove) {
        if(!isContextValid(context)) return;
        audioAttachmentCacheRepository.removeFromAudioCache(entriesToRemove, getProcessingContext(context));
    }

    @Override
    public void saveAttachmentAnnotations(Context context, String attachmentUpdateURL, int attachmentId) {
        if(!isContextValid(context)) return;
        attachmentRepository.saveAttachmentAnnotations(attachmentUpdateURL, attachmentId, getProcessingContext(context));
    }

    // Enqueues the synchronization as unique work, appending to any pending run
    @Override
    public void startOfflineSynchronization(Context context) {
        if (!isContextValid(context)) return;
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(StartOfflineSynchronizationWorker.class).build();
        // WorkManager receives the caller's context directly rather than getProcessingContext.
        // With APPEND under this unique name, each call adds one more worker run after any
        // existing ones, so three quick calls queue three runs in sequence.
        WorkManager.getInstance(context).enqueueUniqueWork("com.elrinix.pco.api.OFFLINE_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, oneTimeWorkRequest);
    }

    @Override
    public void updateAttachmentPageOrder(Context context, String attachmentId, String attachmentURL) {
        if(!isContextValid(context)) return;
        attachmentRepository.updateAttachmentPageOrder(attachmentId, attachmentURL, getProcessingContext(context));
    }

    @Override
    public void updateAttachmentZoomAndOffsets(Context context, String attachmentId, String attachmentURL, String zoom, String xOffset, String yOffset) {
        if(!isContextValid(context)) return;
        // zoom and offsets pass through unchanged as strings; nothing here parses them.
        attachmentRepository.updateAttachmentZoomAndOffsets(attachmentId, attachmentURL, zoom, xOffset, yOffset, getProcessingContext(context));
    }

    @Override
    public void updateLastLogin(Context context) {
        if(!isContextValid(context)) return;
        peopleRepository.updateLastLogin(getProcessingContext(context));
    }

    @Override
    public void updatePlanItemOrder(Context context, int serviceTypeId, int updateServiceTypeId, ArrayList<Integer> updatedItemIds) {
        if(!isContextValid(context)) return;
        // updateServiceTypeId comes before serviceTypeId in the repository call. Both are ints, so
        // a mix-up would not be caught at compile time.
        plansRepository.updatePlanItemOrder(updateServiceTypeId, serviceTypeId, updatedItemIds, getProcessingContext(context));
    }



}
