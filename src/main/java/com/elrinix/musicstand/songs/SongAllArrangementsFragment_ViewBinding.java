/*
 * Binds the four view fields of SongAllArrangementsFragment from a root view and nulls them again
 * on unbind. The findRequired calls throw if an ID is missing from the layout or, for the typed
 * calls, has the wrong view type.
 */
package com.elrinix.musicstand.songs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class SongAllArrangementsFragment_ViewBinding implements Unbinder {

    private SongAllArrangementsFragment target;

    /**
     * Bound when ButterKnife.bind runs in onCreateView, before any listener or adapter setup
     * touches these fields.
     */
    public SongAllArrangementsFragment_ViewBinding(SongAllArrangementsFragment target, View view) {
        this.target = target;

        target.songBackButton = Utils.findRequiredView(view, R.id.song_back_button, "field 'songBackButton'");
        target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        target.songAttachmentsList = Utils.findRequiredViewAsType(view, R.id.song_attachments_list, "field 'songAttachmentsList'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(view, android.R.id.empty, "field 'emptyView'");
    }

    @Override
    public void unbind() {
        SongAllArrangementsFragment target = this.target;
        // A second unbind throws, because the first call cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songBackButton = null;
        target.title = null;
        target.songAttachmentsList = null;
        target.emptyView = null;
    }
}
