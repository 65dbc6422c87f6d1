/*
 * Plays one audio URI at a time through a lazily built ExoPlayer, and offers it to bound clients
 * through a local binder and to the event bus through @Subscribe handlers. playAudioInternal loads
 * and prepares an item with playWhenReady set. PlayerEventListener then marks the player prepared
 * on STATE_READY and sends the play notifications; on STATE_ENDED it either loops back to the loop
 * start or moves on to the next playlist item. Until the player reaches ready, the prepared flag
 * makes start and seekTo do nothing and makes the position getters return 0. The seeking and
 * shouldPlayAfterSeeking pair keeps a series of seeks reporting the playing state from before the
 * first seek; STATE_READY, stopAudio, playAudioInternal and player errors reset it.
 */
package com.elrinix.musicstand.audioplayer.exoplayer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.elrinix.musicstand.audioplayer.AudioPlayerInterface
import com.elrinix.musicstand.audioplayer.BaseAudioPlayerService
import com.elrinix.musicstand.audioplayer.ILocalBinder
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIHiddenEvent
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIShowingEvent
import com.elrinix.musicstand.audioplayer.events.DownloadAudioPlayListItemConfirmationEvent
import com.elrinix.musicstand.audioplayer.events.PlayAudioPlayListItemConfirmationEvent
import com.elrinix.musicstand.audioplayer.events.SkipAudioPlayListItemConfirmationEvent
import com.elrinix.musicstand.events.TogglePlayPauseAudioEvent
import com.elrinix.musicstand.sidemenu.events.LogoutCleanupEvent
import com.elrinix.pco.utils.MediaUtils

import com.squareup.otto.Subscribe

class ExoPlayerAudioPlayerService : BaseAudioPlayerService() {

    /**
     * Set true only on STATE_READY in the listener, and reset by stopAudio, playAudioInternal and
     * onPlayerError.
     */
    private var mediaPlayerPrepared = false
    /**
     * Cleared when the player reaches ready, when the play task is cancelled or fails, or when a
     * player error occurs.
     */
    private var mediaPlayerPreparing = false

    override fun isMediaPlayerPrepared(): Boolean {
        return mediaPlayerPrepared
    }

    @Synchronized
    private fun setMediaPlayerPrepared(prepared: Boolean) {
        mediaPlayerPrepared = prepared
    }

    @Synchronized
    override fun isMediaPlayerPreparing(): Boolean {
        return mediaPlayerPreparing
    }

    @Synchronized
    private fun setMediaPlayerPreparing(preparing: Boolean) {
        mediaPlayerPreparing = preparing
    }

    /**
     * Handed to each binding client so it can call this service directly through
     * AudioPlayerInterface.
     */
    private val mBinder: IBinder = object : Binder(), ILocalBinder {
        override fun getService(): AudioPlayerInterface = this@ExoPlayerAudioPlayerService
    }

    private val playerListener = PlayerEventListener()

    private val exoPlayerAudioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * Built on first access to currentPlayer. Passing true to setAudioAttributes makes ExoPlayer
     * manage audio focus itself. The 15000 ms increments set how far the player's own seek back
     * and forward commands jump. The listener is added here so every later state change reaches
     * PlayerEventListener.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).setSeekBackIncrementMs(15000L)
            .setSeekForwardIncrementMs(15000L)
            .build().apply {

            this.setAudioAttributes(exoPlayerAudioAttributes, true)
            this.setHandleAudioBecomingNoisy(false)
            this.playWhenReady = false
            this.addListener(playerListener)
        }
    }

    /**
     * Typed as the general Player interface, so getAudioSessionId and setWakeMode check for
     * ExoPlayer before they use its extra methods.
     */
    private val currentPlayer: Player
        get() = exoPlayer

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }


    override fun isPlaying(): Boolean {
        // Since && binds tighter than ||, this reads as (prepared and playing) or (mid-seek and
        // playing before the seek). Example: the user seeks while playing and the player buffers,
        // so isPlaying is false; seeking and shouldPlayAfterSeeking are both true, so this still
        // returns true and a toggle event pauses instead of starting.
        return isMediaPlayerPrepared() && currentPlayer.isPlaying || (seeking && shouldPlayAfterSeeking)
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        currentPlayer.release()
        clearPlayListStatus(true)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        super.onSharedPreferenceChanged(preferences, key)
        // Only the volume key is applied to the live player here.
        if (key == MediaUtils.getMediaPlayerVolumeKey()) {
            currentPlayer.volume = getMediaPlayerVolumeSetting(this)
        }
    }

    override fun start() {
        // Calls before STATE_READY are ignored; a newly loaded item starts through the
        // playWhenReady set in playAudioInternal instead.
        if (isMediaPlayerPrepared()) {
            currentPlayer.volume = getMediaPlayerVolumeSetting(this)
            if (!currentPlayer.isPlaying) {
                currentPlayer.play()
                // When looping, playback jumps to the loop start, and the progress checker is
                // restarted because pause stopped it.
                if(isLoopingEnabled()) {
                    seekTo(getStartLoop())
                    startAudioProgressChecker()
                }
                audioStartingToPlay()
                setWakeMode(currentPlayer, isStreaming)
                notifyAudioPlay()
            }
        }
    }

    override fun pause() {
        // Stopped even if the player is already paused, and the pause notification is also sent in
        // both cases.
        stopAudioProgressChecker()
        if(currentPlayer.isPlaying) {
            currentPlayer.pause()
            audioPaused()
        }
        notifyAudioPause()
    }

    override fun seekTo(position: Int) {
        // Listeners hear the target even when the player is unprepared; in that case the seek
        // itself is dropped.
        notifySeekTo(position)
        if (isMediaPlayerPrepared()) {
            // Remember the playing state only for the first seek of a series
            if(!seeking) {
                seeking = true
                shouldPlayAfterSeeking = currentPlayer.isPlaying
                // Playback resumes after the seek only if it was playing before. Example: paused
                // at 10 s, the user seeks to 20 s and then 30 s. The first seek captures false,
                // and seeking stays true until STATE_READY clears it.
                currentPlayer.playWhenReady = shouldPlayAfterSeeking
            }
            // The position is in milliseconds, widened to Long for the player.
            currentPlayer.seekTo(position.toLong())
        }
    }

    override fun getCurrentPosition(): Int {
        // The player's Long millisecond position is narrowed to Int.
        return if (isMediaPlayerPrepared()) currentPlayer.currentPosition.toInt() else 0
    }

    override fun getDuration(): Int {
        return if (isMediaPlayerPrepared()) currentPlayer.duration.toInt() else 0
    }


    override fun getAudioSessionId(): Int {
        val p = currentPlayer
        return if (p is ExoPlayer) {
            p.audioSessionId
        } else 0
    }

    override fun getBufferPercentage(): Int {
        return 100
    }

    override fun isLoopingEnabled(): Boolean {
        return loopingEnabled
    }

    override fun setLoopingEnabled(loop: Boolean) {
        // The progress checker runs only while looping is on, so turning looping on or off here
        // starts or stops it at once.
        loopingEnabled = loop
        if (isLoopingEnabled()) {
            startAudioProgressChecker()
        } else {
            stopAudioProgressChecker()
        }
    }

    override fun onPreparing(preparing: Boolean) {
        setMediaPlayerPreparing(preparing)
    }

    override fun onPlayAudioPlayListItemTaskCancelled() {
        setMediaPlayerPreparing(false)
    }

    override fun onPlayAudioPlayListItemTaskFailed() {
        setMediaPlayerPreparing(false)
    }

    override fun duckAudio() {
    }

    override fun unDuckAudio() {
    }

    override fun onReleaseAudioFocus() {
    }

    @Subscribe
    fun onAudioPlayerUIHidden(e: AudioPlayerUIHiddenEvent) {
    }

    @Subscribe
    fun onAudioPlayerUIShowing(e: AudioPlayerUIShowingEvent) {
    }

    // The bus finds handlers on this class only, not on BaseAudioPlayerService.
    @Subscribe
    fun onPlayAudioPlayListItemConfirmation(e: PlayAudioPlayListItemConfirmationEvent) {
        playAudioFromUserConfirmation(e.audioPlayListItem)
    }

    @Subscribe
    fun onSkipAudioPlayListItem(e: SkipAudioPlayListItemConfirmationEvent) {
        skipAudioFromUserConfirmation(e.audioPlayListItem)
    }

    @Subscribe
    fun onDownloadAudioPlayListItemConfirmation(e: DownloadAudioPlayListItemConfirmationEvent) {
        downloadAudioFromUserConfirmation(e.audioPlayListItem)
    }

    @Subscribe
    fun onTogglePlayPauseAudio(e: TogglePlayPauseAudioEvent) {
        // Goes by isPlaying, so during a seek that will resume playback this pauses.
        if (isPlaying()) pause() else start()
    }

    @Subscribe
    fun onLogoutCleanup(e: LogoutCleanupEvent) {
        logout()
    }

    private fun setWakeMode(p: Player, streaming: Boolean) {
        if(p is ExoPlayer) {
            // The network wake mode keeps Wi-Fi awake as well as the CPU, for streams; the local
            // mode holds only the CPU.
            val wakeMode = if (streaming) C.WAKE_MODE_NETWORK else C.WAKE_MODE_LOCAL
            p.setWakeMode(wakeMode)
        }
    }

    private fun getMediaPlayerVolumeSetting(context: Context): Float {
        return MediaUtils.getMediaPlayerVolumeSetting(context)
    }

    override fun stopAudio(notifyStopFlag: Boolean, stopOption: Boolean, clearPlayListFlag: Boolean) {
        // The base class runs first. The player is then stopped and its item cleared so a later
        // start cannot resume the old item, and prepared is false until a new item reaches ready.
        super.stopAudio(notifyStopFlag, stopOption, clearPlayListFlag)
        setMediaPlayerPrepared(false)
        seeking = false
        currentPlayer.stop()
        currentPlayer.clearMediaItems()
        notifyAudioStop(notifyStopFlag)
        clearPlayListStatus(clearPlayListFlag)
    }

    /**
     * Kept so start can reapply the matching wake mode after a pause.
     */
    private var isStreaming = false
    /**
     * True from the first seekTo of a series until the next STATE_READY; while it is true, the
     * player stopping for the seek does not count as a user pause.
     */
    private var seeking = false
    private var shouldPlayAfterSeeking = false

    override fun playAudioInternal(uri: Uri, streaming: Boolean) {
        try {
            isStreaming = streaming
            // Cleared before loading, so calls made while the new item prepares do not act on it.
            setMediaPlayerPrepared(false)
            val mediaItem: MediaItem = MediaItem.fromUri(uri)
            currentPlayer.setMediaItem(mediaItem)
            seeking = false
            // With playWhenReady true, playback starts on its own once prepared, so STATE_READY
            // sees isPlaying and sends the play notifications.
            currentPlayer.playWhenReady = true
            setWakeMode(currentPlayer, streaming)
            currentPlayer.prepare()
        } catch (e: Exception) {
            // Errors are only logged, and the flags keep the values set above.
            Log.e(TAG, "Error playing media: $e")
        }
    }

    private inner class PlayerEventListener : Player.Listener {

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // A stop caused by seeking is not reported as a pause because seeking is still true.
            if(!isPlaying) {
                stopAudioProgressChecker()
                if(!seeking) {
                    audioPaused()
                    notifyAudioPause()
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    // Reaching ready ends any seek series and marks the item usable.
                    seeking = false
                    setMediaPlayerPrepared(true)
                    setMediaPlayerPreparing(false)
                    // Separates a playing item from a paused seek or a paused prepare; the paused
                    // cases report only a pause.
                    if (currentPlayer.isPlaying) {
                        setPlayListPlayingState()
                        currentPlayer.volume = getMediaPlayerVolumeSetting(this@ExoPlayerAudioPlayerService)
                        if (isLoopingEnabled()) {
                            startAudioProgressChecker()
                        }
                        setupLoopPoints()
                        notifyAudioPrepared()
                        audioStartingToPlay()
                        notifyBufferingUpdate(100)
                        notifyAudioPlay()
                    } else {
                        notifyAudioPause()
                    }
                }
                Player.STATE_ENDED -> {
                    if (isLoopingEnabled()) {
                        // Calls this class's seekTo, which sends the seek notification and
                        // captures the play state while prepared; play then restarts the loop.
                        seekTo(getStartLoop())
                        currentPlayer.play()
                    } else {
                        notifyAudioComplete()
                        if (!playNextAudioFile()) {
                            clearPlayListStatus(false)
                        }
                    }
                }
            }

        }

        override fun onPlayerError(e: PlaybackException) {

            // After the toast, the playlist status is cleared, the flags are reset and the player
            // is stopped, so start and seekTo do nothing until a new item is prepared.
            Toast.makeText(applicationContext, "Unable to play ${getCurrentAudioFileName()}", Toast.LENGTH_SHORT).show()
            clearPlayListStatus(true)
            setMediaPlayerPrepared(false)
            setMediaPlayerPreparing(false)
            seeking = false
            currentPlayer.stop()
            propogateErrorStateToAudioPlayerUI()
        }


    }


    companion object {
        /**
         * Tag used for this service's log messages.
         */
        private val TAG = ExoPlayerAudioPlayerService::class.simpleName
    }
}
