/*
 * Connects YouTubePlayerActivity's protected view fields to the views in its layout, and later
 * clears them. The constructor looks up each id in the source view and assigns the result to the
 * matching field; unbind nulls every field and forgets the target.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.elrinix.musicstand.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import butterknife.internal.Utils;

public class YouTubePlayerActivity_ViewBinding implements Unbinder {

    private YouTubePlayerActivity target;

    /**
     * Each lookup is required: ButterKnife's Utils throws if an id is missing, or, for the typed
     * lookups, if the view is not of the requested class. The description string names the field
     * in that error.
     */
    public YouTubePlayerActivity_ViewBinding(YouTubePlayerActivity target, View source) {
        this.target = target;
        target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
        target.fullScreenViewContainer = Utils.findRequiredViewAsType(source, R.id.full_screen_view_container, "field 'fullScreenViewContainer'",
                FrameLayout.class);
        target.controlSection = Utils.findRequiredView(source, R.id.control_section, "field 'controlSection'");
        target.skipPreviousButton = Utils.findRequiredView(source, R.id.skip_previous, "field 'skipPreviousButton'");
        target.skipNextButton = Utils.findRequiredView(source, R.id.skip_next, "field 'skipNextButton'");
    }

    @Override
    @CallSuper
    public void unbind() {
        YouTubePlayerActivity target = this.target;
        // A second unbind call returns here, because the first call already cleared the stored
        // target.
        if (target == null) return;
        this.target = null;

        // Nulling the fields stops the activity from holding views after unbinding; these are the
        // same seven fields assigned in the constructor.
        target.mainContainer = null;
        target.title = null;
        target.youTubePlayerView = null;
        target.fullScreenViewContainer = null;
        target.controlSection = null;
        target.skipPreviousButton = null;
        target.skipNextButton = null;
    }
}
