/*
 * Marks an audio play list item as skipped or not, both locally and through the attachment API.
 * doWork loads the item by id, then sets the local skip flag and calls setAttachmentSkipped with
 * the item's attachment. Input comes from createInputData, and skip defaults to false when absent.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.elrinix.pco.api.ApiFactory

class SetPlayListItemSkipWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        val skip = inputData.getBoolean("audio_play_list_item_skip", false)
        if (audioPlayListItemId != -1) {
            // The item is loaded first because both the local update and the API call need its
            // attachment; when the helper returns null, neither update runs.
            val audioPlayListItem = audioPlayListItemsDataHelper.getAudioPlayListItem(audioPlayListItemId, applicationContext)
            if (audioPlayListItem != null) {
                audioPlayListItemsDataHelper.setSkip(audioPlayListItem.attachment.id, skip, applicationContext)
                attachmentApi.setAttachmentSkipped(applicationContext, audioPlayListItem.attachment, skip)
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = SetPlayListItemSkipWorker::class.simpleName
        private val audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper()
        private val attachmentApi = ApiFactory.getInstance().createAttachmentApi()

        @JvmStatic
        fun createInputData(audioPlayListItemId: Int, skip: Boolean): Data {
            return Data.Builder()
                    .putInt("audio_play_list_item_id", audioPlayListItemId)
                    .putBoolean("audio_play_list_item_skip", skip)
                    .build()
        }
    }
}
