// A stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessaging): there is no
// FCM server here, so upstream messages are only logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void send(RemoteMessage message) {
        Log.d("FirebaseMessaging", "upstream " + message);
    }
}
