/*
 * Turns connectivity broadcasts into available or unavailable calls on registered listeners.
 * onReceive works out the present state, drops it when it matches the last one, then stores it and
 * tells every listener. addListener tells a newcomer the stored state at once, so it needs no
 * broadcast to learn it.
 */
package com.belravan.unnayan.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Connectivity broadcast receiver that tells its listeners when the network comes and goes (each
 * change once; a new listener hears the current state).
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    /**
     * Null until the first broadcast arrives; until then a new listener hears nothing.
     */
    private Boolean connected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        // Repeat broadcasts for the same state, such as two "connected" in a row, stop here, so
        // each listener hears a change once.
        if (connected != null && connected == now) return;
        connected = now;
        for (NetworkStateReceiverListener listener : listeners) notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected == null) return;
        if (connected) listener.networkAvailable();
        else listener.networkUnavailable();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        notifyState(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }
}
