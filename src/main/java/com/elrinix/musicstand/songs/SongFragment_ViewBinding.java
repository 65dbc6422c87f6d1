/*
 * Connects SongFragment's four view fields to views in the inflated layout by id, failing if a
 * required view is missing, and unbind sets those fields back to null. unbind works once per
 * instance; a second call throws IllegalStateException because the target has already been
 * cleared.
 */
package com.elrinix.musicstand.songs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class SongFragment_ViewBinding implements Unbinder {
  private SongFragment target;

  public SongFragment_ViewBinding(SongFragment target, View source) {
    this.target = target;

    target.songBackButton = Utils.findRequiredView(source, R.id.song_back_button, "field 'songBackButton'");
    target.title = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'title'", TextView.class);
    target.allArrangementsItem = Utils.findRequiredView(source, R.id.all_arrangements_item, "field 'allArrangementsItem'");
    target.songArrangementsList = Utils.findRequiredViewAsType(source, R.id.song_arrangements_list, "field 'songArrangementsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SongFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songBackButton = null;
    target.title = null;
    target.allArrangementsItem = null;
    target.songArrangementsList = null;
  }
}
