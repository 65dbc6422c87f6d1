/*
 * Plays the YouTube video behind an attachment and reports back to its caller through the activity
 * result. onCreate reads the attachment from the intent, restores the playback second, shows the
 * file name without its extension, and wires the skip buttons before initializing the player view.
 * Loading starts only after the player reports ready: the listener keeps the player and starts
 * loader 1. That loader converts the attachment's URL, and its callback takes the "v" query
 * parameter as the video id and loads it at the saved second. Result codes are 1 when the video
 * ends, 2 for skip previous and 3 for skip next.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.StagingAwareActivity;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.ui.events.YouTubePlayerVideoEndedEvent;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.attachments.loaders.AttachmentUrlConversionLoader;
import com.elrinix.pco.models.Attachment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import androidx.loader.content.Loader;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import kotlin.jvm.functions.Function0;

public class YouTubePlayerActivity extends StagingAwareActivity {

    /**
     * Comes from the "attachment" intent extra and is handed to the loader in onReady; it may be
     * null.
     */
    private Attachment attachment;
    /**
     * Updated on every progress callback and saved in onSaveInstanceState. It is the start offset
     * passed to loadVideo, so a recreated activity resumes where playback stopped.
     */
    private float currentSecond = 0;
    /**
     * Null until onReady runs, which is why onLoadFinished checks it before loading a video.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Handed to the URL conversion loader.
     */
    private final RequestSigner requestSigner = OAuthHelperFactory.getInstance().createRequestSigner();

    @BindView(R.id.main_container)
    protected View mainContainer;
    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.youtube_player_view)
    protected YouTubePlayerView youTubePlayerView;
    @BindView(R.id.full_screen_view_container)
    protected FrameLayout fullScreenViewContainer;
    @BindView(R.id.control_section)
    protected View controlSection;
    @BindView(R.id.skip_previous)
    protected View skipPreviousButton;
    @BindView(R.id.skip_next)
    protected View skipNextButton;

    private final YouTubePlayerListener youTubePlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady(YouTubePlayer youTubePlayer) {
            YouTubePlayerActivity.this.youTubePlayer = youTubePlayer;
            Bundle bundle = new Bundle();
            bundle.putParcelable("attachment", attachment);
            // initLoader reuses an existing loader with id 1, so if the player becomes ready
            // again, any already-loaded result is delivered again instead of loading twice.
            LoaderManager.getInstance(YouTubePlayerActivity.this).initLoader(1, bundle, attachmentUrlConverterLoaderHandler);
        }

        @Override
        public void onError(YouTubePlayer youTubePlayer, PlayerError error) {
            UserAlertUtils.showUserAlert(YouTubePlayerActivity.this,
                    getString(R.string.you_tube_attachment_initialization_error_text), null);
        }

        @Override
        public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
            if (state == PlayerState.ENDED) {
                BusProvider.getInstance().post(new YouTubePlayerVideoEndedEvent());
                // Result 1 tells the caller that playback finished; the bus event is posted first
                // for other listeners.
                setResult(1);
                finish();
            }
        }

        @Override
        public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
            YouTubePlayerActivity.this.currentSecond = second;
        }
    };

    private final FullscreenListener fullscreenListener = new FullscreenListener() {
        @Override
        public void onEnterFullscreen(View enteredFullScreenView, Function0<Unit> exitFullscreen) {
            // The library hands over its full-screen view, which is moved into the dedicated
            // container. The inline player, title and controls are hidden, and the system bars are
            // hidden in sticky immersive mode.
            fullScreenViewContainer.addView(enteredFullScreenView);
            youTubePlayerView.setVisibility(View.GONE);
            fullScreenViewContainer.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            controlSection.setVisibility(View.GONE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        @Override
        public void onExitFullscreen() {
            // Reverses onEnterFullscreen: it empties the container, restores the normal layout and
            // shows the system bars again.
            fullScreenViewContainer.removeAllViews();
            youTubePlayerView.setVisibility(View.VISIBLE);
            fullScreenViewContainer.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            controlSection.setVisibility(View.VISIBLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    };

    private final LoaderManager.LoaderCallbacks<Attachment> attachmentUrlConverterLoaderHandler = new LoaderManager.LoaderCallbacks<Attachment>() {
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            // The two boolean flags are passed to the loader exactly as given.
            return new AttachmentUrlConversionLoader(YouTubePlayerActivity.this, requestSigner, (Attachment) args.getParcelable("attachment"),
                    true, false);
        }

        @Override
        public void onLoadFinished(Loader<Attachment> loader, Attachment data) {
            // A null result or null URL does nothing, not even the alert shown for the other
            // failures.
            if (data != null && data.getUrl() != null) {
                Uri uri = Uri.parse(data.getUrl());
                // For example, a URL whose query is v=abc123 yields "abc123". A URL without a v
                // parameter yields null and falls through to the alert.
                String videoId = uri.getQueryParameter("v");
                if (videoId != null && youTubePlayer != null) {
                    try {
                        // currentSecond is 0 on a first launch, or the restored value after
                        // recreation.
                        youTubePlayer.loadVideo(videoId, currentSecond);
                    } catch (Exception e) {
                        UserAlertUtils.showUserAlert(YouTubePlayerActivity.this,
                                getString(R.string.you_tube_attachment_initialization_error_text), null);
                    }
                } else {
                    UserAlertUtils.showUserAlert(YouTubePlayerActivity.this,
                            getString(R.string.you_tube_attachment_initialization_error_text), null);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Attachment> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_tube_player);
        ButterKnife.bind(this);
        // May be null, in which case the title is set to null below.
        attachment = getIntent().getParcelableExtra("attachment");

        // Restore current second from saved state
        if (savedInstanceState != null) {
            currentSecond = savedInstanceState.getFloat("SAVED_CURRENT_SECOND");
        }

        // Get and prepare title
        String titleText = null;
        if (attachment != null) {
            titleText = attachment.getFilename();
        }
        // Only the last extension is cut, so "song.final.mp3" becomes "song.final"; a name without
        // a dot is kept whole.
        if (titleText != null && titleText.contains("."))
            titleText = titleText.substring(0, titleText.lastIndexOf('.'));
        title.setText(titleText);

        skipPreviousButton.setOnClickListener(v -> {
            // Result codes 2 and 3 let the caller move to the previous or next item after this
            // activity finishes.
            setResult(2);
            finish();
        });

        skipNextButton.setOnClickListener(v -> {
            setResult(3);
            finish();
        });

        // Attach YouTube Player to Lifecycle
        getLifecycle().addObserver(youTubePlayerView);

        // controls(1) shows the player's own controls, and fullscreen(1) enables its full-screen
        // button, which drives fullscreenListener.
        IFramePlayerOptions playerOptions = new IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .build();
        youTubePlayerView.initialize(youTubePlayerListener, true, playerOptions);

        youTubePlayerView.addFullscreenListener(fullscreenListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putFloat("SAVED_CURRENT_SECOND", currentSecond);
    }
}
