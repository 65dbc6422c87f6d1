/*
 * Links a volume seek bar to the player's stream volume through AudioPlayerInterfaceProvider. A
 * progress change is forwarded only while the service is bound, and only if it came from the user
 * or from decreaseVolume or increaseVolume. Those two methods set performingVolumeChange around a
 * one-step increment so that the listener accepts their change.
 */
package com.elrinix.musicstand.audioplayer.ui

import android.widget.SeekBar

class VolumeControlHandler(
        private val volumeSeekBar: SeekBar,
        private val audioPlayerInterfaceProvider: AudioPlayerInterfaceProvider) {
    /**
     * Cleared by the listener after one forwarded change and again by the step methods, so it is
     * only true during their increment.
     */
    var performingVolumeChange: Boolean = false

    private val volumeSeekBarOnChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean) {
            val audioPlayerInterface = audioPlayerInterfaceProvider.audioPlayerInterface
            if (audioPlayerInterfaceProvider.audioPlayerServiceBound
                    && (fromUser || performingVolumeChange)) {
                if (audioPlayerInterface != null) {
                    audioPlayerInterface.setCurrentAudioStreamVolume(progress)
                }
                if (performingVolumeChange) {
                    performingVolumeChange = false
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }
    }

    init {
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekBarOnChangeListener)
    }

    /**
     * At the bar's minimum the step leaves progress unchanged, so no volume is sent.
     */
    fun decreaseVolume() {
        performingVolumeChange = true
        // VolumeSeekBar left
        volumeSeekBar.incrementProgressBy(-1)
        performingVolumeChange = false
    }

    /**
     * At the bar's max the step likewise changes nothing.
     */
    fun increaseVolume() {
        performingVolumeChange = true
        // VolumeSeekBar right
        volumeSeekBar.incrementProgressBy(1)
        performingVolumeChange = false
    }
}
