/*
 * Renders each key as one line of text, with an optional starting value in brackets followed by
 * the name. Rows are reused through a holder kept in the row tag. The list is the same one given
 * to the superclass, so the caller's changes show after notifyDataSetChanged.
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
import com.elrinix.pco.models.songs.Key;

import java.util.List;

public class AddSongKeysListAdapter extends ArrayAdapter<Key> {

    private int layoutResourceId;
    private LayoutInflater inflater;
    private List<Key> data = null;

    public AddSongKeysListAdapter(Context context, int layoutResourceId, List<Key> data) {
        super(context, layoutResourceId, data);
        // The context must be an Activity, or this cast throws.
        this.inflater = ((Activity)context).getLayoutInflater();
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row;
        KeyHolder holder;
        // A new row caches its TextView in a holder. A recycled row reuses it and skips the
        // lookup.
        if (convertView == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new KeyHolder();
            holder.txtFilename = (TextView)row.findViewById(R.id.song_keys_list_item_detail_textview);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (KeyHolder) row.getTag();
        }
        Key key = data.get(position);
        StringBuilder title = new StringBuilder();
        // A null or empty starting value adds no prefix. For example, starting "A" with name "B"
        // gives "[A] B", and the bracket part always ends in a space.
        if (key.getStarting() != null && !key.getStarting().equals("")) {
           title.append("[" + key.getStarting() + "] ");
        }
        // The name is tested after trimming but appended untrimmed. A blank name such as "  " adds
        // nothing, and if both parts are absent the row shows empty text. getName must not return
        // null, or trim throws.
        if (key.getName().trim() != null && !key.getName().trim().equals("")) {
            title.append(key.getName());
        }
        // The StringBuilder is passed directly as a CharSequence.
        holder.txtFilename.setText(title);
        return row;
    }

    static class KeyHolder {
        TextView txtFilename;
    }

}
