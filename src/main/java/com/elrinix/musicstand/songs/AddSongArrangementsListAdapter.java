/*
 * Renders each arrangement's trimmed name into a single TextView row. Recycled rows are reused
 * through a holder stored in the row tag. The list kept here is the same one given to the
 * superclass, so changes the caller makes to it appear after notifyDataSetChanged.
 */
package com.elrinix.musicstand.songs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.List;

public class AddSongArrangementsListAdapter extends ArrayAdapter<Arrangement> {

    private int layoutResourceId;
    private LayoutInflater inflater;
    private List<Arrangement> data = null;

    public AddSongArrangementsListAdapter(Context context, int layoutResourceId, List<Arrangement> data) {
        super(context, layoutResourceId, data);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.inflater = ((Activity)context).getLayoutInflater();
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row;
        ArrangementHolder holder;
        // A new row inflates the layout and caches its TextView in a holder tag. A recycled row
        // reads the holder back, which skips a findViewById on every bind.
        if (convertView == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ArrangementHolder();
            holder.txtFilename = (TextView)row.findViewById(R.id.song_arrangements_list_item_detail_textview);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ArrangementHolder) row.getTag();
        }
        Arrangement arrangement = data.get(position);
        // getName must be non-null here. The text is trimmed, so "  Lead  " shows as "Lead".
        holder.txtFilename.setText(arrangement.getName().trim());
        return row;
    }

    static class ArrangementHolder {
        TextView txtFilename;
    }

}
