/*
 * Clears the items of one audio play list in the background. Callers build the input with
 * createInputData, and WorkManager later hands it to doWork, which reads the id back under the
 * same key and asks the media data helper to clear that list.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker

class ClearAudioPlayListItemsWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        // Without the key the id reads as -1, which still reaches the helper because nothing
        // checks it.
        val playListId = inputData.getInt("audio_play_list_id", -1)
        audioPlayListItemsDataHelper.clearAudioPlayListItems(playListId, applicationContext)
        return Result.success()
    }

    companion object {
        private val TAG = ClearAudioPlayListItemsWorker::class.simpleName
        private val audioPlayListItemsDataHelper = MediasDataHelperFactory
                .getInstance().createAudioPlayListItemsDataHelper()

        @JvmStatic
        fun createInputData(playListId: Int): Data {
            return Data.Builder()
                    .putInt("audio_play_list_id", playListId)
                    .build()
        }
    }
}
