/*
 * Turns each play list edit into a one-time WorkManager request whose input data is built by the
 * matching worker's createInputData, then passes it to enqueue. enqueue is the only place that
 * sets the chain name and the policy. Callers supply a Context only so WorkManager can be looked
 * up, and the class keeps no per-instance state between calls.
 */
package com.elrinix.pco.content;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.elrinix.pco.content.media.ClearAudioPlayListItemsWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopEndWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopPointsWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopStartWorker;
import com.elrinix.pco.content.media.SetPlayListItemSkipWorker;

/**
 * Runs local content changes for the audio play list in the background. Each method enqueues one
 * worker on a single unique work chain, so the changes are applied in the order they were made.
 */
public class ContentServiceHelper {

    /**
     * The name of the unique chain that all of these methods share. A request enqueued under any
     * other name would run alongside this chain and lose its ordering with the play list changes.
     */
    private static final String AUDIO_PLAY_LIST_WORK = "com.elrinix.pco.content.AUDIO_PLAY_LIST_WORK";

    /**
     * The clear worker receives the play list id, not an item id.
     */
    public void clearAudioPlayListItems(Context context, int playListId) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ClearAudioPlayListItemsWorker.class)
                .setInputData(ClearAudioPlayListItemsWorker.createInputData(playListId))
                .build();
        enqueue(context, workRequest);
    }

    public void setAudioPlayListItemLoopStart(Context context, int audioPlayListItemId, int loopStart) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemLoopStartWorker.class)
                .setInputData(SetPlayListItemLoopStartWorker.createInputData(audioPlayListItemId, loopStart))
                .build();
        enqueue(context, workRequest);
    }

    public void setAudioPlayListItemLoopEnd(Context context, int audioPlayListItemId, int loopEnd) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemLoopEndWorker.class)
                .setInputData(SetPlayListItemLoopEndWorker.createInputData(audioPlayListItemId, loopEnd))
                .build();
        enqueue(context, workRequest);
    }

    /**
     * One request carries both loop values, so they are applied in a single queued step rather
     * than as two separate changes.
     */
    public void setAudioPlayListItemLoopPoints(Context context, int audioPlayListItemId, int loopStart, int loopEnd) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemLoopPointsWorker.class)
                .setInputData(SetPlayListItemLoopPointsWorker.createInputData(audioPlayListItemId, loopStart, loopEnd))
                .build();
        enqueue(context, workRequest);
    }

    public void setAudioPlayListItemSkip(Context context, int audioPlayListItemId, boolean skip) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemSkipWorker.class)
                .setInputData(SetPlayListItemSkipWorker.createInputData(audioPlayListItemId, skip))
                .build();
        enqueue(context, workRequest);
    }

    /**
     * APPEND_OR_REPLACE starts a new chain when earlier work failed, so one failure does not
     * cancel later changes.
     */
    private void enqueue(Context context, OneTimeWorkRequest workRequest) {
        // WorkManager.getInstance returns the process-wide manager, so requests from every caller
        // land on the same named chain.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(AUDIO_PLAY_LIST_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
    }
}
