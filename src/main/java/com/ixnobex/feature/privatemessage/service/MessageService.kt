/*
 * Bound service whose IMessageService binder start and stop register and unregister MessageCore
 * with the application context. When it is started, START_STICKY asks the system to recreate it
 * after it has been killed.
 */
package com.ixnobex.feature.privatemessage.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.ixnobex.feature.privatemessage.core.MessageCore

class MessageService: Service() {
    companion object


    override fun onBind(intent: Intent?): IBinder? {
        return object:IMessageService.Stub(){
            override fun start() {
                MessageCore.instance.register(applicationContext)
            }

            override fun stop() {
                MessageCore.instance.unregister(applicationContext)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

}
