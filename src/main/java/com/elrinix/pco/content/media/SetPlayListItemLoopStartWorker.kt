/*
 * Sets only the loop start of an audio play list item. createInputData stores the id and start
 * value, and doWork reads them back with -1 defaults and passes them to setLoopStart on the shared
 * media data helper.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker

class SetPlayListItemLoopStartWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        val audioPlayListItemStart = inputData.getInt("audio_play_list_item_loop_start", -1)
        // Input with no id key does nothing, but a missing start is still sent as -1.
        if (audioPlayListItemId != -1) {
            audioPlayListItemsDataHelper.setLoopStart(audioPlayListItemId, audioPlayListItemStart, applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val TAG = SetPlayListItemLoopStartWorker::class.simpleName
        /**
         * Created once and shared by every run of this worker.
         */
        private val audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper()

        @JvmStatic
        fun createInputData(audioPlayListItemId: Int, audioPlayListItemStart: Int): Data {
            return Data.Builder()
                    .putInt("audio_play_list_item_id", audioPlayListItemId)
                    .putInt("audio_play_list_item_loop_start", audioPlayListItemStart)
                    .build()
        }
    }
}
