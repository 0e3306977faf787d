package com.lanreza.starhalo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.utils.NetworkUtils;

/**
 * Registered by HomeActivity for connectivity changes: keeps the network type request header
 * ("k_net", set once by HeaderMap.init) in step with the current network.
 */
public class APPReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            HeaderMap.getInstance().setHeader("k_net", NetworkUtils.getNetworkTypeName().toLowerCase());
        }
    }
}
