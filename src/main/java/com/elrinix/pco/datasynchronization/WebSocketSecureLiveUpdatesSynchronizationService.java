/*
 * Keeps a WebSocket open to the live-update endpoint for one organization's channel and turns plan
 * events received on it into background WorkManager jobs. onStartCommand reads organization ids
 * from the intent and, for the start action, creates or reuses the socket. A network listener
 * reports connectivity changes through NetworkStateChangeHandler into handleNetworkStateChange,
 * which connects or disconnects that same socket. Text from the current socket is parsed in
 * dispatchLiveUpdate, checked against the channel and the plan namespace, mapped through
 * POSSIBLE_EVENTS_PLAN and passed to one enqueue method. Every request shares one unique work name
 * with APPEND, so the jobs form a single ordered chain.
 */
package com.elrinix.pco.datasynchronization;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.datasynchronization.plans.AvailableSignupsChangedWorker;
import com.elrinix.pco.datasynchronization.plans.ItemAttachmentChangedWorker;
import com.elrinix.pco.datasynchronization.plans.PlanContributionsUpdatedWorker;
import com.elrinix.pco.datasynchronization.plans.PlanPersonStatusChangedWorker;
import com.elrinix.pco.datasynchronization.plans.ReorderPlanItemsWorker;
import com.elrinix.pco.datasynchronization.plans.UpdateNeededPositionsWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanItemTimesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanItemsWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanNotesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanPeopleWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanTimesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanWorker;
import com.elrinix.pco.network.NetworkConnectivityListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.WorkManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

public class WebSocketSecureLiveUpdatesSynchronizationService extends Service {

    public static final String TAG = "WebSocketSecureLiveUpdatesSynchronizationService";

    /**
     * Passed to most workers as input; stays 0 if the intent carried no such extra.
     */
    private int organizationId;
    /**
     * Together with organizationSecret this forms the channel name in getChannel, so changing
     * either one makes startDataSynchronization rebuild the socket.
     */
    private int organizationLegacyId;
    private int organizationSecret;

    /**
     * Started and given mHandler in onStartCommand, then unregistered and stopped in onDestroy.
     */
    private NetworkConnectivityListener networkConnectivityListener = new NetworkConnectivityListener();
    /**
     * Created per service instance; it reaches the service only through a weak reference.
     */
    private final NetworkStateChangeHandler mHandler = new NetworkStateChangeHandler( this );

    /**
     * Each path lists JSON keys from the outer object inward: the channel is read at the top
     * level, while the event, namespace and data are read inside the "text" object.
     */
    private static final String[] CHANNEL_PATH = new String[]{ "channel" };
    private static final String[] EVENT_PATH = new String[]{ "text", "event" };
    private static final String[] NAMESPACE_PATH = new String[]{ "text", "namespace" };
    private static final String[] EVENT_DATA_PATH = new String[]{ "text", "data" };

    // static so that multiple instances synchronize at class level
    private static final Object webSocketLock = new Object();
    /**
     * The socket currently in use; reconnectWebSocket replaces it, so callbacks from an earlier
     * socket no longer match it.
     */
    private WebSocket ws;
    // channel that ws was created for
    private String webSocketChannel;
    /**
     * One adapter instance is added to each socket on connect and removed before disconnect. Only
     * text messages cause any action; the connection callbacks are empty.
     */
    private WebSocketAdapter webSocketAdapter = new WebSocketAdapter() {

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {

        }

        @Override
        public void onStateChanged(WebSocket websocket, WebSocketState newState) {

        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) {

        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {

        }

        @Override
        public void onTextMessage( WebSocket webSocket, String text ) {
            // Comparing against the current ws drops messages from a socket that has just been
            // replaced or is still closing.
            if( webSocket == ws ) {
                dispatchLiveUpdate( text );
            }
        }

    };


    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // With a null intent, as when the system restarts a sticky service, the ids are left
        // unchanged and synchronization is not started here.
        if( intent != null ) {
            organizationId = intent.getIntExtra( "organization_id", 0 );
            organizationLegacyId = intent.getIntExtra( "organization_legacy_id", 0 );
            organizationSecret = intent.getIntExtra( "organization_secret", 0 );
            // Only this exact action string starts synchronization; other actions just update the
            // ids and the network listener.
            if( intent.getAction() != null && intent.getAction().equals( "ACTION_ACTION_START_DATA_SYNCHRONIZATION" ) ) {
                startDataSynchronization();
            }
        }
        // Runs on every start command, not only for the start action, so the service follows
        // connectivity even before a socket exists.
        networkConnectivityListener.startListening( this );
        networkConnectivityListener.registerHandler( mHandler, 0 );
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown runs in reverse order of setup: the socket is closed and dropped first, then
        // the handler is unregistered before the listener stops.
        super.onDestroy();
        // disconnect web socket
        // remove network listener
        disconnectWebSocket();
        ws = null;
        networkConnectivityListener.unregisterHandler( mHandler );
        networkConnectivityListener.stopListening( this );
    }

    @Override
    public IBinder onBind( Intent intent ) {
        // LocalBinder has no members, so a bound client only receives the binder object.
        return mBinder;
    }

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
    }

    /**
     * Example: the first call creates a socket for "live_update_v2_7_9" and records that channel;
     * the channels match, so initiateWebSocketConnection sees the CREATED state and connects. A
     * later intent with legacy id 8 produces "live_update_v2_8_9", which differs from the recorded
     * channel, so reconnectWebSocket replaces the socket.
     */
    private void startDataSynchronization() {
        synchronized( webSocketLock ) {
            // An existing socket is reused unless it was created for another channel; creation
            // happens under the shared lock.
            if( ws == null ) {
                ws = createWebSocket();
            }
        }
        // If creation failed, ws is null and the else branch does nothing, because
        // initiateWebSocketConnection checks for null.
        if( ws != null && !getChannel().equals( webSocketChannel ) ) {
            reconnectWebSocket();
        } else {
            initiateWebSocketConnection();
        }
    }

    /**
     * Acts on two states only. A CLOSED socket is rebuilt through reconnectWebSocket and a fresh
     * CREATED socket is connected. Other states, such as one still connecting, open or closing,
     * are left alone, which keeps repeated network events from opening a second connection.
     */
    private void initiateWebSocketConnection() {
        if( ws != null ) {
            switch( ws.getState() ) {
                case CLOSED:
                    reconnectWebSocket();
                    break;
                case CREATED:
                    connectWebSocket();
                    break;    
            }
            
        }
    }

    private WebSocket createWebSocket() {
        // Connection attempts give up after 5000 milliseconds; the result then arrives through the
        // adapter's onConnectError, which does nothing.
        WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout( 5000 );
        WebSocket socket = null;
        try {
            // The URL is the live-update base URL followed directly by the channel name.
            socket = factory.createSocket( ApiConstants.getLiveUpdateUrl() + getChannel() );
            // Set only after the socket is created, so webSocketChannel always names the channel
            // of the most recent socket that was created successfully.
            webSocketChannel = getChannel();
        } catch( Exception e ) {
            Log.e( TAG, e.getMessage() );
        }
        // Returns null when creation throws; callers store that result in ws, so a failure leaves
        // the service with no socket until the next start command.
        return socket;
    }

    /**
     * The old socket is silenced and closed before its replacement is stored, so none of its late
     * messages pass the identity check in onTextMessage. The new socket is in the CREATED state,
     * so initiateWebSocketConnection connects it without recursing again. If creation returns
     * null, the chain stops quietly.
     */
    private void reconnectWebSocket() {
        if( ws != null ) {
            try {
                // don't listen for any events coming in
                ws.removeListener( webSocketAdapter );
                // close the socket
                ws.disconnect();
                // re-create the socket
                synchronized( webSocketLock ) {
                    ws = createWebSocket();
                }
                // connect the new socket
                initiateWebSocketConnection();
            } catch( Exception e ) {
                Log.e( TAG, e.getMessage() );
            }
        }
    }

    /**
     * The listener is added before the asynchronous connect, so no message that arrives right
     * after the handshake is missed.
     */
    private void connectWebSocket() {
        ws.addListener( webSocketAdapter );
        ws.connectAsynchronously();
    }

    /**
     * ws is kept after disconnecting; once it reaches CLOSED, a later initiateWebSocketConnection
     * sees that state and rebuilds it.
     */
    private void disconnectWebSocket() {
        if( ws != null ) {
            ws.removeListener( webSocketAdapter );
            ws.disconnect();
        }
    }

    /**
     * Expects a message shaped like {"channel": ..., "text": {"event": ..., "namespace": ...,
     * "data": {...}}}. The fields are read in order, so any missing key or a data value that is
     * not an object throws, is logged, and leaves later fields null. The message is then ignored.
     */
    private void dispatchLiveUpdate( String json ) {
        JSONObject obj = null;
        try {
            obj = new JSONObject( json );
        } catch( JSONException e ) {
            Log.e( TAG, e.getMessage() );
        }
        String channel = null;
        String namespace = null;
        String event = null;
        String eventData = null;
        if( obj != null ) {
            try {
                channel = obj.getString( CHANNEL_PATH[ 0 ] );
                event = obj.getJSONObject( EVENT_PATH[ 0 ] ).getString( EVENT_PATH[ 1 ] );
                namespace = obj.getJSONObject( NAMESPACE_PATH[ 0 ] ).getString( NAMESPACE_PATH[ 1 ] );
                // The data object is serialized back to a string because the workers take their
                // serialization as a String.
                eventData = obj.getJSONObject( EVENT_DATA_PATH[ 0 ] ).getJSONObject( EVENT_DATA_PATH[ 1 ] ).toString();
            } catch( JSONException e ) {
                Log.e( TAG, e.getMessage() );
            }
        }
        // Dispatch requires all four values, the service's own channel, the "plan" namespace and a
        // known event. Example: channel "live_update_v2_7_9", namespace "plan" and event
        // "create_item" map to UPDATE_PLAN_ITEMS, so updatePlanItems receives the data string.
        if( channel != null && namespace != null && event != null && eventData != null ) {
            if( getChannel().equals( channel ) ) {
                if( namespace.equals( "plan" ) ) {
                    if( POSSIBLE_EVENTS_PLAN.containsKey( event ) ) {
                        EVENT_TYPE eventType = POSSIBLE_EVENTS_PLAN.get( event );
                        // Each enum constant leads to exactly one enqueue method; a new constant
                        // needs its own case here or its events are dropped without any log.
                        switch( eventType ) {
                            case UPDATE_PLAN:
                                updatePlan( eventData );
                                break;
                            case UPDATE_PLAN_PERSON:
                                updatePlanPeople( eventData );
                                break;
                            case UPDATE_PLAN_PERSON_STATUS:
                                planPersonStatus( eventData );
                                break;
                            case UPDATE_NEEDED_POSITIONS:
                                updateNeededPositions( eventData );
                                break;
                            case UPDATE_PLAN_ITEMS:
                                updatePlanItems( eventData );
                                break;
                            case UPDATE_PLAN_ITEM_ATTACHMENTS:
                                itemAttachmentChanged( eventData );
                                break;
                            case UPDATE_PLAN_ITEM_TIMES:
                                updatePlanItemTimes( eventData );
                                break;
                            case UPDATE_PLAN_NOTES:
                                updatePlanNotes( eventData );
                                break;
                            case UPDATE_PLAN_TIMES:
                                updatePlanTimes( eventData );
                                break;
                            case REORDER_PLAN_ITEMS:
                                reorderPlanItems( eventData );
                                break;
                            case UPDATE_PLAN_CONTRIBUTION:
                                planContributionsUpdated( eventData );
                                break;
                            case UPDATE_AVAILABLE_SIGNUPS:
                                availableSignupsChanged( eventData );
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: legacy id 7 and secret 9 give "live_update_v2_7_9". The name is rebuilt from the
     * current fields on each call, so comparing it against webSocketChannel detects changed ids.
     */
    private String getChannel() {
        return "live_update_v2_" + organizationLegacyId + "_" + organizationSecret;
    }

    /**
     * The socket is connected only when both the listener's flag and the NetworkInfo report a
     * connection; any other report, including a null NetworkInfo, closes it.
     */
    public void handleNetworkStateChange( boolean isNetworkConnected, NetworkInfo networkInfo ) {
        if( isNetworkConnected && networkInfo != null && networkInfo.isConnected() ) {
            initiateWebSocketConnection();
        } else {
            disconnectWebSocket();
        }
    }

    /**
     * Kinds of synchronization triggered by events in the plan namespace.
     */
    private static enum EVENT_TYPE {
        /**
         * Several event names in POSSIBLE_EVENTS_PLAN share one constant, so different server
         * events can trigger the same synchronization.
         */
        UPDATE_PLAN, UPDATE_PLAN_PERSON, UPDATE_PLAN_PERSON_STATUS, UPDATE_NEEDED_POSITIONS,
        UPDATE_PLAN_TIMES, UPDATE_PLAN_ITEMS, UPDATE_PLAN_NOTES, REORDER_PLAN_ITEMS,
        UPDATE_PLAN_ITEM_TIMES, UPDATE_PLAN_ITEM_ATTACHMENTS, UPDATE_PLAN_CONTRIBUTION,
        UPDATE_AVAILABLE_SIGNUPS
    }

    // event name -> synchronization to run
    private static final Map<String, EVENT_TYPE> POSSIBLE_EVENTS_PLAN;
    static {
        // Event names absent from this map are ignored by dispatchLiveUpdate's containsKey check;
        // the map is wrapped as unmodifiable once the class has loaded.
        HashMap<String, EVENT_TYPE> aMap = new HashMap<>();
        aMap.put( "add_plan_person", EVENT_TYPE.UPDATE_PLAN_PERSON );
        aMap.put( "remove_plan_person", EVENT_TYPE.UPDATE_PLAN_PERSON );
        aMap.put( "update_plan_person", EVENT_TYPE.UPDATE_PLAN_PERSON );
        aMap.put( "plan_person_status", EVENT_TYPE.UPDATE_PLAN_PERSON_STATUS );
        aMap.put( "destroy_item", EVENT_TYPE.UPDATE_PLAN_ITEMS );
        aMap.put( "create_item", EVENT_TYPE.UPDATE_PLAN_ITEMS );
        aMap.put( "update_item", EVENT_TYPE.UPDATE_PLAN_ITEMS );
        aMap.put( "create_plan_note", EVENT_TYPE.UPDATE_PLAN_NOTES );
        aMap.put( "update_plan_note", EVENT_TYPE.UPDATE_PLAN_NOTES );
        aMap.put( "destroy_plan_note", EVENT_TYPE.UPDATE_PLAN_NOTES );
        aMap.put( "plan_item_reorder", EVENT_TYPE.REORDER_PLAN_ITEMS );
        aMap.put( "plan_contributions_updated", EVENT_TYPE.UPDATE_PLAN_CONTRIBUTION );
        aMap.put( "available_signups_changed", EVENT_TYPE.UPDATE_AVAILABLE_SIGNUPS );
        aMap.put( "plan_update", EVENT_TYPE.UPDATE_PLAN );
        aMap.put( "update_plan_time", EVENT_TYPE.UPDATE_PLAN_TIMES );
        aMap.put( "add_plan_time", EVENT_TYPE.UPDATE_PLAN_TIMES );
        aMap.put( "remove_plan_time", EVENT_TYPE.UPDATE_PLAN_TIMES );
        aMap.put( "add_item_attachment", EVENT_TYPE.UPDATE_PLAN_ITEM_ATTACHMENTS );
        aMap.put( "remove_item_attachment", EVENT_TYPE.UPDATE_PLAN_ITEM_ATTACHMENTS );
        aMap.put( "update_plan_item_time", EVENT_TYPE.UPDATE_PLAN_ITEM_TIMES );
        aMap.put( "needed_position_quantity", EVENT_TYPE.UPDATE_NEEDED_POSITIONS );
        aMap.put( "needed_position_destroyed", EVENT_TYPE.UPDATE_NEEDED_POSITIONS );
        POSSIBLE_EVENTS_PLAN = Collections.unmodifiableMap( aMap );
    }


    //---------------------------------------------------------------------------
    // Particular LiveUpdates related sync invocation
    //---------------------------------------------------------------------------

    private void updatePlan( String serialization ) {
        // Every request in this section uses the same work name and ExistingWorkPolicy.APPEND; keep them
        // identical so all plan work stays under one name. Some workers take organizationId,
        // others only the serialization.
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanWorkRequest = new OneTimeWorkRequest.Builder(UpdatePlanWorker.class)
                    .setInputData( UpdatePlanWorker.createInputData( organizationId, serialization ) )
                    .build();
            // Under APPEND the new request runs after any pending work with this name, so events
            // are processed in arrival order. If an earlier request in the chain fails or is
            // cancelled, WorkManager also fails or cancels the requests appended after it.
            WorkManager.getInstance( this )
                    .enqueueUniqueWork( "com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanWorkRequest );
        }
    }

    /**
     * Handles adding, removing and updating plan people, giving the worker the organization id and
     * the event data.
     */
    private void updatePlanPeople( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanPeopleWorkRequest = new OneTimeWorkRequest.Builder(UpdatePlanPeopleWorker.class)
                    .setInputData( UpdatePlanPeopleWorker.createInputData( organizationId, serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanPeopleWorkRequest );
        }
    }

    /**
     * Used for the plan_person_status event, which has its own worker separate from the plan
     * people changes.
     */
    private void planPersonStatus( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanPeopleWorkRequest = new OneTimeWorkRequest.Builder(PlanPersonStatusChangedWorker.class)
                    .setInputData( PlanPersonStatusChangedWorker.createInputData( organizationId, serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanPeopleWorkRequest );
        }
    }

    /**
     * Unlike most handlers, this worker receives only the serialization, with no organization id.
     */
    private void planContributionsUpdated( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanPeopleWorkRequest = new OneTimeWorkRequest.Builder(PlanContributionsUpdatedWorker.class)
                    .setInputData( PlanContributionsUpdatedWorker.createInputData( serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanPeopleWorkRequest );
        }
    }

    /**
     * Like planContributionsUpdated, this builds its input from the serialization alone.
     */
    private void availableSignupsChanged( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanPeopleWorkRequest = new OneTimeWorkRequest.Builder( AvailableSignupsChangedWorker.class )
                    .setInputData( AvailableSignupsChangedWorker.createInputData( serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanPeopleWorkRequest );
        }
    }


    /**
     * Covers item creation, update and destruction; one worker is used for all three.
     */
    private void updatePlanItems( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanItemsWorkRequest = new OneTimeWorkRequest.Builder( UpdatePlanItemsWorker.class )
                    .setInputData( UpdatePlanItemsWorker.createInputData( organizationId, serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanItemsWorkRequest );
        }
    }

    /**
     * Covers creating, updating and destroying plan notes.
     */
    private void updatePlanNotes( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanNotesWorkRequest = new OneTimeWorkRequest.Builder( UpdatePlanNotesWorker.class )
                    .setInputData( UpdatePlanNotesWorker.createInputData( organizationId, serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanNotesWorkRequest );
        }
    }

    /**
     * Covers adding, updating and removing plan times.
     */
    private void updatePlanTimes( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanTimesWorkRequest = new OneTimeWorkRequest.Builder( UpdatePlanTimesWorker.class )
                    .setInputData( UpdatePlanTimesWorker.createInputData( organizationId, serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanTimesWorkRequest );
        }
    }

    /**
     * Triggered by both the quantity-change and the destroyed events for needed positions.
     */
    private void updateNeededPositions( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updateNeededPositionsWorkRequest = new OneTimeWorkRequest.Builder( UpdateNeededPositionsWorker.class )
                    .setInputData( UpdateNeededPositionsWorker.createInputData( organizationId, serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updateNeededPositionsWorkRequest );
        }
    }

    /**
     * Reordering passes only the serialization to its worker.
     */
    private void reorderPlanItems( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest reorderPlanItemsWorkRequest = new OneTimeWorkRequest.Builder( ReorderPlanItemsWorker.class )
                    .setInputData( ReorderPlanItemsWorker.createInputData( serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, reorderPlanItemsWorkRequest );
        }
    }

    /**
     * Item time changes pass only the serialization, unlike updatePlanTimes, which also passes the
     * organization id.
     */
    private void updatePlanItemTimes( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest updatePlanItemTimesWorkRequest = new OneTimeWorkRequest.Builder( UpdatePlanItemTimesWorker.class )
                    .setInputData( UpdatePlanItemTimesWorker.createInputData( serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, updatePlanItemTimesWorkRequest );
        }
    }

    /**
     * Adding and removing an item attachment both lead here, with only the serialization passed
     * on.
     */
    private void itemAttachmentChanged( String serialization ) {
        if( serialization != null ) {
            //Worker
            OneTimeWorkRequest itemAttachmentChangedWorkRequest = new OneTimeWorkRequest.Builder( ItemAttachmentChangedWorker.class )
                    .setInputData( ItemAttachmentChangedWorker.createInputData( serialization ) )
                    .build();
            WorkManager.getInstance( this )
                    .enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND, itemAttachmentChangedWorkRequest );
        }
    }



    /**
     * Static with a weak reference, so a pending message does not keep a destroyed service in
     * memory; messages arriving after the service is collected are dropped.
     */
    private static class NetworkStateChangeHandler extends Handler {
        private final WeakReference<WebSocketSecureLiveUpdatesSynchronizationService> mContext;

        public NetworkStateChangeHandler( WebSocketSecureLiveUpdatesSynchronizationService context ){
            mContext = new WeakReference<>( context );
        }

        @Override
        public void handleMessage( Message msg ){
            WebSocketSecureLiveUpdatesSynchronizationService context = mContext.get();
            if ( context == null ) {
                return;
            }
            // Reads the connectivity details from the message bundle by key; only the connected
            // flag and the primary NetworkInfo are passed to the service.
            boolean isNetworkConnected = msg.getData().getBoolean( "IS_CONNECTED" );
            NetworkInfo networkInfo = (NetworkInfo) msg.getData().getParcelable( "NETWORK_INFO" );
            NetworkInfo otherNetworkInfo = (NetworkInfo) msg.getData().getParcelable( "OTHER_NETWORK_INFO" );
            String reason = msg.getData().getString( "REASON" );
            boolean isFailover = msg.getData().getBoolean( "IS_FAILOVER" );
            context.handleNetworkStateChange( isNetworkConnected, networkInfo );
        }
    }

}
