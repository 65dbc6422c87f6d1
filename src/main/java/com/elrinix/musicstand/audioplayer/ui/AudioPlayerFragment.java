/*
 * Shows an audio playlist with transport, volume and loop controls as a client of a bound audio
 * player service. onStart binds through AudioPlayerUtils and onStop unbinds. Once connected, the
 * fragment registers itself as the service's playback callback, playlist observer and YouTube
 * player, and the service then drives the UI through the onAudio, onPlayList and onBufferingUpdate
 * callbacks. A Handler polls playback position every half second while audio plays, and
 * setupAudioPlayerUIState rebuilds the controls from service state whenever the fragment
 * reconnects or is shown again. Otto bus events open confirmation dialogs and trigger downloads,
 * and a background task turns the current track's embedded artwork into a cross-faded list
 * background.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.audioplayer.AudioPlayerCallback;
import com.elrinix.musicstand.audioplayer.AudioPlayerInterface;
import com.elrinix.musicstand.audioplayer.AudioPlayerPlayListObserver;
import com.elrinix.musicstand.audioplayer.AudioPlayerUtils;
import com.elrinix.musicstand.audioplayer.ILocalBinder;
import com.elrinix.musicstand.audioplayer.YouTubePlayerInterface;
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmDownloadAllAudioFilesEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.musicstand.blur.StackBlurManager;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.views.EndLoopSeekBar;
import com.elrinix.musicstand.views.StartLoopSeekBar;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class AudioPlayerFragment extends BusAwareFragment implements AdapterView.OnItemClickListener, AudioPlayerCallback, AudioPlayerPlayListObserver, YouTubePlayerInterface, AudioPlayerInterfaceProvider {

    public static final String TAG = "AudioPlayerFragment";

    /**
     * Shared-preferences key, prefixed with the class name, that records whether the YouTube
     * warning dialog has been shown. It is read in onCreate and set to true the first time a
     * playlist with a YouTube item arrives, so the dialog appears only once until the preferences
     * are cleared.
     */
    final private static String YOU_TUBE_DIALOG_HAS_BEEN_DISPLAYED_KEY = AudioPlayerFragment.class.getSimpleName() + ".you_tube_dialog_has_been_displayed";


    private ViewGroup mainContainer;

    private ImageView playListBackground;
    private TextView nowPlaying;
    private ListView songList;
    private TextView noAudioTextView;
    private ImageView skipPreviousImageView;
    private View startPlayListButton;
    private ImageView playPauseImageView;
    private ImageView skipNextImageView;
    private ImageView loopImageView;

    private View volumeControlContainer;

    private TextView currentAudioTime;

    private TextView totalAudioTime;

    private ImageView volumeImageView;

    private StartLoopSeekBar startLoopSeekBar;
    private EndLoopSeekBar endLoopSeekBar;

    private View loopBox;

    private SeekBar audioSeekBar;

    private SeekBar volumeSeekBar;

    /**
     * A skip queued by the YouTube activity result. Code 0 means skip previous, 1 means skip next
     * and -1 means nothing is queued. Both fields are consumed only in onServiceConnected, so the
     * skip runs after the service is bound again.
     */
    private boolean pendingAction = false;
    private int pendingActionCode = -1;

    /**
     * Set from the binder when the connection arrives and never cleared in this class, so it can
     * be non-null while mBound is false. Calls that need a live service check mBound first.
     */
    private AudioPlayerInterface mService;

    /**
     * True from onServiceConnected until onServiceDisconnected or an explicit unbind.
     * unbindFromAudioService clears it itself because Android does not call onServiceDisconnected
     * for an unbind.
     */
    private boolean mBound = false;

    /**
     * Records that onStart asked for a binding, so onStop unbinds only when a bind is outstanding
     * and each bind is paired with one unbind.
     */
    private boolean mBindRequested = false;

    /**
     * Backing list shared with AudioPlayerListAdapter, which receives this same instance in
     * onViewCreated. onPlayListUpdated replaces its contents in place and then notifies the
     * adapter, and click positions index into it.
     */
    private final List<AudioPlayListItem> audioPlayListItems = new ArrayList<>();

    private final Handler handler = new Handler();

    private AudioPlayerListAdapter audioPlayerListAdapter;

    /**
     * Item whose artwork was last handed to PlayListBackgroundTask. It is compared on each
     * playlist refresh so the background is not reloaded for the same track.
     */
    private AudioPlayListItem currentlyPlayingItem;

    /**
     * The item the service reports as current through onPlayListCurrentItemUpdated. A YouTube item
     * here switches the controls into the reduced YouTube mode.
     */
    private AudioPlayListItem currentAudioPlayListItem;

    /**
     * Whether any playlist item is downloadable. onPrepareOptionsMenu removes the download menu
     * entry while this is false.
     */
    private boolean showDownloadMenuItem = false;

    private boolean youTubeDialogHasBeenDisplayed = false;

    /**
     * Created in onCreateView. checkAudioProgress asks it whether the user is dragging the seek
     * bar or adjusting loop points, so polling does not fight the drag.
     */
    MediaTransportHandler mediaTransportHandler;

    VolumeControlHandler volumeControlHandler;

    private MediaRouter mediaRouter;

    private final MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().build();

    /**
     * Keeps the volume bar in step with volume changes on the media route, but only while bound
     * and after the view exists.
     */
    private final MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            if (mBound && mService != null && volumeSeekBar != null) {
                volumeSeekBar.setMax(mService.getCurrentAudioStreamMaxVolume());
                volumeSeekBar.setProgress(mService.getCurrentAudioStreamVolume());
            }
        }
    };

    /**
     * Row click handler. The row's tag is a PlayListItemViewHolder whose position selects the
     * item, and the click goes through the same bounds and skip checks as ListView clicks.
     */
    private final View.OnClickListener itemOnClickListener = view -> {
        AudioPlayerListAdapter.PlayListItemViewHolder holder = (AudioPlayerListAdapter.PlayListItemViewHolder) view.getTag();
        processItemClick(holder.position);
    };

    /**
     * Updates the position and then re-posts itself after 500 ms, so one chain keeps running until
     * stopProgressCheckThread removes it.
     */
    private final Runnable audioProgressChecker = new Runnable() {
        public void run() {
            checkAudioProgress();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Download button handler. The button's tag holds the item's list position as an Integer, and
     * clicks while unbound are ignored.
     */
    private final View.OnClickListener downloadAudioFileOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mBound) {
                int position = (Integer) view.getTag();
                AudioPlayListItem audioPlayListItem = audioPlayListItems.get(position);
                mService.downloadAudioFile(audioPlayListItem);
            }
        }
    };

    /**
     * Asks the service to set the item's skip flag to the opposite of its current value.
     * processItemClick refuses to play items flagged as skipped.
     */
    private final AudioPlayerListAdapter.ToggleSkipItemInterface skipItemInterface =
            new AudioPlayerListAdapter.ToggleSkipItemInterface() {

        @Override
        public void toggleSkipItem(int position) {

            AudioPlayListItem audioPlayListItem = audioPlayListItems.get(position);
            mService.setSkipAudio(audioPlayListItem, !audioPlayListItem.isSkip());
        }
    };


    /**
     * Handles binding results. The state check drops a connection that completes after the
     * fragment was removed, which leaves mBound false and nothing registered with the service.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            if (isAdded() && !isRemoving()) {
                ILocalBinder binder = (ILocalBinder)iBinder;
                mService = binder.getService();
                mBound = true;

                // Registering these three roles lets the service call back into the fragment.
                // onStop removes them again, so a stopped fragment receives no updates.
                mService.addAudioPlayerCallback(AudioPlayerFragment.this);
                mService.addAudioPlayListObserver(AudioPlayerFragment.this);
                mService.setYouTubePlayerInterface(AudioPlayerFragment.this);

                // Aligns the controls with whatever the service is already doing, because playback
                // may have changed while the fragment was unbound.
                setupAudioPlayerUIState();

                // Runs a skip queued from the YouTube activity result now that the service is
                // reachable. The flag is cleared first, so the skip happens once.
                if (pendingAction) {
                    pendingAction = false;
                    switch (pendingActionCode) {
                        case 0:
                            doSkipPrevious();
                            break;
                        case 1:
                            doSkipNext();
                            break;

                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBound = false;
        }
    };


    /**
     * Registered during construction, because the Activity Result API requires registration before
     * the fragment is created. Result codes 1 and 3 queue a skip to the next item, code 2 queues a
     * skip to the previous one, and other codes queue nothing.
     */
    private final ActivityResultLauncher<Intent> playYouTubeAttachmentLauncher = registerForActivityResult(
            new StartActivityForResult(), result -> {
                switch (result.getResultCode()) {
                    case 1:
                    case 3:
                        setupPendingAction(1);
                        break;
                    case 2:
                        setupPendingAction(0);
                        break;
                }
            });


    private void bindToAudioService() {
        AudioPlayerUtils.bindToAudioPlayerService(getActivity(), mConnection);
    }

    /**
     * Leaves the seek bar alone while the user drags it or adjusts loop points, so the thumb does
     * not jump under their finger. The elapsed-time label is still refreshed on each call, and
     * nothing happens while unbound.
     */
    private void checkAudioProgress() {
        if (mBound) {
            if (!mediaTransportHandler.getTrackingAudioPositionChange() && !mediaTransportHandler.getPerformingLoopAdjustment()) {
                audioSeekBar.setProgress(mService.getCurrentPosition());
            }
            currentAudioTime.setText(formatAudioTime(mService.getCurrentPosition()));
        }
    }

    /**
     * For a YouTube item the button asks the service to play that item again instead of toggling
     * local playback. Otherwise it toggles pause and start, and stops or starts position polling
     * to match.
     */
    private void doPlayPause() {
        if (currentAudioPlayListItem != null && currentAudioPlayListItem.isYouTubeItem()) {
            mService.playAudio(currentAudioPlayListItem);
        } else if (mService.isPlaying()) {
            mService.pause();
            stopProgressCheckThread();
        } else {
            mService.start();
            startProgressCheckThread();
        }
    }

    private void doSkipPrevious() {
        if (mBound) {
            mService.resetSongOrPlayPreviousAudioFile();
        }
    }

    private void doSkipNext() {
        if (mBound) {
            mService.playNextAudioFile();
        }
    }

    private void doVolumeMinus() {
        volumeControlHandler.decreaseVolume();
    }

    private void doVolumePlus() {
        volumeControlHandler.increaseVolume();
    }

    /**
     * Starting the playlist uses the same service call as skip next, and it is ignored while
     * unbound.
     */
    private void doStartPlayList() {
        if (mBound) {
            mService.playNextAudioFile();
        }
    }

    /**
     * Formats milliseconds as minutes and seconds with no hour field. For example, 125000 ms is
     * 125 s, which gives 02:05, and 3725000 ms gives 62:05. Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private String formatAudioTime(int timeMillis) {
        return String.format(
                Locale.US,
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(timeMillis) / 60,
                TimeUnit.MILLISECONDS.toSeconds(timeMillis) % 60);
    }

    /**
     * Refreshes the controls when the player UI is shown again. A non-null volumeSeekBar serves as
     * the test that the view hierarchy exists.
     */
    private void handlePlayerShowing() {
        if (mBound && volumeSeekBar != null) {
            setupAudioPlayerUIState();
        }
    }

    private void hideLooping(boolean animate) {
        hideView(startLoopSeekBar, animate);
        hideView(endLoopSeekBar, animate);
        hideView(loopBox, animate);
        loopImageView.setActivated(false);
    }

    /**
     * The animated hide fades alpha from 1 to 0 over 100 ms and only then makes the view
     * INVISIBLE, so the view keeps its layout space. The instant path also resets alpha to 1 so a
     * later plain show starts opaque.
     */
    private void hideView(final View v, boolean animate) {
        if (animate && AndroidRuntimeUtils.hasHoneycomb()) {
            v.setAlpha(1);
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
            anim.setDuration(100);
            anim.addUpdateListener(animation -> v.setAlpha((float) animation.getAnimatedValue()));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        } else {
            v.setAlpha(1);
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GONE removes the volume row from layout. On KitKat and later, beginDelayedTransition must be
     * called before the visibility change so the container animates the relayout.
     */
    private void hideVolumeControl(boolean animate) {
        if (animate) {
            if (AndroidRuntimeUtils.hasKitKat()) {
                TransitionManager.beginDelayedTransition(mainContainer);
            }
            volumeControlContainer.setVisibility(View.GONE);
        } else {
            volumeControlContainer.setVisibility(View.GONE);
        }
        volumeImageView.setActivated(false);
    }

    public static AudioPlayerFragment newInstance() {
        return new AudioPlayerFragment();
    }

    /**
     * Plays the tapped item when bound and the position is inside the list. With three items,
     * position 2 passes and position 3 is ignored. Items marked skip are not played.
     */
    private void processItemClick(int position) {
        if (mBound && audioPlayListItems.size() - 1 >= position) {
            AudioPlayListItem audioPlayListItem = audioPlayListItems.get(position);
            if (!audioPlayListItem.isSkip()) {
                mService.playAudio(audioPlayListItem);
            }
        }
    }

    /**
     * Puts the controls into the idle state: disabled buttons, an empty seek bar, initial time
     * labels, and loop controls hidden without animation.
     */
    private void resetAudioUI() {
        playPauseImageView.setEnabled(false);
        skipNextImageView.setEnabled(false);
        skipPreviousImageView.setEnabled(false);

        setPlayingState(false);

        audioSeekBar.setProgress(0);
        audioSeekBar.setSecondaryProgress(0);
        audioSeekBar.setEnabled(false);
        currentAudioTime.setText(R.string.audio_initial_time);
        totalAudioTime.setText(R.string.audio_initial_length);

        loopImageView.setEnabled(false);
        hideLooping(false);
    }

    /**
     * Swaps the play/pause icon and tells the adapter whether audio is active. The adapter is null
     * until onViewCreated, so it is checked.
     */
    private void setPlayingState(boolean playing) {
        if (playing) {
            playPauseImageView.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.pause_audio_button_selector));
        } else {
            playPauseImageView.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.play_audio_button_selector));
        }

        if (audioPlayerListAdapter != null) {
            audioPlayerListAdapter.setAudioActive(playing);
        }
    }

    /**
     * Rebuilds the controls from service state in one of four cases: a YouTube current item, a
     * prepared media player, one still preparing, or neither. It requires mService and the views
     * to exist. In the YouTube case the seek bar gets max 1, progress 0 and secondary progress 1,
     * so it shows as fully buffered but disabled, and the play icon is always shown.
     */
    private void setupAudioPlayerUIState() {
        checkAudioProgress();
        volumeSeekBar.setMax(mService.getCurrentAudioStreamMaxVolume());
        volumeSeekBar.setProgress(mService.getCurrentAudioStreamVolume());
        volumeSeekBar.setEnabled(true);

        if (currentAudioPlayListItem != null && currentAudioPlayListItem.isYouTubeItem()) {
            playPauseImageView.setEnabled(true);
            skipNextImageView.setEnabled(true);
            skipPreviousImageView.setEnabled(true);

            audioSeekBar.setMax(1);
            audioSeekBar.setProgress(0);
            audioSeekBar.setSecondaryProgress(1);
            audioSeekBar.setEnabled(false);
            currentAudioTime.setText(R.string.audio_initial_time);
            totalAudioTime.setText(R.string.audio_initial_length);

            if (audioPlayerListAdapter != null) {
                audioPlayerListAdapter.setAudioActive(mService.isPlaying());
            }

            playPauseImageView.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.play_audio_button_selector));

            hideLooping(false);
            loopImageView.setEnabled(false);

        } else if (mService.isMediaPlayerPrepared()) {
            playPauseImageView.setEnabled(true);
            skipNextImageView.setEnabled(true);
            skipPreviousImageView.setEnabled(true);

            audioSeekBar.setMax(mService.getDuration());
            audioSeekBar.setProgress(mService.getCurrentPosition());
            // Converts the buffer percentage to milliseconds: 50 percent of a 240000 ms track
            // gives 120000.
            audioSeekBar.setSecondaryProgress((int) ((mService.getBufferPercentage() / 100.0) * mService.getDuration()));
            audioSeekBar.setEnabled(true);
            totalAudioTime.setText(formatAudioTime(mService.getDuration()));

            loopImageView.setEnabled(true);

            // Both loop bars take the track duration as their max, so loop points use the same
            // milliseconds as the audio seek bar.
            startLoopSeekBar.setMax(mService.getDuration());
            endLoopSeekBar.setMax(mService.getDuration());

            startLoopSeekBar.setProgress(mService.getStartLoop());
            endLoopSeekBar.setProgress(mService.getEndLoop());

            // Polling starts only when the track is already playing. A paused track keeps the
            // position set above.
            if (mService.isPlaying()) {
                setPlayingState(true);
                startProgressCheckThread();
            } else {
                setPlayingState(false);
            }

            if (mService.isLoopingEnabled()) {
                showLooping(false);
            } else {
                hideLooping(false);
            }
        } else if (mService.isMediaPlayerPreparing()) {
            nowPlaying.setText(getResources().getString(R.string.loading_audio));
            playPauseImageView.setEnabled(false);
            audioSeekBar.setEnabled(false);

            hideLooping(false);
            loopImageView.setEnabled(false);
        } else {
            nowPlaying.setText("");
            resetAudioUI();
        }
    }

    /**
     * Queues a skip for onServiceConnected, where 0 is previous and 1 is next. A later call
     * overwrites an earlier one.
     */
    private void setupPendingAction(int code) {
        pendingAction = true;
        pendingActionCode = code;
    }

    /**
     * Counts the downloadable items and shows the confirmation with that count. With none, no
     * dialog appears. The download itself starts in OnConfirmDownloadAllAudioFiles when the
     * matching bus event arrives.
     */
    private void showConfirmDownloadAllFilesDialog() {
        int downloadeableFilesCount = 0;
        for (AudioPlayListItem audioPlayListItem : audioPlayListItems) {
            if (audioPlayListItem.isDownloadable()) {
                downloadeableFilesCount++;
            }
        }
        if (downloadeableFilesCount > 0) {
            ConfirmDownloadAllAudioFilesDialogFragment
                    .newInstance(downloadeableFilesCount)
                    .show(getChildFragmentManager(), ConfirmDownloadAllAudioFilesDialogFragment.TAG);
        }
    }

    private void showConfirmDownloadWithUserDialog(AudioPlayListItem audioPlayListItem) {
        ConfirmDownloadWithUserDialogFragment
                .newInstance(audioPlayListItem)
                .show(getChildFragmentManager(), ConfirmDownloadWithUserDialogFragment.TAG);
    }

    private void showConfirmPlayWithUserDialog(AudioPlayListItem audioPlayListItem) {
        ConfirmPlayWithUserDialogFragment
                .newInstance(audioPlayListItem)
                .show(getChildFragmentManager(), ConfirmPlayWithUserDialogFragment.TAG);
    }

    private void showLooping(boolean animate) {
        showView(startLoopSeekBar, animate);
        showView(endLoopSeekBar, animate);
        showView(loopBox, animate);
        loopImageView.setActivated(true);
    }

    /**
     * The animated show sets alpha to 0 and makes the view visible before fading it to 1 over 100
     * ms, which undoes the alpha of 0 left by an animated hide.
     */
    private void showView(final View v, boolean animate) {
        if (animate && AndroidRuntimeUtils.hasHoneycomb()) {
            v.setAlpha(0);
            v.setVisibility(View.VISIBLE);
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setDuration(100);
            anim.addUpdateListener(animation -> v.setAlpha((float) animation.getAnimatedValue()));
            anim.start();
        } else {
            v.setAlpha(1);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors hideVolumeControl. When bound, it also refreshes the bar from the service's stream
     * volume, because the volume may have changed while the row was hidden.
     */
    private void showVolumeControl(boolean animate) {
        if (animate) {
            if (AndroidRuntimeUtils.hasKitKat()) {
                TransitionManager.beginDelayedTransition(mainContainer);
            }
            volumeControlContainer.setVisibility(View.VISIBLE);
        } else {
            volumeControlContainer.setVisibility(View.VISIBLE);
        }
        volumeImageView.setActivated(true);
        if (mBound) {
            volumeSeekBar.setProgress(mService.getCurrentAudioStreamVolume());
        }
    }

    /**
     * Removing before posting keeps a single polling chain, so repeated starts never double the
     * rate. The first check runs on the next pass of the main loop rather than after 500 ms.
     */
    private void startProgressCheckThread() {
        handler.removeCallbacks(audioProgressChecker);
        handler.post(audioProgressChecker);
    }

    private void stopProgressCheckThread() {
        handler.removeCallbacks(audioProgressChecker);
    }

    /**
     * Flips the service's looping flag and animates the loop bars and box in or out to match. It
     * requires a connected service.
     */
    private void toggleLooping() {
        if (mService.isLoopingEnabled()) {
            mService.setLoopingEnabled(false);
            loopImageView.setActivated(false);
            hideLooping(true);
        } else {
            mService.setLoopingEnabled(true);
            loopImageView.setActivated(true);
            showLooping(true);
        }
    }

    /**
     * Clears mBound here because Android does not call onServiceDisconnected for an explicit
     * unbind.
     */
    private void unbindFromAudioService() {
        AudioPlayerUtils.unbindFromAudioPlayerService(getActivity(), mConnection);
        mBound = false;
    }

    /**
     * Bus handler that starts downloading all files once the matching event arrives. It is ignored
     * while unbound.
     */
    @Subscribe
    public void OnConfirmDownloadAllAudioFiles(ConfirmDownloadAllAudioFilesEvent event) {
        if (mBound) {
            mService.downloadAllAudioFiles();
        }
    }

    /**
     * The returned reference can outlive the binding. getAudioPlayerServiceBound reports whether
     * it is still live.
     */
    @Override
    public AudioPlayerInterface getAudioPlayerInterface() {
        return mService;
    }

    @Override
    public boolean getAudioPlayerServiceBound() {
        return mBound;
    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(AudioPlayerFragment.class, "Media Player", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAudioComplete() {
        setPlayingState(false);
    }

    @Override
    public void onAudioPause() {
        setPlayingState(false);
        stopProgressCheckThread();
        if (mBound) {
            audioSeekBar.setProgress(mService.getCurrentPosition());
        }
    }

    @Override
    public void onAudioPlay() {
        setPlayingState(true);
        startProgressCheckThread();
    }

    /**
     * Called when a track finishes preparing. It shows the pause icon, enables the transport,
     * sizes the seek bar and both loop bars to the duration, restores loop points and loop
     * visibility from the service, and starts polling.
     */
    @Override
    public void onAudioPrepared() {
        setPlayingState(true);

        playPauseImageView.setEnabled(true);
        skipNextImageView.setEnabled(true);
        skipPreviousImageView.setEnabled(true);

        audioSeekBar.setEnabled(true);
        audioSeekBar.setMax(mService.getDuration());

        loopImageView.setEnabled(true);

        startLoopSeekBar.setMax(mService.getDuration());
        startLoopSeekBar.setProgress(mService.getStartLoop());
        endLoopSeekBar.setMax(mService.getDuration());
        endLoopSeekBar.setProgress(mService.getEndLoop());

        if (mService.isLoopingEnabled()) {
            showLooping(false);
        } else {
            hideLooping(false);
        }

        startProgressCheckThread();
    }

    /**
     * Resets the controls and stops polling. The now-playing text is cleared only when the flag
     * asks for it, so a stop can leave the last title visible.
     */
    @Override
    public void onAudioStop(boolean clearNowPlaying) {
        if (clearNowPlaying) {
            nowPlaying.setText("");
        }
        resetAudioUI();
        stopProgressCheckThread();
    }

    /**
     * Turns the buffer percentage into secondary progress in milliseconds. For example, 40 percent
     * of 180000 ms is 72000.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        audioSeekBar.setSecondaryProgress((int) ((percent / 100.0) * mService.getDuration()));
        totalAudioTime.setText(formatAudioTime(mService.getDuration()));
    }

    @Subscribe
    public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent e) {
        handlePlayerShowing();
    }

    @Subscribe
    public void onConfirmDownloadWithUser(ConfirmDownloadWithUserEvent e) {
        showConfirmDownloadWithUserDialog(e.audioPlayListItem);
    }

    @Subscribe
    public void onConfirmPlayWithUser(ConfirmPlayWithUserEvent e) {
        showConfirmPlayWithUserDialog(e.audioPlayListItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScopedBus().register(this);

        youTubeDialogHasBeenDisplayed =
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getBoolean(
                                YOU_TUBE_DIALOG_HAS_BEEN_DISPLAYED_KEY, false);

        mediaRouter = MediaRouter.getInstance(requireActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.audio_player, menu);
    }

    /**
     * Restores from saved state whether the volume row was open, wires each control to its action,
     * and leaves transport controls disabled or hidden until service state arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean volumeVisible = false;
        if (savedInstanceState != null) {
            volumeVisible = savedInstanceState.getBoolean("saved_volume_visible");
        }

        View rootView = inflater.inflate(R.layout.audio_player_fragment, container, false);

        mainContainer = rootView.findViewById(R.id.container);

        playListBackground = rootView.findViewById(R.id.playlist_background);
        songList = rootView.findViewById(R.id.audioFileList);
        noAudioTextView = rootView.findViewById(R.id.noAudioFiles);

        skipPreviousImageView = rootView.findViewById(R.id.skip_previous);
        skipPreviousImageView.setEnabled(false);
        skipPreviousImageView.setOnClickListener(view -> doSkipPrevious());

        startPlayListButton = rootView.findViewById(R.id.startPlayList);
        startPlayListButton.setOnClickListener(view -> doStartPlayList());
        // Stays hidden until onPlayListCurrentItemUpdated reports that no item is current.
        startPlayListButton.setVisibility(View.INVISIBLE);

        playPauseImageView = rootView.findViewById(R.id.playPause);
        playPauseImageView.setEnabled(false);
        playPauseImageView.setOnClickListener(view -> doPlayPause());

        skipNextImageView = rootView.findViewById(R.id.skip_next);
        skipNextImageView.setEnabled(false);
        skipNextImageView.setOnClickListener(view -> doSkipNext());

        loopImageView = rootView.findViewById(R.id.loop);
        loopImageView.setEnabled(false);
        loopImageView.setOnClickListener(view -> toggleLooping());

        nowPlaying = rootView.findViewById(R.id.nowPlaying);
        // A TextView with marquee ellipsizing scrolls only while selected.
        nowPlaying.setSelected(true);

        startLoopSeekBar = rootView.findViewById(R.id.start_loop_seek_bar);
        startLoopSeekBar.setVisibility(View.INVISIBLE);

        endLoopSeekBar = rootView.findViewById(R.id.end_loop_seek_bar);
        endLoopSeekBar.setVisibility(View.INVISIBLE);

        loopBox = rootView.findViewById(R.id.audio_looping_box);
        loopBox.setVisibility(View.INVISIBLE);

        // The loop-time label is handed to MediaTransportHandler and starts hidden.
        TextView loopTime = rootView.findViewById(R.id.loop_time);
        loopTime.setVisibility(View.INVISIBLE);

        audioSeekBar = rootView.findViewById(R.id.audioSeekBar);
        audioSeekBar.setEnabled(false);

        View loopBoxContainer = rootView.findViewById(R.id.loop_box_container);

        volumeControlContainer = rootView.findViewById(R.id.volume_control_container);

        View volumeMinus = rootView.findViewById(R.id.volume_minus);
        volumeMinus.setOnClickListener(view -> doVolumeMinus());

        View volumePlus = rootView.findViewById(R.id.volume_plus);
        volumePlus.setOnClickListener(view -> doVolumePlus());

        volumeSeekBar = rootView.findViewById(R.id.volumeSeekBar);
        volumeSeekBar.setEnabled(false);

        volumeControlHandler = new VolumeControlHandler(volumeSeekBar, this);

        volumeImageView = rootView.findViewById(R.id.volume);
        volumeImageView.setOnClickListener(view -> {
            if (volumeControlContainer.getVisibility() == View.GONE) {
                showVolumeControl(true);
            } else {
                hideVolumeControl(true);
            }
        });

        // Applied without animation, so a restored screen shows the row in its final state at
        // once.
        if (volumeVisible) {
            showVolumeControl(false);
        } else {
            hideVolumeControl(false);
        }

        currentAudioTime = rootView.findViewById(R.id.currentAudioTime);
        totalAudioTime = rootView.findViewById(R.id.totalAudioTime);

        // The line width is 2 dp converted to pixels. The handle width is the intrinsic width of
        // the drawable at that resource id, or 0 when it cannot be loaded. Both widths go to
        // MediaTransportHandler with the seek bars and loop views.
        int lineWidth = ViewUtils.dpToPx(2, requireActivity());
        Drawable controlForegroundDrawable = ContextCompat.getDrawable(requireActivity(), 2131230894);
        int handleWidth = (controlForegroundDrawable != null ? controlForegroundDrawable.getIntrinsicWidth() : 0);

        mediaTransportHandler = new MediaTransportHandler(audioSeekBar, startLoopSeekBar, endLoopSeekBar, loopTime, loopBoxContainer, handleWidth, lineWidth, this);

        return rootView;
    }

    /**
     * On a playback failure, clears the title, disables play and seeking, and stops polling. The
     * skip buttons keep their current state.
     */
    @Override
    public void onError() {
        nowPlaying.setText("");
        playPauseImageView.setEnabled(false);
        audioSeekBar.setEnabled(false);
        stopProgressCheckThread();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        processItemClick(position);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_audio_files: {
                showConfirmDownloadAllFilesDialog();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tracks the service's current item. Its title is the attachment filename up to the last dot:
     * hymn.final.mp3 shows as hymn.final, a name with no dot is unchanged, and .mp3 becomes empty.
     * A null item shows the start button in place of play/pause.
     */
    @Override
    public void onPlayListCurrentItemUpdated(AudioPlayListItem audioPlayListItem) {
        currentAudioPlayListItem = audioPlayListItem;

        if (audioPlayListItem != null) {
            String songDisplayName = audioPlayListItem.getAttachment().getFilename();
            if (songDisplayName.contains(".")) {
                songDisplayName = songDisplayName.substring(0, songDisplayName.lastIndexOf('.'));
            }
            nowPlaying.setText(songDisplayName);

            playPauseImageView.setVisibility(View.VISIBLE);
            startPlayListButton.setVisibility(View.INVISIBLE);

            setupAudioPlayerUIState();
        } else {
            startPlayListButton.setVisibility(View.VISIBLE);
            playPauseImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null or empty title falls back to the default playlist title string.
     */
    @Override
    public void onPlayListTitleUpdated(String title) {
        if (title == null || title.equals("")) {
            title = getString(R.string.default_audio_playlist_title);
        }
        requireActivity().setTitle(title);
    }

    /**
     * Replaces the shared backing list in place, clearing it first so items are never duplicated.
     * The adapter is notified at the end even when the new list is null or empty, so the list then
     * shows as empty.
     */
    @Override
    public void onPlayListUpdated(List<AudioPlayListItem> audioPlayListItems) {
        this.audioPlayListItems.clear();
        if (audioPlayListItems != null && audioPlayListItems.size() > 0) {
            noAudioTextView.setVisibility(View.INVISIBLE);
            this.audioPlayListItems.addAll(audioPlayListItems);

            AudioPlayListItem playingListItem = null;
            for (AudioPlayListItem audioPlayListItem : audioPlayListItems) {
                if (audioPlayListItem.isPlaying()) {
                    playingListItem = audioPlayListItem;
                    break;
                }
            }

            // Starts an artwork load when a playing item exists and either differs from the last
            // loaded one by attachment id or is the same attachment that has just become cached.
            // The background task reads artwork only from the cache, so the second case retries
            // once the file is local.
            if (playingListItem != null &&
                    (currentlyPlayingItem == null
                    || !currentlyPlayingItem.getAttachment().getId().equals(playingListItem.getAttachment().getId())
                    || (currentlyPlayingItem.getAttachment().getId().equals(playingListItem.getAttachment().getId())
                        && playingListItem.isCached() && !currentlyPlayingItem.isCached()))) {
                currentlyPlayingItem = playingListItem;
                new PlayListBackgroundTask(playingListItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            boolean hasDownloadableItem = false;
            for (AudioPlayListItem audioPlayListItem : audioPlayListItems) {
                if (audioPlayListItem.isDownloadable()) {
                    hasDownloadableItem = true;
                    break;
                }
            }
            // The menu is invalidated only when downloadability actually changes.
            // onPrepareOptionsMenu then keeps or drops the download item.
            if (hasDownloadableItem != showDownloadMenuItem) {
                showDownloadMenuItem = hasDownloadableItem;
                requireActivity().invalidateOptionsMenu();
            }

            boolean hasYouTubeItem = false;
            for (AudioPlayListItem audioPlayListItem : audioPlayListItems) {
                if (audioPlayListItem.isYouTubeItem()){
                    hasYouTubeItem = true;
                    break;
                }
            }
            // The flag is saved before the dialog is shown, so later playlists with YouTube items
            // do not show it again.
            if (hasYouTubeItem && !youTubeDialogHasBeenDisplayed) {
                youTubeDialogHasBeenDisplayed = true;
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean(YOU_TUBE_DIALOG_HAS_BEEN_DISPLAYED_KEY, youTubeDialogHasBeenDisplayed)
                        .apply();

                YouTubeItemsFoundAlertDialogFragment.newInstance(
                        R.string.audio_player_you_tube_items_warning_title,
                        R.string.audio_player_you_tube_items_warning_message)
                        .show(getChildFragmentManager(), YouTubeItemsFoundAlertDialogFragment.TAG);
            }

        } else {
            noAudioTextView.setVisibility(View.VISIBLE);
        }
        // Relies on the adapter that onViewCreated creates.
        audioPlayerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!showDownloadMenuItem) {
            menu.removeItem(R.id.download_audio_files);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        songList.requestFocus();
    }

    /**
     * A non-null volumeSeekBar shows that the view exists. The saved flag is read back in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (volumeSeekBar != null) {
            outState.putBoolean("saved_volume_visible", volumeControlContainer.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Binds on every start and records the request for onStop. The route callback keeps the volume
     * bar in step while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindToAudioService();
        mBindRequested = true;

        mediaRouter.addCallback(
                mediaRouteSelector,
                mediaRouterCallback,
                2
        );
    }

    /**
     * Detaches from the service before unbinding, so no callbacks arrive while stopped. The
     * YouTube player interface is cleared only if it still points at this fragment, which leaves
     * any other registrant in place. Polling and the route callback are stopped as well.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mService != null) {
            mService.removeAudioPlayerCallback(this);
            mService.removeAudioPlayListObserver(this);

            if (mService.getYouTubePlayerInterface() != null
                    && mService.getYouTubePlayerInterface() == this) {
                mService.setYouTubePlayerInterface(null);
            }
        }

        if (mBindRequested) {
            mBindRequested = false;
            unbindFromAudioService();
        }

        stopProgressCheckThread();

        mediaRouter.removeCallback(mediaRouterCallback);
    }

    /**
     * The adapter gets the fragment's own list and listeners, so later changes to
     * audioPlayListItems show after notifyDataSetChanged. PauseOnScrollListener pauses Universal
     * Image Loader work while the list scrolls or flings.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        audioPlayerListAdapter = new AudioPlayerListAdapter(
                getActivity(),
                0,
                audioPlayListItems,
                downloadAudioFileOnClickListener,
                itemOnClickListener,
                songList,
                skipItemInterface);

        songList.setOnScrollListener(
                new PauseOnScrollListener(
                        ImageLoader.getInstance(), true, true));
        songList.setAdapter(audioPlayerListAdapter);
    }

    /**
     * Launches the YouTube player with the attachment as an extra. Its result code is handled by
     * playYouTubeAttachmentLauncher.
     */
    @Override
    public void playYouTubeAttachment(Attachment attachment) {
        Intent i = new Intent(getActivity(), YouTubePlayerActivity.class);
        i.putExtra("attachment", attachment);
        playYouTubeAttachmentLauncher.launch(i);
    }

    /**
     * Builds a background bitmap from a playing item's embedded artwork off the main thread, then
     * cross-fades it into playListBackground.
     */
    private class PlayListBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

        private final AudioPlayListItem audioPlayListItem;
        private final AudioAttachmentCache audioAttachmentCache;

        public PlayListBackgroundTask(AudioPlayListItem audioPlayListItem) {
            this.audioPlayListItem = audioPlayListItem;
            audioAttachmentCache = CacheFactory.getInstance().createAudioAttachmentCache();
        }

        /**
         * Reads artwork only when the item's file is in the audio attachment cache. An uncached
         * item, a file without a picture, or any exception yields null, which onPostExecute turns
         * into the plain background colour.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                if (isAdded() && !isRemoving()) {
                    String cacheKey = audioPlayListItem.getAttachment().generateCacheKey();

                    byte[] picData = null;
                    if (audioAttachmentCache.isInCache(getActivity(), audioPlayListItem.getAttachment().generateCacheKey())) {
                        Uri uri = audioAttachmentCache.getCacheEntryResource(getActivity(), cacheKey, false);
                        // The retriever is released in finally, so it is freed even when reading
                        // the picture throws.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(getActivity(), uri);
                            picData = retriever.getEmbeddedPicture();
                        } finally {
                            retriever.release();
                        }
                    }

                    if (picData != null && picData.length > 0) {
                        // inSampleSize 8 decodes at one eighth of each dimension, so 800x800
                        // artwork becomes 100x100. inMutable is needed because a Canvas cannot
                        // draw into an immutable bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length, options);

                        Canvas canvas = new Canvas(bitmap);
                        // The overlay colour is drawn over the artwork, then
                        // StackBlurManager.process(5) produces the bitmap that is returned.
                        canvas.drawColor(getResources().getColor(R.color.audio_player_list_background_overlay_color));

                        StackBlurManager blurManager = new StackBlurManager(bitmap);
                        bitmap = blurManager.process(5);
                    }
                }
            } catch (Exception ex) {
                // artwork could not be read; the plain background colour is used instead
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The view or fragment may be gone by the time the task ends, and the result is then
            // dropped.
            if (playListBackground != null && isAdded() && !isRemoving()) {

                Drawable currentDrawable;
                // Any drawable already here was set by an earlier run as a TransitionDrawable, and
                // layer 1 is the image it faded to, so the new fade starts from what is currently
                // shown. The first run starts from the plain background colour.
                if (playListBackground.getDrawable() != null) {
                    currentDrawable = ((TransitionDrawable) playListBackground.getDrawable()).getDrawable(1);
                } else {
                    currentDrawable =
                            new ColorDrawable(
                                    getResources().getColor(
                                            R.color.audio_player_list_background_color));
                }

                Drawable bitmapDrawable;
                if (bitmap != null) {
                    bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                } else {
                    bitmapDrawable =
                            new ColorDrawable(
                                    getResources().getColor(
                                            R.color.audio_player_list_background_color));
                }

                Drawable[] drawables = new Drawable[] {
                        currentDrawable,
                        bitmapDrawable
                };

                TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                // With cross-fade enabled, the old layer fades out as the new one fades in over
                // 2000 ms, instead of the new layer being drawn over the old.
                transitionDrawable.setCrossFadeEnabled(true);
                playListBackground.setImageDrawable(transitionDrawable);
                int durationMillis = 2000;
                transitionDrawable.startTransition(durationMillis);
            }
        }
    }
}
