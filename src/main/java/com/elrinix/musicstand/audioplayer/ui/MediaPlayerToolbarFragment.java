/*
 * Shows a compact audio transport toolbar and drives the audio player service that it binds in
 * onStart and releases in onStop. When the connection arrives, the fragment registers itself as
 * the service's callback and YouTube interface, then syncs every control to the service state in
 * setupAudioPlayerUIState. After that, service callbacks and bus events update the buttons, the
 * seek bars and the now-playing text. While audio plays, a Handler runnable polls the playback
 * position every 500 ms. Seek-bar and volume gestures go to MediaTransportHandler and
 * VolumeControlHandler, and the toolbar and volume-panel visibility flags survive recreation
 * through the saved-instance bundle.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.audioplayer.AudioPlayerCallback;
import com.elrinix.musicstand.audioplayer.AudioPlayerInterface;
import com.elrinix.musicstand.audioplayer.AudioPlayerUtils;
import com.elrinix.musicstand.audioplayer.ILocalBinder;
import com.elrinix.musicstand.audioplayer.YouTubePlayerInterface;
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmDownloadAllAudioFilesEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.musicstand.audioplayer.events.EjectAudioEvent;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.views.EndLoopSeekBar;
import com.elrinix.musicstand.views.StartLoopSeekBar;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaPlayerToolbarFragment extends BusAwareFragment
        implements AudioPlayerCallback, YouTubePlayerInterface, AudioPlayerInterfaceProvider {

    /* BEGIN lifecycle */

    public static final String TAG = "MediaPlayerToolbarFragment";

    public static MediaPlayerToolbarFragment newInstance() {
        return new MediaPlayerToolbarFragment();
    }


    /**
     * Built in onCreateView; checkAudioProgress reads its two flags so that polling does not
     * overwrite the seek bar while the user drags it or adjusts the loop markers.
     */
    MediaTransportHandler mediaTransportHandler;
    /**
     * Built only when the layout has a volume control container; the plus/minus listeners that use
     * it are wired in that same branch, so it is never reached when null.
     */
    VolumeControlHandler volumeControlHandler;

    private ImageView skipPreviousButton;
    private ImageView playPauseButton;
    private ImageView skipNextButton;
    private View nowPlayingSectionContainer;
    private ImageView loopButton;
    private SeekBar audioSeekBar;

    private TextView currentAudioTime;
    private TextView totalAudioTime;

    private View closeButton;

    private ImageView volumeButton;

    private StartLoopSeekBar startLoopSeekBar;
    private EndLoopSeekBar endLoopSeekBar;

    /**
     * These sub-section views exist only in some layouts; every setter below null-checks them and
     * mirrors onto them the state it gives the primary button.
     */
    private ImageView playPauseButtonSubSection;
    private ImageView loopButtonSubSection;
    private View toolbarControlSubSection;
    private View unfoldLessButton;
    private View unfoldMoreButton;

    private View loopBox;

    private ViewGroup mediaPlayerToolbarContainer;

    private MediaRouter mediaRouter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before onStart adds the route callback and onStop removes it.
        mediaRouter = MediaRouter.getInstance(requireActivity());
        // Registering on the scoped bus is what lets the @Subscribe methods below receive events.
        getScopedBus().register(this);
    }

    private View volumeControlContainer;
    private SeekBar volumeSeekBar;

    private TextView nowPlaying;

    private static final String SAVE_VOLUME_VISIBLE = "saved_volume_visible";
    /**
     * Restored in onCreateView, saved in onSaveInstanceState, and kept in sync by
     * showVolumeControl and hideVolumeControl.
     */
    private boolean volumeControlVisible = false;

    private static final String SAVE_MEDIA_PLAYER_TOOLBAR_VISIBLE = "saved_media_player_toolbar_visble";
    /**
     * Set by showPlaylistItem and hidePlaylistItem, so after recreation the toolbar comes back in
     * the same visibility without waiting for a playlist callback.
     */
    private boolean mediaPlayerToolbarVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restored before inflation so that the container and the volume panel can start in their
        // previous visibility.
        if (savedInstanceState != null) {
            volumeControlVisible = savedInstanceState.getBoolean(SAVE_VOLUME_VISIBLE);
            mediaPlayerToolbarVisible = savedInstanceState.getBoolean(SAVE_MEDIA_PLAYER_TOOLBAR_VISIBLE);
        }

        View view = inflater.inflate(R.layout.media_player_toolbar_fragment, container, false);

        mediaPlayerToolbarContainer = view.findViewById(R.id.container);

        // The toolbar stays GONE until updateUIForPlayListItem receives a non-null item, unless it
        // was visible before recreation.
        if (!mediaPlayerToolbarVisible) {
            mediaPlayerToolbarContainer.setVisibility(View.GONE);
        }

        // Every transport control starts disabled; setupAudioPlayerUIState or the service
        // callbacks enable them once the player state is known.
        skipPreviousButton = view.findViewById(R.id.skip_previous);
        if (skipPreviousButton != null) {
            skipPreviousButton.setEnabled(false);
            skipPreviousButton.setOnClickListener(v -> doSkipPrevious());
        }

        playPauseButton = view.findViewById(R.id.play_pause_button);
        playPauseButton.setEnabled(false);
        setupPlayPauseButtonOnClickListener(playPauseButton);

        playPauseButtonSubSection = view.findViewById(R.id.play_pause_button_sub_section);
        if (playPauseButtonSubSection != null) {
            playPauseButtonSubSection.setEnabled(false);
            setupPlayPauseButtonOnClickListener(playPauseButtonSubSection);
        }

        skipNextButton = view.findViewById(R.id.skip_next);
        if (skipNextButton != null) {
            skipNextButton.setEnabled(false);
            skipNextButton.setOnClickListener(v -> doSkipNext());
        }

        loopButton = view.findViewById(R.id.loop);
        loopButton.setEnabled(false);
        setupLoopButtonOnClickListener(loopButton);

        loopButtonSubSection = view.findViewById(R.id.loop_subsection);
        if (loopButtonSubSection != null) {
            loopButtonSubSection.setEnabled(false);
            setupLoopButtonOnClickListener(loopButtonSubSection);
        }

        // Tapping the now-playing area opens the full AudioPlayerActivity.
        view.findViewById(R.id.now_playing_section).setOnClickListener(v -> showAudioPlayer());

        nowPlaying = view.findViewById(R.id.now_playing);

        startLoopSeekBar = view.findViewById(R.id.start_loop_seek_bar);
        // The loop markers, box and time stay INVISIBLE, keeping their layout space, until
        // showLooping reveals them for a service with looping on.
        startLoopSeekBar.setVisibility(View.INVISIBLE);
        endLoopSeekBar = view.findViewById(R.id.end_loop_seek_bar);
        endLoopSeekBar.setVisibility(View.INVISIBLE);
        loopBox = view.findViewById(R.id.audio_looping_box);
        loopBox.setVisibility(View.INVISIBLE);
        TextView loopTime = view.findViewById(R.id.loop_time);
        loopTime.setVisibility(View.INVISIBLE);

        audioSeekBar = view.findViewById(R.id.audio_seek_bar);
        audioSeekBar.setEnabled(false);

        View loopBoxContainer = view.findViewById(R.id.loop_box_container);

        // The volume panel is wired only if this layout contains it; its first visibility comes
        // from the restored flag with no animation, so no layout-change notice is sent.
        volumeControlContainer = view.findViewById(R.id.volume_control_container);
        if (volumeControlContainer != null) {
            View volumeMinusButton = view.findViewById(R.id.volume_minus);
            volumeMinusButton.setOnClickListener(v -> doVolumeMinus());
            View volumePlusButton = view.findViewById(R.id.volume_plus);
            volumePlusButton.setOnClickListener(v -> doVolumePlus());
            volumeSeekBar = view.findViewById(R.id.volumeSeekBar);
            volumeSeekBar.setEnabled(false);
            volumeControlHandler = new VolumeControlHandler(volumeSeekBar, this);

            volumeButton = view.findViewById(R.id.volume);
            // Toggles on the container's real visibility rather than the saved flag.
            volumeButton.setOnClickListener(v -> {
                if (volumeControlContainer.getVisibility() == View.GONE) {
                    showVolumeControl(true);
                } else {
                    hideVolumeControl(true);
                }
            });

            if (volumeControlVisible) {
                showVolumeControl(false);
            } else {
                hideVolumeControl(false);
            }
        }

        currentAudioTime = view.findViewById(R.id.current_audio_time);
        totalAudioTime = view.findViewById(R.id.total_audio_time);

        // collect some data for MediaTransportHandler
        int loopBoxBorderThickness = ViewUtils.dpToPx(2, requireActivity());
        Drawable startLoopDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_audio_loop_in);
        // Falls back to a width of 0 if the drawable can't be loaded; the width and the 2 dp
        // border, converted to pixels, are handed to the transport handler.
        int startLoopWidth = (startLoopDrawable != null) ? startLoopDrawable.getIntrinsicWidth() : 0;

        // The handler receives the seek bars, the loop views, these measurements and this
        // fragment.
        mediaTransportHandler = new MediaTransportHandler(
                audioSeekBar,
                startLoopSeekBar,
                endLoopSeekBar,
                loopTime,
                loopBoxContainer,
                startLoopWidth,
                loopBoxBorderThickness,
                this);

        closeButton = view.findViewById(R.id.close);
        // Stays disabled until setupAudioPlayerUIState runs against a bound service.
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(v -> doClose());

        nowPlayingSectionContainer = view.findViewById(R.id.layout_now_playing_section);

        toolbarControlSubSection = view.findViewById(R.id.toolbar_control_sub_section);

        unfoldLessButton = view.findViewById(R.id.unfold_less_button);
        unfoldMoreButton = view.findViewById(R.id.unfold_more_button);

        // The unfold buttons are optional; the mini or full choice itself is applied in onResume.
        if (unfoldLessButton != null) {
            unfoldLessButton.setOnClickListener(v -> setupMiniToolbar());
        }
        if (unfoldMoreButton != null) {
            unfoldMoreButton.setOnClickListener(v -> setupFullToolbar());
        }

        return view;
    }

    /**
     * Hides the container and, if the host activity implements
     * MediaPlayerToolbarVisibilityController, tells it so it can adjust around the toolbar.
     */
    private void hidePlaylistItem() {
        mediaPlayerToolbarVisible = false;
        mediaPlayerToolbarContainer.setVisibility(View.GONE);
        if (getActivity() != null && getActivity() instanceof MediaPlayerToolbarVisibilityController) {
            ((MediaPlayerToolbarVisibilityController) getActivity()).hideMediaPlayerToolbar();
        }
    }

    private void showPlaylistItem() {
        mediaPlayerToolbarVisible = true;
        mediaPlayerToolbarContainer.setVisibility(View.VISIBLE);
        if (getActivity() != null && getActivity() instanceof MediaPlayerToolbarVisibilityController) {
            ((MediaPlayerToolbarVisibilityController) getActivity()).showMediaPlayerToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers resumes where the connection is still held; after a stop, onStop has cleared
        // mBound and the registration happens in onServiceConnected instead.
        if (mBound && mService != null) {
            mService.addAudioPlayerCallback(this);
            mService.setYouTubePlayerInterface(this);
        }

        // The persisted mini/full preference is applied only when the layout has both unfold
        // buttons, because both setup methods touch unfoldMoreButton.
        if (unfoldLessButton != null && unfoldMoreButton != null) {
            if (AudioPlayerUtils.isAudioPlayerToolbarInMiniMode(getActivity())) {
                setupMiniToolbar();
            } else {
                setupFullToolbar();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(SAVE_VOLUME_VISIBLE, volumeControlVisible);
        bundle.putBoolean(SAVE_MEDIA_PLAYER_TOOLBAR_VISIBLE, mediaPlayerToolbarVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here pairs with the unbind in onStop, so the fragment holds the service only
        // while started.
        bindToAudioService();
        // The flags argument is passed as the literal 2; the selector has no control categories
        // added.
        mediaRouter.addCallback(mediaRouteSelector,
                mediaRouterCallback,
                2);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The YouTube interface is cleared only if it is still this fragment, so another
        // registrant is left in place. Polling is then stopped and the route callback removed.
        if (mService != null) {
            mService.removeAudioPlayerCallback(this);
            if (mService.getYouTubePlayerInterface() != null && mService.getYouTubePlayerInterface() == this) {
                mService.setYouTubePlayerInterface(null);
            }
        }
        unbindFromAudioService();
        stopProgressCheckThread();
        mediaRouter.removeCallback(mediaRouterCallback);
    }

    /* END lifecycle */

    /* BEGIN loading / unloading audio */

    @Subscribe
    public void OnConfirmDownloadAllAudioFiles(ConfirmDownloadAllAudioFilesEvent event) {
        // Ignored when not bound; the confirmation is then lost.
        if (mBound) {
            mService.downloadAllAudioFiles();
        }
    }

    /**
     * Reached through AudioPlayerUIShowingEvent, which updateUIForPlayListItem posts, so a new
     * playlist item triggers a full resync.
     */
    private void handlePlayerShowing() {
        if (mBound) {
            setupAudioPlayerUIState();
        }
    }

    /**
     * Needs a bound service, since mService is dereferenced without a check; both callers ensure
     * that. It picks one of four states: YouTube item, prepared, preparing, or idle. A YouTube
     * item gets a disabled bar with max 1, progress 0 and secondary 1, so it looks fully loaded.
     * For a prepared player, buffer 40 with duration 200000 ms gives secondary progress 0.4 ×
     * 200000 = 80000.
     */
    private void setupAudioPlayerUIState() {
        closeButton.setEnabled(true);
        checkAudioProgress();
        setupVolumeSeekBar();

        if (currentAudioPlayListItem != null && currentAudioPlayListItem.isYouTubeItem()) {
            setPlayPauseButtonEnabled(true);
            setSkipNextButtonEnabledState(true);
            setSkipPreviousButtonEnabledState(true);
            audioSeekBar.setMax(1);
            audioSeekBar.setProgress(0);
            audioSeekBar.setSecondaryProgress(1);
            audioSeekBar.setEnabled(false);
            currentAudioTime.setText(R.string.audio_initial_time);
            totalAudioTime.setText(R.string.audio_initial_length);
            hideLooping(false);
            setPlayPauseButtonDrawable(R.drawable.play_audio_button_selector);
            setLoopButtonEnabled(false);
        } else if (mService.isMediaPlayerPrepared()) {
            setPlayPauseButtonEnabled(true);
            setSkipNextButtonEnabledState(true);
            setSkipPreviousButtonEnabledState(true);
            audioSeekBar.setMax(mService.getDuration());
            audioSeekBar.setProgress(mService.getCurrentPosition());
            audioSeekBar.setSecondaryProgress((int) (mService.getBufferPercentage() / 100.0 * mService.getDuration()));
            audioSeekBar.setEnabled(true);
            totalAudioTime.setText(formatAudioTime(mService.getDuration()));
            setLoopButtonEnabled(true);
            startLoopSeekBar.setMax(mService.getDuration());
            endLoopSeekBar.setMax(mService.getDuration());
            startLoopSeekBar.setProgress(mService.getStartLoop());
            endLoopSeekBar.setProgress(mService.getEndLoop());
            // Polling starts only if audio is already playing, which covers a connection made
            // mid-playback.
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
            // While preparing, only play/pause, the seek bar and looping are disabled; skip
            // buttons keep their previous state.
            nowPlaying.setText(getResources().getString(R.string.loading_audio));
            setPlayPauseButtonEnabled(false);
            audioSeekBar.setEnabled(false);
            hideLooping(false);
            setLoopButtonEnabled(false);
        } else {
            nowPlaying.setText("");
            resetAudioUI();
        }
    }

    /**
     * Leaves the now-playing text and the close button alone; callers clear the text themselves
     * when needed.
     */
    private void resetAudioUI() {
        setPlayPauseButtonEnabled(false);
        setSkipNextButtonEnabledState(false);
        setSkipPreviousButtonEnabledState(false);
        setPlayingState(false);
        audioSeekBar.setProgress(0);
        audioSeekBar.setSecondaryProgress(0);
        audioSeekBar.setEnabled(false);
        currentAudioTime.setText(R.string.audio_initial_time);
        totalAudioTime.setText(R.string.audio_initial_length);
        setLoopButtonEnabled(false);
        hideLooping(false);
    }

    /**
     * The bar's range follows the service's current stream maximum, so it can differ between
     * outputs; it is skipped in layouts without a volume panel.
     */
    private void setupVolumeSeekBar() {
        if (volumeSeekBar != null) {
            volumeSeekBar.setMax(mService.getCurrentAudioStreamMaxVolume());
            volumeSeekBar.setProgress(mService.getCurrentAudioStreamVolume());
            volumeSeekBar.setEnabled(true);
        }
    }

    /* END loading / unloading audio */

    /* BEGIN audio update handlers */

    @Subscribe
    public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent event) {
        handlePlayerShowing();
    }

    @Subscribe
    public void onConfirmDownloadWithUser(ConfirmDownloadWithUserEvent event) {
        showConfirmDownloadWithUserDialog(event.audioPlayListItem);
    }

    @Subscribe
    public void onConfirmPlayWithUser(ConfirmPlayWithUserEvent event) {
        showConfirmPlayWithUserDialog(event.audioPlayListItem);
    }

    /**
     * Set by onPlayListCurrentItemUpdated; a YouTube item sends setupAudioPlayerUIState and
     * doPlayPause down their YouTube branches.
     */
    private AudioPlayListItem currentAudioPlayListItem;

    @Override
    public void onPlayListCurrentItemUpdated(AudioPlayListItem item) {
        currentAudioPlayListItem = item;
        if (item != null) {
            // Only the last extension is cut: "song.live.mp3" becomes "song.live", and a name with
            // no dot is kept whole. The item's attachment must be non-null here.
            String filename = item.getAttachment().getFilename();
            if (filename.contains(".")) {
                filename = filename.substring(0, filename.lastIndexOf('.'));
            }
            nowPlaying.setText(filename);
            setPlayPauseButtonEnabled(true);
        } else {
            setPlayPauseButtonEnabled(false);
        }

        // Repeats the name update and also shows or hides the whole toolbar; the event it posts
        // comes back through the bus into handlePlayerShowing.
        updateUIForPlayListItem(item);
    }

    @Override
    public void playYouTubeAttachment(Attachment attachment) {
    }

    @Override
    public void onAudioPlay() {
        setPlayingState(true);
        startProgressCheckThread();
    }

    @Override
    public void onAudioPause() {
        setPlayingState(false);
        // Polling stops here, so the bar is snapped once to the paused position, which polling
        // would otherwise have missed by up to 500 ms.
        stopProgressCheckThread();
        if (mBound) {
            audioSeekBar.setProgress(mService.getCurrentPosition());
        }
    }

    @Override
    public void onAudioStop(boolean clearNowPlaying) {
        // When false, the title stays visible after the controls reset.
        if (clearNowPlaying) {
            nowPlaying.setText("");
        }
        resetAudioUI();
        stopProgressCheckThread();
    }

    /**
     * Treats the newly prepared item as playing: it shows the pause icon, enables transport and
     * loop controls, sizes both loop bars to the duration and starts polling. The total time label
     * is filled in later by onBufferingUpdate.
     */
    @Override
    public void onAudioPrepared() {
        setPlayingState(true);
        setPlayPauseButtonEnabled(true);
        setSkipNextButtonEnabledState(true);
        setSkipPreviousButtonEnabledState(true);
        audioSeekBar.setEnabled(true);
        audioSeekBar.setMax(mService.getDuration());
        setLoopButtonEnabled(true);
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

    @Override
    public void onAudioComplete() {
        setPlayingState(false);
    }

    @Override
    public void onError() {
        // Clears the title and stops polling; the skip buttons and the loop button keep their
        // state.
        nowPlaying.setText("");
        setPlayPauseButtonEnabled(false);
        audioSeekBar.setEnabled(false);
        stopProgressCheckThread();
    }

    @Override
    public AudioPlayerInterface getAudioPlayerInterface() {
        return mService;
    }

    @Override
    public boolean getAudioPlayerServiceBound() {
        return mBound;
    }

    @Subscribe
    public void onEjectAudio(EjectAudioEvent event) {
        // Ejecting behaves exactly like pressing the close button.
        doClose();
    }

    private void updateUIForPlayListItem(AudioPlayListItem item) {
        if (item != null) {
            showPlaylistItem();
            getScopedBus().post(new AudioPlayerUIShowingEvent());
            String filename = item.getAttachment().getFilename();
            if (filename.contains(".")) {
                filename = filename.substring(0, filename.lastIndexOf('.'));
            }
            nowPlaying.setText(filename);
        } else {
            hidePlaylistItem();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Converts the buffer percentage to the seek bar's millisecond scale: 25 percent of 180000
        // ms gives 45000. The total time label is refreshed here too.
        int endSecondaryProgress = (int) (percent / 100.0 * mService.getDuration());
        audioSeekBar.setSecondaryProgress(endSecondaryProgress);
        totalAudioTime.setText(formatAudioTime(mService.getDuration()));
    }

    /* END audio update handlers */

    /* BEGIN private local states */

    private void setPlayingState(boolean playing) {
        // Shows the pause icon while playing and the play icon otherwise, on both play/pause
        // buttons.
        if (playing) {
            setPlayPauseButtonDrawable(R.drawable.pause_audio_button_selector);
        } else {
            setPlayPauseButtonDrawable(R.drawable.play_audio_button_selector);
        }
    }

    /**
     * This setter and the three after it change the primary control and, when the layout has one,
     * its sub-section twin, so callers never touch the twins directly.
     */
    private void setLoopButtonEnabled(boolean enabled) {
        loopButton.setEnabled(enabled);
        if (loopButtonSubSection != null) {
            loopButtonSubSection.setEnabled(enabled);
        }
    }

    private void setSkipPreviousButtonEnabledState(boolean enabled) {
        if (skipPreviousButton != null) {
            skipPreviousButton.setEnabled(enabled);
        }
    }

    private void setSkipNextButtonEnabledState(boolean enabled) {
        if (skipNextButton != null) {
            skipNextButton.setEnabled(enabled);
        }
    }

    private void setPlayPauseButtonEnabled(boolean enabled) {
        playPauseButton.setEnabled(enabled);
        if (playPauseButtonSubSection != null) {
            playPauseButtonSubSection.setEnabled(enabled);
        }
    }

    private void setPlayPauseButtonDrawable(int drawableResId) {
        // Needs an activity context to load the drawable, so the icon is left unchanged while the
        // fragment is detached.
        if (getActivity() != null) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableResId));
            if (playPauseButtonSubSection != null) {
                playPauseButtonSubSection.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableResId));
            }
        }
    }

    /**
     * The activated state marks the loop button as on, separate from whether it is enabled.
     */
    private void setLoopButtonActivated(boolean activated) {
        loopButton.setActivated(activated);
        if (loopButtonSubSection != null) {
            loopButtonSubSection.setActivated(activated);
        }
    }

    /**
     * Both branches make the panel VISIBLE; animate only adds the notice to the host activity
     * before the layout changes. The seek bar is refreshed from the service only when bound, which
     * is not yet true when onCreateView calls this.
     */
    private void showVolumeControl(boolean animate) {
        volumeControlVisible = true;
        if (animate) {
            if (getActivity() != null && getActivity() instanceof MediaPlayerToolbarVisibilityController) {
                ((MediaPlayerToolbarVisibilityController) getActivity()).onMediaPlayerToolbarLayoutChanging();
            }
            if (volumeControlContainer != null) {
                volumeControlContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (volumeControlContainer != null) {
                volumeControlContainer.setVisibility(View.VISIBLE);
            }
        }
        if (volumeButton != null) {
            volumeButton.setActivated(true);
        }
        if (mBound) {
            volumeSeekBar.setProgress(mService.getCurrentAudioStreamVolume());
        }
    }

    /**
     * Mirrors showVolumeControl: animate only notifies the host activity, and the seek bar is not
     * touched.
     */
    private void hideVolumeControl(boolean animate) {
        volumeControlVisible = false;
        if (animate) {
            if (getActivity() != null && getActivity() instanceof MediaPlayerToolbarVisibilityController) {
                ((MediaPlayerToolbarVisibilityController) getActivity()).onMediaPlayerToolbarLayoutChanging();
            }
            if (volumeControlContainer != null) {
                volumeControlContainer.setVisibility(View.GONE);
            }
        } else {
            if (volumeControlContainer != null) {
                volumeControlContainer.setVisibility(View.GONE);
            }
        }
        if (volumeButton != null) {
            volumeButton.setActivated(false);
        }
    }

    /**
     * The loop button is activated immediately, while the markers and the box may still be fading
     * in.
     */
    private void showLooping(boolean animate) {
        showView(startLoopSeekBar, animate);
        showView(endLoopSeekBar, animate);
        showView(loopBox, animate);
        setLoopButtonActivated(true);
    }

    private void hideLooping(boolean animate) {
        hideView(startLoopSeekBar, animate);
        hideView(endLoopSeekBar, animate);
        hideView(loopBox, animate);
        setLoopButtonActivated(false);
    }

    /**
     * Fades in from alpha 0 to 1 over 100 ms, or jumps to full alpha. Setting alpha 1 in the plain
     * branch undoes a leftover alpha from an earlier fade.
     */
    private void showView(final View viewToShow, boolean animate) {
        if (animate && AndroidRuntimeUtils.hasHoneycomb()) {
            viewToShow.setAlpha(0);
            viewToShow.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(100);
            animator.addUpdateListener(valueAnimator -> viewToShow.setAlpha((Float) valueAnimator.getAnimatedValue()));
            animator.start();
        } else {
            viewToShow.setAlpha(1);
            viewToShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades out over 100 ms and sets INVISIBLE only when the animation ends, so the view keeps its
     * layout space. The plain branch restores alpha 1, so a later plain show is visible.
     */
    private void hideView(final View viewToHide, boolean animate) {
        if (animate && AndroidRuntimeUtils.hasHoneycomb()) {
            viewToHide.setAlpha(1);
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0f);
            animator.setDuration(100);
            animator.addUpdateListener(animation -> viewToHide.setAlpha((Float) animation.getAnimatedValue()));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewToHide.setVisibility(View.INVISIBLE);
                }
            });
            animator.start();
        } else {
            viewToHide.setAlpha(1);
            viewToHide.setVisibility(View.INVISIBLE);
        }
    }

    /* END private local states */

    /* BEGIN audio progress stuff */

    private final Handler handler = new Handler();

    /**
     * Reposts itself every 500 ms, so once started it keeps running until removeCallbacks is
     * called on it.
     */
    private final Runnable audioProgressChecker = new Runnable() {
        @Override
        public void run() {
            checkAudioProgress();
            handler.postDelayed(this, 500);
        }
    };


    private void startProgressCheckThread() {
        // Removing before posting prevents a second chain of posts; two chains would poll twice
        // per interval.
        handler.removeCallbacks(audioProgressChecker);
        handler.post(audioProgressChecker);
    }

    private void stopProgressCheckThread() {
        handler.removeCallbacks(audioProgressChecker);
    }

    private void checkAudioProgress() {
        if (mBound) {
            // Skips moving the bar while the user drags it or adjusts a loop marker, but still
            // updates the elapsed-time label.
            if (!mediaTransportHandler.getTrackingAudioPositionChange() && !mediaTransportHandler.getPerformingLoopAdjustment()) {
                audioSeekBar.setProgress(mService.getCurrentPosition());
            }

            currentAudioTime.setText(formatAudioTime(mService.getCurrentPosition()));
        }
    }

    private String formatAudioTime(int millis) {
        // Minutes are not wrapped into hours: 125000 ms gives "02:05" and 3600000 ms gives
        // "60:00". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(millis) / 60,                                        // minutes
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60                                        // seconds
        );
    }

    /* END audio progress stuff */

    /* BEGIN button handlers */

    private void doPlayPause() {
        // A YouTube item is sent again through playAudio rather than toggled; otherwise pause or
        // start is chosen from the service's isPlaying, and polling is switched to match.
        if (currentAudioPlayListItem != null && currentAudioPlayListItem.isYouTubeItem()) {
            mService.playAudio(currentAudioPlayListItem);
        } else {
            if (mService.isPlaying()) {
                mService.pause();
                stopProgressCheckThread();
            } else {
                mService.start();
                startProgressCheckThread();
            }
        }
    }

    private void doSkipPrevious() {
        // Skips are ignored when not bound.
        if (mBound) {
            mService.resetSongOrPlayPreviousAudioFile();
        }
    }

    private void doSkipNext() {
        if (mBound) {
            mService.playNextAudioFile();
        }
    }

    private void doClose() {
        // close / stop audio / unload
        hideVolumeControl(false);
        if (mBound) {
            mService.stopAudio();
            mService.addAudioPlayerCallback(this);
            mService.setYouTubePlayerInterface(this);
        }
    }

    private void doVolumePlus() {
        volumeControlHandler.increaseVolume();
    }

    private void doVolumeMinus() {
        volumeControlHandler.decreaseVolume();
    }

    private void toggleLooping() {
        // Reachable only after the loop button is enabled, which happens in the prepared paths, so
        // mService is set. The service flag changes first and the markers then fade to match.
        if (mService.isLoopingEnabled()) {
            mService.setLoopingEnabled(false);
            setLoopButtonActivated(false);
            hideLooping(true);
        } else {
            mService.setLoopingEnabled(true);
            setLoopButtonActivated(true);
            showLooping(true);
        }
    }

    private void setupMiniToolbar() {
        // Persists the mini choice and hides the now-playing section. In layouts with a
        // sub-section, the primary play and loop buttons are shown and the time labels hidden.
        AudioPlayerUtils.setAudioPlayerToolbarInMiniMode(getActivity(), true);
        nowPlayingSectionContainer.setVisibility(View.GONE);
        unfoldMoreButton.setVisibility(View.VISIBLE);
        if (toolbarControlSubSection != null) {
            toolbarControlSubSection.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            loopButton.setVisibility(View.VISIBLE);
            currentAudioTime.setVisibility(View.GONE);
            totalAudioTime.setVisibility(View.GONE);
        }
    }

    private void setupFullToolbar() {
        // The reverse of setupMiniToolbar: the sub-section takes over play and loop, so the
        // primary buttons are hidden and the time labels shown.
        AudioPlayerUtils.setAudioPlayerToolbarInMiniMode(getActivity(), false);
        nowPlayingSectionContainer.setVisibility(View.VISIBLE);
        unfoldMoreButton.setVisibility(View.GONE);
        if (toolbarControlSubSection != null) {
            toolbarControlSubSection.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            loopButton.setVisibility(View.GONE);

            currentAudioTime.setVisibility(View.VISIBLE);
            totalAudioTime.setVisibility(View.VISIBLE);
        }
    }

    /* END button handlers */

    /* BEGIN button listeners setup */

    private void setupPlayPauseButtonOnClickListener(View view) {
        // Shared by the primary button and its sub-section twin, so both run the same handler.
        view.setOnClickListener(v -> doPlayPause());
    }

    private void setupLoopButtonOnClickListener(View view) {
        view.setOnClickListener(v -> toggleLooping());
    }

    /* END button listeners setup */

    /* BEGIN ServiceConnection stuff */

    private AudioPlayerInterface mService;

    /**
     * Set true only in onServiceConnected and set false on unbind or disconnect; mService itself
     * is never cleared.
     */
    private boolean mBound = false;

    private void bindToAudioService() {
        AudioPlayerUtils.bindToAudioPlayerService(getActivity(), mConnection);
    }

    private void unbindFromAudioService() {
        AudioPlayerUtils.unbindFromAudioPlayerService(getActivity(), mConnection);
        // Cleared here because Android does not call onServiceDisconnected after an explicit
        // unbind.
        mBound = false;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // A connection that arrives after the fragment is detached or being removed is ignored
            // and mBound stays false. The binder must be an ILocalBinder, so the service has to
            // run in the same process.
            if (isAdded() && !isRemoving()) {
                ILocalBinder binder = (ILocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mService.addAudioPlayerCallback(MediaPlayerToolbarFragment.this);
                mService.setYouTubePlayerInterface(MediaPlayerToolbarFragment.this);
                setupAudioPlayerUIState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the UI keeps its last state until a new connection resyncs
            // it.
            mBound = false;
        }
    };

    /* END ServiceConnection stuff */

    private void showConfirmDownloadWithUserDialog(AudioPlayListItem item) {
        ConfirmDownloadWithUserDialogFragment dialog = ConfirmDownloadWithUserDialogFragment.newInstance(item);
        // Shown through the child fragment manager under the dialog's TAG.
        dialog.show(getChildFragmentManager(), ConfirmDownloadWithUserDialogFragment.TAG);
    }

    private void showConfirmPlayWithUserDialog(AudioPlayListItem item) {
        ConfirmPlayWithUserDialogFragment dialog = ConfirmPlayWithUserDialogFragment.newInstance(item);
        dialog.show(getChildFragmentManager(), ConfirmPlayWithUserDialogFragment.TAG);
    }

    private void showAudioPlayer() {
        Intent intent = AudioPlayerActivity.createIntent(getActivity());
        startActivity(intent);
    }

    /* BEGIN MediaRouter */

    private final MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
            .build();

    /**
     * When a route's volume changes, the volume bar's range and position are re-read from the
     * service, only while bound and in layouts that have the bar.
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

    /* END MediaRouter */
}
