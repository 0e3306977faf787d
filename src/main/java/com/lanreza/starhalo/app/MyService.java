/*
 * Background service that restarts the MessageManager repeat task on each start. It also logs the
 * start source from its intent and reports a back_service_start event with that source and the
 * process ID. It returns no binder, so it can only be started, not bound.
 */
package com.lanreza.starhalo.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnobex.feature.base.publish.log.Logger;
import com.lanreza.starhalo.account.MessageManager;
import com.ixnobex.feature.base.publish.EventLogger;

public class MyService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(MyService.class.getSimpleName(), "onStartCommand ======>");
        MessageManager.getInstance(this).startRepeatTask("my_service");
        String source = "";
        // A START_STICKY restart can deliver a null intent; the source then stays empty in the
        // reported event.
        if (intent != null) {
            source = intent.getStringExtra("source");
            Logger.logDebug(MyService.class.getSimpleName(), "source is " + source);
        }

        EventLogger.event("back_service_start")
                .addParam("item_src", source)
                .addParam("referer", String.valueOf(android.os.Process.myPid())).report();

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
