/*
 * Sets the loop end of one audio play list item off the main thread. createInputData packs the
 * item id and the end value under two keys, and doWork reads them back with -1 defaults and passes
 * them to setLoopEnd on the media data helper.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker

class SetPlayListItemLoopEndWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        val audioPlayListItemEnd = inputData.getInt("audio_play_list_item_loop_end", -1)
        // Only the id is checked, so a missing end value still reaches setLoopEnd as -1; input
        // holding only id 7 calls setLoopEnd(7, -1, ...).
        if (audioPlayListItemId != -1) {
            audioPlayListItemsDataHelper.setLoopEnd(audioPlayListItemId, audioPlayListItemEnd, applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val TAG = SetPlayListItemLoopEndWorker::class.simpleName
        private val audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper()

        @JvmStatic
        fun createInputData(audioPlayListItemId: Int, audioPlayListItemEnd: Int): Data {
            return Data.Builder()
                    .putInt("audio_play_list_item_id", audioPlayListItemId)
                    .putInt("audio_play_list_item_loop_end", audioPlayListItemEnd)
                    .build()
        }
    }
}
