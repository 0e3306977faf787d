/*
 * A process-wide singleton broadcast receiver that works out the current network state and passes
 * it to every registered listener. The state is the active network's own state when it is
 * connected or connecting. It is null when the broadcast's noConnectivity extra is true, and
 * UNKNOWN otherwise. Any exception on the way is swallowed, and then no further listener is
 * called.
 */
package com.elravo.adn.ucads.nativeres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public final class NetworkReceiver extends BroadcastReceiver {
	private static NetworkReceiver instance = new NetworkReceiver();

	List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

	private NetworkReceiver() {
	}

	public static NetworkReceiver getInstance() {
		return instance;
	}

	public interface NetworkStateListener {
		void onNetworkStateChanged(android.net.NetworkInfo.State state);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
            // Broadcasts without extras are ignored, as are those received while the app lacks
            // ACCESS_NETWORK_STATE; no listener is called for them.
            if (intent.getExtras() == null) return;

            if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return;

            NetworkInfo info = cm.getActiveNetworkInfo();
            android.net.NetworkInfo.State state = android.net.NetworkInfo.State.UNKNOWN;

            if (info != null && info.isConnectedOrConnecting()) {
                state = info.getState();
            } else {
                // For example, with no active network and no noConnectivity extra, listeners get
                // UNKNOWN, not null.
                if (intent.getBooleanExtra("noConnectivity", false)) {
                    state = null;
                }
            }

            for (NetworkStateListener listener : listeners) {
                listener.onNetworkStateChanged(state);
            }
        } catch (Exception e) {
		}
	}


}
