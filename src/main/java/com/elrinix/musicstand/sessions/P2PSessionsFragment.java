/*
 * Drives the peer-to-peer session setup screen through a ViewFlipper whose children are shown for
 * idle (0), choosing a server as a client (1), connected as a client (2) and hosting a session
 * (3). Button clicks first change the shared P2PSessionManager's session and then flip to the
 * matching child. StateChangedEvent posts on the scoped bus copy the manager's available servers
 * and connected devices into the servers and clients lists that back the two adapters. On a host,
 * toggling a client row's check box hands control to that client through the manager.
 */
package com.elrinix.musicstand.sessions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.sessions.events.P2PInitializationError;
import com.elrinix.musicstand.sessions.events.SessionSetupClosingEvent;
import com.elrinix.musicstand.sessions.events.StateChangedEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class P2PSessionsFragment extends BusAwareFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Obtained from the factory's instance when the fragment is constructed; every session action
     * and state query in this fragment goes through it.
     */
    private final P2PSessionManager p2pSessionManager = P2PSessionManagerFactory.getInstance().getSessionManager();

    private ViewFlipper sessionsViews;
    private ListView serverListView;
    private ListView clientListView;
    private TextView connectedToSessionInfo;

    /**
     * These lists are owned by the fragment and handed to the adapters by reference, so they are
     * cleared and refilled in place and followed by notifyDataSetChanged rather than replaced.
     */
    private final List<SessionInfo> servers = new ArrayList<>();
    private final List<SessionInfo> clients = new ArrayList<>();

    private SessionsServerListAdapter serverListAdapter;
    private SessionsClientListAdapter clientListAdapter;

    /**
     * Format string read in onViewCreated; its placeholder receives the connected server's display
     * name.
     */
    private String connectedToSessionString;

    public static P2PSessionsFragment newInstance(){
        return new P2PSessionsFragment();
    }

    /* * * * * * * * * *
     * LIFECYCLE METHODS
     * * * * * * * * * */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the @Subscribe handlers below receive session events from the scoped
        // bus.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2p_sessions_fragment, null);

        sessionsViews = (ViewFlipper) view.findViewById(R.id.sessions_views);
        // The fade animations play whenever the flipper switches between the session screens.
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_short);
        sessionsViews.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_short);
        sessionsViews.setOutAnimation(out);

        serverListView = (ListView) view.findViewById(R.id.server_list);
        clientListView = (ListView) view.findViewById(R.id.client_list);

        connectedToSessionInfo = (TextView) view.findViewById(R.id.connected_to_session_info);

        TextView sessionStartedContent = (TextView) view.findViewById(R.id.session_started_information);
        String sessionStartedMessage = getResources().getString(R.string.sessions_session_started_text);
        // Inserts the generated device name, for example "First's Device", into the localized
        // started-session message.
        sessionStartedMessage = String.format(sessionStartedMessage, SessionIdGenerator.generateDeviceName());
        sessionStartedContent.setText(sessionStartedMessage);

        Button startNewSessionButton = (Button) view.findViewById(R.id.start_new_session_button);
        startNewSessionButton.setOnClickListener(v -> startNewSessionTouched());
        Button connectToSessionButton = (Button) view.findViewById(R.id.connect_to_session_button);
        connectToSessionButton.setOnClickListener(v -> connectToSessionTouched());
        Button cancelConnectToSessionButton = (Button) view.findViewById(R.id.cancel_session_selection_button);
        cancelConnectToSessionButton.setOnClickListener(v -> cancelClientSelectionTouched());
        Button disconnectFromSessionButton = (Button) view.findViewById(R.id.disconnect_from_session_button);
        disconnectFromSessionButton.setOnClickListener(v -> closeClientSessionTouched());
        Button closeSessionButton = (Button) view.findViewById(R.id.close_session_button);
        closeSessionButton.setOnClickListener(v -> closeServerSessionTouched());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        connectedToSessionString = getResources().getText(R.string.sessions_connected_to_session_text).toString();

        // Restores the screen for a session that already exists, because the manager holds session
        // state apart from this view: a client gets the connected text and child 2, a host gets
        // child 3, and with no session child 0 is shown.
        if(p2pSessionManager.sessionActive()){
            if(p2pSessionManager.isClient()){
                String connectedServerName = p2pSessionManager.getConnectedToServerDisplayName();
                connectedServerName = String.format(connectedToSessionString, connectedServerName);
                connectedToSessionInfo.setText(connectedServerName);
                sessionsViews.setDisplayedChild(2);
            }
            else {
                sessionsViews.setDisplayedChild(3);
                // Filled before the client adapter below is built, so a host's list shows its
                // current devices as soon as it appears.
                clients.clear();
                clients.addAll(p2pSessionManager.connectedDevices());
            }
        }
        else {
            sessionsViews.setDisplayedChild(0);
        }

        serverListAdapter = new SessionsServerListAdapter(getActivity(), R.layout.sessions_server_item, servers);
        serverListView.setAdapter(serverListAdapter);
        // Positions index straight into servers because that list backs the adapter; tapping a row
        // asks the manager to join that server and shows the connected screen.
        serverListView.setOnItemClickListener((parent, view1, position, id) -> {
            SessionInfo si = servers.get(position);
            p2pSessionManager.connectToServer(si);
            sessionsViews.setDisplayedChild(2);
        });

        // The fragment itself is passed as the check-box listener, and the manager is passed so
        // each row can tell whether its client is the controlling one.
        clientListAdapter = new SessionsClientListAdapter(getActivity(), R.layout.sessions_client_item, clients, this, p2pSessionManager);
        clientListView.setAdapter(clientListAdapter);
        clientListView.setOnItemClickListener((parent, view12, position, id) -> {

        });

    }

    /* * * * * *
     * BUTTONS
     * * * * * */

    public void startNewSessionTouched(){
        // Each button handler changes the manager's session first and then flips to the screen for
        // the new state: 3 for hosting, 1 for choosing a server, 0 for idle.
        p2pSessionManager.createNewServerSession();
        sessionsViews.setDisplayedChild(3);
    }

    public void connectToSessionTouched(){
        p2pSessionManager.createNewClientSession();
        sessionsViews.setDisplayedChild(1);
    }

    public void cancelClientSelectionTouched(){
        // Cancelling the server search, leaving as a client and closing a hosted session all close
        // the manager's session and return to the idle screen.
        p2pSessionManager.closeSession();
        sessionsViews.setDisplayedChild(0);
    }

    public void closeClientSessionTouched(){
        p2pSessionManager.closeSession();
        sessionsViews.setDisplayedChild(0);
    }

    public void closeServerSessionTouched(){
        p2pSessionManager.closeSession();
        sessionsViews.setDisplayedChild(0);
    }

    /* * * * * * *
     * CHECKBOXES
     * * * * * * */

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the row position stored by SessionsClientListAdapter.getView, which indexes
        // this same clients list.
        int clientPosition = (Integer) buttonView.getTag();
        SessionInfo si = clients.get(clientPosition);

        // Cleared before either branch so that at most one client holds control; when the box is
        // unchecked, the host's own peer id is sent instead of a client's.
        p2pSessionManager.clearControlledByClientID();

        if(isChecked){
            p2pSessionManager.setControlledByClientID(si.getPeerId());
            p2pSessionManager.serverSendUseAltServerPeerId(si.getPeerId());
        }
        else {
            p2pSessionManager.serverSendUseAltServerPeerId(p2pSessionManager.peerId());
        }

    }

    /* * * * * * * * *
     * EVENTS HANDLERS
     * * * * * * * * */

    @Subscribe
    public void onP2PInitializationError(P2PInitializationError error){
    }

    /**
     * Fires when the session setup is being closed.
     * @param ev event
     */
    @Subscribe
    public void onSessionSetupClosing(SessionSetupClosingEvent ev){
        // Only need to clean up here if this screen
        // is closing due to being not initialized
        if(!p2pSessionManager.sessionActive() && p2pSessionManager.sessionInInitialState()){
            // Teardown happens only when no session is active and the manager is still in its
            // initial state, so a running session is left untouched when this screen closes.
            p2pSessionManager.closeSession();
            sessionsViews.setDisplayedChild(0);
        }
    }

    @Subscribe
    public void onStateChanged(StateChangedEvent ev){
        // Both lists are rebuilt wholesale from the manager on every state change instead of being
        // patched, so their order follows the manager's lists.
        servers.clear();
        servers.addAll(p2pSessionManager.availableServers());
        serverListAdapter.notifyDataSetChanged();

        clients.clear();
        clients.addAll(p2pSessionManager.connectedDevices());
        clientListAdapter.notifyDataSetChanged();

        /*
         * Whenever the state changes, pick the
         * screen that represents that state
         */
        if(p2pSessionManager.sessionActive()){
            // Only the client's connected text is refreshed here; the displayed child stays as the
            // buttons set it.
            if(p2pSessionManager.isClient()){
                String connectedServerName = p2pSessionManager.getConnectedToServerDisplayName();
                connectedServerName = String.format(connectedToSessionString, connectedServerName);
                connectedToSessionInfo.setText(connectedServerName);
            }
        }
        else {
            // When a session ends while the connected-client screen is showing, the screen falls
            // back to idle; other screens keep their current child.
            if(sessionsViews.getDisplayedChild() == 2){
                sessionsViews.setDisplayedChild(0);
            }
        }
    }

}
