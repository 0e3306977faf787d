/*
 * Binds to the Play services advertising id service, waits for its binder, sends one raw binder
 * transaction and reads the id string from the reply. The connection callback hands the binder
 * over through a one-slot queue while this thread blocks for up to ten seconds. The service is
 * unbound on every exit after a successful bind.
 */
package com.ixnobex.feature.activation.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id straight from the Play services binder, without the client library.
 * Must be called off the main thread; throws when the service can't be bound.
 */
public class AdvertisingIdHelper {

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Can not be called in main thread!");
        }
        // Throws NameNotFoundException when Play services is not installed.
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        // A capacity of 1 holds the binder handed over by onServiceConnected; offer drops any
        // later binder instead of blocking the callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no service matched or binding was refused; nothing was
        // bound, so no unbind is needed before throwing.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not available");
        }
        try {
            // Waits up to 10 seconds; null means the service did not connect in time.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service timeout");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must come first for the service to accept the transaction;
                // readException rethrows an error the service wrote into the reply before the id
                // string is read.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return new Info(reply.readString());
            } finally {
                // Parcels come from a shared pool and go back to it here on both success and
                // failure.
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds on every exit after a successful bind, including the timeout and transaction
            // errors, so the service connection is not left open.
            context.unbindService(connection);
        }
    }
}
