package com.elrinix.pco.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches connectivity broadcasts and tells each registered Handler about every change. The
 * Message carries the handler's "what" and a data Bundle with IS_CONNECTED, NETWORK_INFO,
 * OTHER_NETWORK_INFO, REASON and IS_FAILOVER.
 */
public class NetworkConnectivityListener {

    private final Map<Handler, Integer> handlers = new HashMap<>();
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            Bundle data = new Bundle();
            data.putBoolean("IS_CONNECTED",
                    !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            data.putParcelable("NETWORK_INFO",
                    (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
            data.putParcelable("OTHER_NETWORK_INFO",
                    (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO));
            data.putString("REASON", intent.getStringExtra(ConnectivityManager.EXTRA_REASON));
            data.putBoolean("IS_FAILOVER", intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false));
            synchronized (handlers) {
                for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
                    Message message = Message.obtain(entry.getKey(), entry.getValue());
                    message.setData(data);
                    entry.getKey().sendMessage(message);
                }
            }
        }
    };

    /**
     * Registers the receiver once; later calls while listening do nothing. The last (sticky)
     * connectivity broadcast, if the system kept one, is delivered soon after.
     */
    public synchronized void startListening(Context context) {
        if (!listening) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            listening = true;
        }
    }

    public synchronized void stopListening(Context context) {
        if (listening) {
            context.unregisterReceiver(receiver);
            listening = false;
        }
    }

    /**
     * Messages sent to target carry what as their "what".
     */
    public void registerHandler(Handler target, int what) {
        synchronized (handlers) {
            handlers.put(target, what);
        }
    }

    public void unregisterHandler(Handler target) {
        synchronized (handlers) {
            handlers.remove(target);
        }
    }
}
