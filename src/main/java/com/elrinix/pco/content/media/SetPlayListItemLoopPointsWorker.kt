/*
 * Writes both loop points of an audio play list item in one job. createInputData stores the id,
 * start and end under three keys, and doWork reads each back with a -1 default before calling
 * setLoopPoints on the media data helper.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker

class SetPlayListItemLoopPointsWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        val audioPlayListItemStart = inputData.getInt("audio_play_list_item_loop_start", -1)
        val audioPlayListItemEnd = inputData.getInt("audio_play_list_item_loop_end", -1)
        // The item id is the only guard, so absent start or end values are forwarded as -1; id 3
        // with only a start of 500 becomes setLoopPoints(3, 500, -1, ...).
        if (audioPlayListItemId != -1) {
            audioPlayListItemsDataHelper.setLoopPoints(audioPlayListItemId, audioPlayListItemStart,
                    audioPlayListItemEnd, applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val TAG = SetPlayListItemLoopPointsWorker::class.simpleName
        private val audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper()

        @JvmStatic
        fun createInputData(audioPlayListItemId: Int, audioPlayListItemStart: Int, audioPlayListItemEnd: Int): Data {
            return Data.Builder()
                    .putInt("audio_play_list_item_id", audioPlayListItemId)
                    .putInt("audio_play_list_item_loop_start", audioPlayListItemStart)
                    .putInt("audio_play_list_item_loop_end", audioPlayListItemEnd)
                    .build()
        }
    }
}
