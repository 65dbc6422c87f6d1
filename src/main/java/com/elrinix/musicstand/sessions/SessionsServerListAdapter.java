/*
 * Renders each available server as a row showing only its name. A ServerHolder is created once per
 * inflated row and kept in the row's tag, so recycled rows skip the findViewById lookup.
 */
package com.elrinix.musicstand.sessions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import java.util.List;

public class SessionsServerListAdapter extends ArrayAdapter<SessionInfo> {

    static class ServerHolder {
        TextView serverName;
    }

    private int layoutResourceId;
    private LayoutInflater inflater;

    public SessionsServerListAdapter(Context context, int layoutResourceId, List<SessionInfo> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ServerHolder holder = null;

        if(row == null)
        {
            // Inflated with attachToRoot false so the ListView attaches the row itself while the
            // parent's layout params still apply.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ServerHolder();
            holder.serverName = (TextView)row.findViewById(R.id.sessions_server_name);

            row.setTag(holder);
        }
        else
        {
            holder = (ServerHolder)row.getTag();
        }

        // The name is bound again on every call, because a recycled row still shows the server it
        // held before.
        SessionInfo si = (SessionInfo)getItem(position);
        holder.serverName.setText(si.getName());

        return row;
    }
}
