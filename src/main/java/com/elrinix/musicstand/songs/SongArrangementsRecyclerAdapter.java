/*
 * Lists arrangement names in a RecyclerView, tagging each row with its position and attaching the
 * shared click listener to every row. The long-click listener is attached only while both drag
 * permission and network connectivity are on; each setter rebinds all rows, but only when its flag
 * actually changes, so the rows pick up the new long-click state.
 */
package com.elrinix.musicstand.songs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.List;

public class SongArrangementsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both flags start false, so rows get no long-click listener until setDragAllowed(true) and
     * setHasNetworkConnectivity(true) have been called.
     */
    private boolean dragAllowed = false;
    private boolean hasNetworkConnectivity;

    private List<Arrangement> arrangements;
    private View.OnClickListener arrangementOnClickListener;
    private View.OnLongClickListener arrangementOnLongClickListener;

    private static class ArrangementViewHolder extends RecyclerView.ViewHolder {

        TextView arrangementName;

        public ArrangementViewHolder(View itemView) {
            super(itemView);
            arrangementName = itemView.findViewById(R.id.arrangement_name);
        }
    }

    public SongArrangementsRecyclerAdapter(List<Arrangement> arrangements,
                                           View.OnClickListener arrangementOnClickListener,
                                           View.OnLongClickListener arrangementOnLongClickListener) {
        this.arrangements = arrangements;
        this.arrangementOnClickListener = arrangementOnClickListener;
        this.arrangementOnLongClickListener = arrangementOnLongClickListener;
    }

    @Override
    public int getItemCount() {
        return arrangements.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Arrangement arrangement = arrangements.get(position);
        ArrangementViewHolder vh = (ArrangementViewHolder) holder;
        vh.arrangementName.setText(arrangement.getName());
        // The position stored as tag lets the shared listeners find which arrangement was touched.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(arrangementOnClickListener);
        // Setting null clears a long-click listener a recycled row may still carry from an earlier
        // bind.
        vh.itemView.setOnLongClickListener(dragAllowed && hasNetworkConnectivity ? arrangementOnLongClickListener : null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_arrangement_list_item, parent, false);

        return new ArrangementViewHolder(view);
    }

    public void setDragAllowed(boolean newValue) {
        if (dragAllowed != newValue) {
            dragAllowed = newValue;
            // A full rebind is needed because the long-click listener is only set in
            // onBindViewHolder.
            notifyDataSetChanged();
        }
    }

    public void setHasNetworkConnectivity(boolean hasNetworkConnectivity) {
        if (this.hasNetworkConnectivity != hasNetworkConnectivity) {
            this.hasNetworkConnectivity = hasNetworkConnectivity;
            notifyDataSetChanged();
        }
    }
}
