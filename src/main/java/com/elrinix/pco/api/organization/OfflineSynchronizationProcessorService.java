/*
 * Pushes locally saved attachment annotations as queued background work for offline
 * synchronization. Callers enqueue an intent through enqueueWork. onHandleWork checks the intent's
 * action and, for the offline synchronization action, hands the work to the attachment repository
 * obtained once in the constructor.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.repositories.AttachmentRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.utils.JobIdManager;

public class OfflineSynchronizationProcessorService extends JobIntentService {

    private AttachmentRepository attachmentRepository;

    public OfflineSynchronizationProcessorService() {
        attachmentRepository = RepositoryFactory.getInstance().getAttachmentRepository();
    }

    /**
     * Every request uses the same job id from JobIdManager, so JobIntentService handles queued
     * requests one at a time.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, OfflineSynchronizationProcessorService.class,
                JobIdManager.getJobId(2, 1),
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The literal is the receiver of equals, so a null or unknown action is ignored without
        // error.
        if ("ACTION_START_OFFLINE_SYNCHRONIZATION".equals(intent.getAction())) {
            startOfflineSynchronization(intent);
        }
    }

    private void startOfflineSynchronization(Intent intent) {
        startAttachmentAnnotationsOfflineSynchronization();
    }

    private void startAttachmentAnnotationsOfflineSynchronization() {
        attachmentRepository.processAttachmentAnnotationsToSave(null,
                -1, this);

    }
}
