/*
 * Bound Android service that plays playlist audio through a single android.media.MediaPlayer, on
 * top of BaseAudioPlayerService, which supplies audio focus, playlist and notify helpers.
 * playAudioInternal builds a fresh player, registers this service as its buffering, error,
 * prepared, completion, seek and video-size listener, and calls prepareAsync; onPrepared then
 * applies volume and looping, starts playback if focus is held and reports state, while
 * onCompletion advances the playlist and onError tears everything down. A one-second Handler poll
 * counts ticks without buffering progress and resets the player after more than fifteen.
 * Buffering, completion and prepared callbacks from a player other than the current mediaPlayer
 * field release that player instead of acting on it.
 */
package com.elrinix.musicstand.audioplayer.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.elrinix.musicstand.audioplayer.AudioPlayerInterface;
import com.elrinix.musicstand.audioplayer.BaseAudioPlayerService;
import com.elrinix.musicstand.audioplayer.ILocalBinder;
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIHiddenEvent;
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.musicstand.audioplayer.events.DownloadAudioPlayListItemConfirmationEvent;
import com.elrinix.musicstand.audioplayer.events.PlayAudioPlayListItemConfirmationEvent;
import com.elrinix.musicstand.audioplayer.events.SkipAudioPlayListItemConfirmationEvent;
import com.elrinix.musicstand.events.TogglePlayPauseAudioEvent;
import com.elrinix.musicstand.sidemenu.events.LogoutCleanupEvent;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.MediaUtils;

import com.squareup.otto.Subscribe;

import java.io.IOException;

public class MediaPlayerAudioPlayerService extends BaseAudioPlayerService implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private String TAG = MediaPlayerAudioPlayerService.class.getSimpleName();

    /**
     * Current player, or null when nothing is loaded or after an error, a watchdog reset,
     * stopAudio or onDestroy; callbacks compare their player against this reference to recognise
     * players that were replaced.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The same binder is returned from every onBind, so clients reach this instance through
     * ILocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Set on each playAudioInternal call; it decides whether buffer percentage is tracked, whether
     * notifyAudioPlay waits in onPrepared, and whether the Wi-Fi lock is taken.
     */
    private boolean isStreaming;

    /**
     * Created once in onCreate, acquired only while streaming, and freed whenever audio focus is
     * released.
     */
    private WifiManager.WifiLock mWifiLock;

    /**
     * Prepared turns true only in onPrepared; preparing is also driven by the base class through
     * onPreparing and its task-failed and task-cancelled hooks.
     */
    private boolean mediaPlayerPrepared = false;
    private boolean mediaPlayerPreparing = false;

    /**
     * Last percent reported by onBufferingUpdate for the current player; reset to 0 for each new
     * player and on stop.
     */
    private int bufferedPercent = 0;

    /**
     * Gate for the watchdog loop; clearing it makes the next scheduled tick return without posting
     * another, which is the only way the loop ends.
     */
    private boolean checkBuffering = false;

    /**
     * Entry point the posted Runnable uses to run the next watchdog tick on the given service.
     */
    static void runBufferingCheck(MediaPlayerAudioPlayerService mediaPlayerAudioPlayerService) {
        mediaPlayerAudioPlayerService.checkBufferingProgress();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the service, so every
     * watchdog tick runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Ticks since the last buffering callback; reset by onBufferingUpdate and by
     * startBufferingCheckThread.
     */
    private int bufferingInactivityCount = 0;

    private class LocalBinder extends Binder implements ILocalBinder {

        @Override
        public AudioPlayerInterface getService() {
            return MediaPlayerAudioPlayerService.this;
        }
    }

    /**
     * One watchdog tick, about one second apart. Trace with no buffering callbacks:
     * startBufferingCheckThread calls this with the count at 0, which becomes 1 and reposts; the
     * tick at about 15 s moves 15 to 16, so the tick at about 16 s sees 16 > 15 and resets the
     * player.
     */
    private void checkBufferingProgress() {
        if (checkBuffering) {
            // if it's been gt 15 secs without any buffer progress then its likely the player has died and we need to reset the player
            if (bufferingInactivityCount > 15) {
                // Cleared first so this tick posts nothing further.
                checkBuffering = false;
                Log.e(TAG, "Media player appears to be dead! Resetting audio player UI.");
                Toast.makeText(getApplicationContext(), "Unable to play " + getCurrentAudioFileName(), Toast.LENGTH_SHORT).show();


                // Flags are cleared first so isMediaPlayerPrepared reports false for the released
                // player.
                setMediaPlayerPrepared(false);
                setMediaPlayerPreparing(false);
                // Release can throw on a player in a bad state; the failure is logged and the
                // field is nulled regardless.
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.release();
                    } catch(Exception e) {
                        Log.d(TAG, "Error while releasing audio player: " + e.getMessage());
                    }
                }
                mediaPlayer = null;
                propogateErrorStateToAudioPlayerUI();
                clearPlayListStatus(true);
                releaseAudioFocus();
            } else {
                // Counted before posting, so the value is the number of ticks since the last
                // reset.
                bufferingInactivityCount++;
                Runnable bufferingCheck = new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayerAudioPlayerService.runBufferingCheck(
                                MediaPlayerAudioPlayerService.this);
                    }
                };
                handler.postDelayed(bufferingCheck, 1000L);
            }
        }
    }

    @Override
    protected void duckAudio() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    float volume = getMediaPlayerVolumeSetting(this) * 0.1f;
                    mediaPlayer.setVolume(volume, volume);
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released...skipping volume change.");
            }
        }
    }

    @Override
    protected void unDuckAudio() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    float volume = getMediaPlayerVolumeSetting(this);
                    mediaPlayer.setVolume(volume, volume);
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released...skipping volume change.");
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // WIFI_MODE_FULL is the fallback when AndroidRuntimeUtils.hasHoneycombMR1 is false;
        // otherwise the high-performance lock type is used.
        int lockType = WifiManager.WIFI_MODE_FULL;
        if (AndroidRuntimeUtils.hasHoneycombMR1()) {
            lockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        }
        // Every acquire in this class is guarded by isHeld, so the default reference-counted lock
        // is held at most once and a single release frees it.
        mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(lockType, "services_audioplayer_wifi_lock");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both periodic checks are stopped before the player is released; stopping the watchdog
        // only clears its flag.
        stopAudioProgressChecker();
        stopBufferingCheckThread();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.w(TAG, "Error while releasing audio player: " + e.getMessage());
            }
            mediaPlayer = null;
            // Focus is released only when a player existed, while the playlist status is cleared
            // in every case.
            releaseAudioFocus();
        }
        clearPlayListStatus(true);
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAudioProgressChecker();
        // Only an error from the current player resets the service state; an error from a replaced
        // player just releases it below.
        if (mp == mediaPlayer) {
            Log.e(TAG, "Error occurred during media playback: " + what + ", " + extra);
            Toast.makeText(getApplicationContext(), "Unable to play " + getCurrentAudioFileName(), Toast.LENGTH_SHORT).show();
            // Nulling the field makes isMediaPlayerPrepared false at once; the release below still
            // uses the mp argument.
            mediaPlayer = null;
            stopBufferingCheckThread();
            clearPlayListStatus(true);
            setMediaPlayerPrepared(false);
            setMediaPlayerPreparing(false);
            propogateErrorStateToAudioPlayerUI();
            releaseAudioFocus();
        }
        try {
            mp.release();
        } catch (Exception e) {
            Log.d(TAG, "Error while releasing audio player: " + e.getMessage());
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer, int)
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Any callback from the current player counts as activity, resetting the watchdog counter
        // to 0.
        if (mp == mediaPlayer) {
            bufferingInactivityCount = 0;
            bufferedPercent = percent;
            notifyBufferingUpdate(percent);
        } else {
            try {
                mp.release();
            } catch (Exception e) {
                Log.d(TAG, "Error while releasing audio player: " + e.getMessage());
            }
        }
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            notifyAudioComplete();

            // When playNextAudioFile returns false, the playlist status is cleared with false and
            // focus is released.
            if (!playNextAudioFile()) {
                clearPlayListStatus(false);
                releaseAudioFocus();
            }
        } else {
            try {
                mp.release();
            } catch (Exception e) {
                Log.d(TAG, "Error while releasing audio player: " + e.getMessage());
            }
        }
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }


    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            // Preparation has finished, so the watchdog loop stops at its next tick.
            stopBufferingCheckThread();
            setPlayListPlayingState();
            setMediaPlayerPrepared(true);
            setMediaPlayerPreparing(false);
            // When audioFocus is zero the player is prepared but not started, and the block at the
            // end reports it as paused.
            if (audioFocus != 0) {
                float mediaPlayerVolume = getMediaPlayerVolumeSetting(this);
                mp.setVolume(mediaPlayerVolume, mediaPlayerVolume);
                mp.start();
            }
            // Looping is applied on every prepare because each track gets a new MediaPlayer
            // instance.
            mp.setLooping(isLoopingEnabled());

            if (isLoopingEnabled()) {
                startAudioProgressChecker();
            }

            // Loop points are set up before resetPositionIfLooping seeks to the loop start.
            setupLoopPoints();
            notifyAudioPrepared();
            resetPositionIfLooping();

            audioStartingToPlay();

            // Streams get no notifyAudioPlay here, while local files report both full buffering
            // and play; e.g. with isStreaming false, listeners see buffering at 100 and then play.
            if (!isStreaming) {
                // local files are reported as fully buffered
                notifyBufferingUpdate(100);
                notifyAudioPlay();
            }

            // Undoes the progress checker started above and reports a pause, since playback never
            // began.
            if (audioFocus == 0) {
                stopAudioProgressChecker();
                audioPaused();
                notifyAudioPause();
            }
        } else {
            try {
                mp.release();
            } catch (Exception e) {
                Log.d(TAG, "Error while releasing audio player: " + e.getMessage());
            }
        }
    }

    /**
     * Seeks to getStartLoop only when looping; seekTo also notifies listeners of the new position.
     */
    private void resetPositionIfLooping() {
        if (isLoopingEnabled()) {
            seekTo(getStartLoop());
        }
    }


    @Subscribe
    public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent event) {
    }

    @Subscribe
    public void onAudioPlayerUIHidden(AudioPlayerUIHiddenEvent event) {
    }

    @Override
    public void pause() {
        stopAudioProgressChecker();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    audioPaused();
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released...skipping pause.");
            }
        }
        notifyAudioPause();
    }

    @TargetApi(9)
    @Override
    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }

    @Override
    protected void onPreparing(boolean preparing) {
        setMediaPlayerPreparing(preparing);
    }

    @Override
    protected void onPlayAudioPlayListItemTaskFailed() {
        setMediaPlayerPreparing(false);
    }

    @Override
    protected void onPlayAudioPlayListItemTaskCancelled() {
        setMediaPlayerPreparing(false);
    }

    @Override
    public void start() {
        if (isMediaPlayerPrepared()) {
            try {
                playOnAudioFocusGain = true;

                float mediaPlayerVolume = getMediaPlayerVolumeSetting(this);
                mediaPlayer.setVolume(mediaPlayerVolume, mediaPlayerVolume);

                if (!mediaPlayer.isPlaying()) {
                    if (requestAudioFocus()) {
                        mediaPlayer.start();
                        resetPositionIfLooping();
                        audioStartingToPlay();
                        if (isStreaming) {
                            // The Wi-Fi lock is taken again only for a stream not yet fully
                            // buffered; at 100 percent no lock is acquired.
                            if (!mWifiLock.isHeld() && getBufferPercentage() < 100) {
                                mWifiLock.acquire();
                            }
                        }
                        if (isLoopingEnabled()) {
                            startAudioProgressChecker();
                        }
                        notifyAudioPlay();
                    } else {
                        // Focus was refused, so the player stays paused and no state is changed.
                        displayUnableToPlayAudioToast();
                    }
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released...skipping start.");
                displayUnableToPlayAudioToast();
            }
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        if (isStreaming) {
            return bufferedPercent;
        }
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        if (isMediaPlayerPrepared()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (isMediaPlayerPrepared()) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isLoopingEnabled() {
        return loopingEnabled;
    }


    @Override
    synchronized public void setLoopingEnabled(boolean echo) {
        loopingEnabled = echo;
        if (mediaPlayer != null) {
            if (isMediaPlayerPrepared()) {
                mediaPlayer.setLooping(isLoopingEnabled());
            }
            if (echo) {
                startAudioProgressChecker();
            } else {
                stopAudioProgressChecker();
            }
        }
    }

    @Override
    public void seekTo(int position) {
        notifySeekTo(position);
        if (isMediaPlayerPrepared()) {
            try {
                mediaPlayer.seekTo(position);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released...skipping seek.");
            }
        }
    }

    @Override
    public boolean isPlaying() {
        if (isMediaPlayerPrepared()) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released!");
            }
        }
        return false;
    }

    @Override
    public synchronized boolean isMediaPlayerPrepared() {
        return mediaPlayer != null && mediaPlayerPrepared;
    }

    @Override
    public synchronized boolean isMediaPlayerPreparing() {
        return mediaPlayerPreparing;
    }

    @Override
    protected void onReleaseAudioFocus() {
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private float getMediaPlayerVolumeSetting(Context context) {
        return MediaUtils.getMediaPlayerVolumeSetting(context);
    }


    @Override
    protected void playAudioInternal(Uri uri, boolean streaming) {
        try {
            if (requestAudioFocus()) {
                // Streaming mode and buffer percentage are set before the player exists, so
                // getBufferPercentage describes the new track from the start.
                this.isStreaming = streaming;
                setMediaPlayerPrepared(false);
                bufferedPercent = 0;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(this, uri);
                // prepareAsync returns at once; onPrepared or onError follows on a later callback.
                mediaPlayer.prepareAsync();

                // A partial wake lock keeps the CPU running during playback with the screen off;
                // the platform requires the WAKE_LOCK permission for it.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

                // The watchdog starts after prepareAsync, so a preparation that neither completes
                // nor errors is reset after about 16 seconds.
                startBufferingCheckThread();

                if (streaming) {
                    if (!mWifiLock.isHeld()) {
                        mWifiLock.acquire();
                    }
                }
            } else {
                displayUnableToPlayAudioToast();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error: ", e);
            onPlayAudioInternalFailed();
        } catch (SecurityException e) {
            Log.e(TAG, "Error: ", e);
            onPlayAudioInternalFailed();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error: ", e);
            onPlayAudioInternalFailed();
        } catch (IOException e) {
            Log.e(TAG, "Error: ", e);
            onPlayAudioInternalFailed();
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
            onPlayAudioInternalFailed();
        }
    }

    private void onPlayAudioInternalFailed() {
        // Same teardown as a watchdog reset, except that the prepared flag is left as it is; with
        // mediaPlayer null, isMediaPlayerPrepared reports false anyway.
        stopBufferingCheckThread();
        setMediaPlayerPreparing(false);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.d(TAG, "Error while releasing audio player: " + e.getMessage());
            }
            mediaPlayer = null;
        }
        propogateErrorStateToAudioPlayerUI();
        clearPlayListStatus(true);
        releaseAudioFocus();
    }

    private void startBufferingCheckThread() {
        // Runs the first tick synchronously; each later tick is posted on the handler a second
        // apart.
        bufferingInactivityCount = 0;
        checkBuffering = true;
        checkBufferingProgress();
    }

    private void stopBufferingCheckThread() {
        // Only clears the flag; a tick that is already posted still runs once and then exits.
        checkBuffering = false;
    }

    @Override
    protected void stopAudio(boolean notifyUser, boolean releaseAudioFocus, boolean clearPlayList) {
        super.stopAudio(notifyUser, releaseAudioFocus, clearPlayList);
        if (isMediaPlayerPrepared()) {
            setMediaPlayerPrepared(false);
            bufferedPercent = 0;
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                Log.w(TAG, "Media player is not initialized or has already been released...skipping stop.");
            }
        }
        stopAudioProgressChecker();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.w(TAG, "Error while releasing audio player: " + e);
            }
            mediaPlayer = null;
        }
        // Focus is kept when the caller asks to, so a following track can reuse it.
        if (releaseAudioFocus) {
            releaseAudioFocus();
        }
        notifyAudioStop(notifyUser);
        clearPlayListStatus(clearPlayList);
    }

    /**
     * Synchronized like the getters, so flag reads and writes from different threads see
     * consistent values.
     */
    private synchronized void setMediaPlayerPrepared(boolean mediaPlayerPrepared) {
        this.mediaPlayerPrepared = mediaPlayerPrepared;
    }

    private synchronized void setMediaPlayerPreparing(boolean mediaPlayerPreparing) {
        this.mediaPlayerPreparing = mediaPlayerPreparing;
    }

    @Subscribe
    public void onPlayAudioPlayListItemConfirmation(PlayAudioPlayListItemConfirmationEvent event) {
        playAudioFromUserConfirmation(event.audioPlayListItem);
    }

    @Subscribe
    public void onSkipAudioPlayListItem(SkipAudioPlayListItemConfirmationEvent event) {
        skipAudioFromUserConfirmation(event.audioPlayListItem);
    }

    @Subscribe
    public void onDownloadAudioPlayListItemConfirmationEvent(DownloadAudioPlayListItemConfirmationEvent event) {
        downloadAudioFromUserConfirmation(event.audioPlayListItem);
    }

    @Subscribe
    public void onLogoutCleanup(LogoutCleanupEvent event) {
        logout();
    }

    @Subscribe
    public void onTogglePlayPauseAudioEvent(TogglePlayPauseAudioEvent event) {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        super.onSharedPreferenceChanged(pref, key);
        if (key.equals(MediaUtils.getMediaPlayerVolumeKey())) {
            if (mediaPlayer != null) {
                float mediaPlayerVolume = getMediaPlayerVolumeSetting(this);
                mediaPlayer.setVolume(mediaPlayerVolume, mediaPlayerVolume);
            }
        }
    }
}
