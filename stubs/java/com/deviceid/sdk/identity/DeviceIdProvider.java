// Stand-in for the device-id library's DeviceIdProvider: one random 24-character device id per
// install, kept in the app's private preferences (used for both ids).
package com.deviceid.sdk.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceIdProvider {
    public static synchronized DeviceIdInfo getDeviceIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_id_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            prefs.edit().putString("utdid", id).apply();
        }
        return new DeviceIdInfo(id, id);
    }
}
