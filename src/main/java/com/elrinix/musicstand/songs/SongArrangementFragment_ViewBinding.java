/*
 * Binds the fragment's view fields for ButterKnife: the constructor looks up each required view by
 * id in the inflated root and assigns it to the matching field, and unbind nulls those fields and
 * detaches from the fragment.
 */
package com.elrinix.musicstand.songs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class SongArrangementFragment_ViewBinding implements Unbinder {
    private SongArrangementFragment target;

    public SongArrangementFragment_ViewBinding(SongArrangementFragment target, View source) {
        this.target = target;

        // findRequiredView fails when the id is absent from the layout, naming the field in its
        // message.
        target.songBackButton = Utils.findRequiredView(source, R.id.song_back_button, "field 'songBackButton'");
        target.title = Utils.findRequiredViewAsType(source, R.id.arrangement_name, "field 'title'", TextView.class);
        target.arrangementAttachmentsList = Utils.findRequiredViewAsType(source, R.id.arrangement_attachments_list, "field 'arrangementAttachmentsList'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.editLyricsAndChordsSection = Utils.findRequiredView(source, R.id.edit_lyrics_and_chords_section, "field 'editLyricsAndChordsSection'");
        target.editLyricsAndChordsButton = Utils.findRequiredView(source, R.id.edit_lyrics_and_chords_button, "field 'editLyricsAndChordsButton'");
    }

    @Override
    public void unbind() {
        SongArrangementFragment target = this.target;
        // A second unbind call finds target already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songBackButton = null;
        target.title = null;
        target.arrangementAttachmentsList = null;
        target.emptyView = null;
        target.editLyricsAndChordsSection = null;
        target.editLyricsAndChordsButton = null;
    }
}
