/*
 * Binds each connected client to a row showing its name and a check box that marks whether that
 * client controls the host session. Recycled rows are reused through a ClientHolder kept in the
 * row's tag. The box's own tag carries the row position, so the shared listener can map a toggle
 * back to its client.
 */
package com.elrinix.musicstand.sessions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import java.util.List;

public class SessionsClientListAdapter extends ArrayAdapter<SessionInfo> {

    static class ClientHolder {
        TextView clientName;
        CompoundButton allowControl;
    }

    private int layoutResourceId;
    private LayoutInflater inflater;
    private CompoundButton.OnCheckedChangeListener allowControlChangeListener;
    private P2PSessionManager p2pSessionManager;

    public SessionsClientListAdapter(Context context, int resource, List<SessionInfo> objects, CompoundButton.OnCheckedChangeListener allowControlChangeListener, P2PSessionManager p2pSessionManager) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        inflater = LayoutInflater.from(context);
        this.allowControlChangeListener = allowControlChangeListener;
        this.p2pSessionManager = p2pSessionManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ClientHolder holder = null;

        if(row == null)
        {
            // Inflated with attachToRoot false so the ListView attaches the row itself while the
            // parent's layout params still apply.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ClientHolder();
            holder.clientName = (TextView)row.findViewById(R.id.sessions_client_name);
            holder.allowControl = (CompoundButton) row.findViewById(R.id.session_allow_control);

            row.setTag(holder);
        }
        else
        {
            holder = (ClientHolder)row.getTag();
        }

        SessionInfo si= (SessionInfo)getItem(position);
        holder.clientName.setText(si.getName());
        // The position is set again on every bind because a recycled row's box may previously have
        // belonged to another client.
        holder.allowControl.setTag(position);
        // The listener is detached before setChecked so that restoring the state from the manager
        // does not fire the fragment's onCheckedChanged and resend control commands; it is
        // reattached after the state is set.
        holder.allowControl.setOnCheckedChangeListener(null);
        // checked only if this client is the controlling one
        if(p2pSessionManager.getControlledByClientID() != null
                && si.getPeerId().equals(p2pSessionManager.getControlledByClientID())){
            holder.allowControl.setChecked(true);
        }
        else {
            holder.allowControl.setChecked(false);
        }
        holder.allowControl.setOnCheckedChangeListener(allowControlChangeListener);

        return row;
    }
}
