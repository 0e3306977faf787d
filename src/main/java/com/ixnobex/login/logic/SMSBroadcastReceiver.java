/*
 * Receives the SMS Retriever broadcast and, on success, posts the message text to the event bus
 * under key_event_sms_rece for subscribers elsewhere. A timeout is only logged, and other actions
 * or status codes do nothing.
 */
package com.ixnobex.login.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.eventbus.LiveEventBus;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            //获取短信内容
            if (extras == null) return;
            // The status extra decides whether a message text is present in the extras.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Logger.logError("SMSBroadcastReceiver", "onReceive: " + message);
                    // Subscribers listening on this key receive the raw SMS text.
                    LiveEventBus.get().with("key_event_sms_rece").postValue(message);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    Logger.logError("SMSBroadcastReceiver", "onReceive: time out");
                    // Waiting for SMS timed out
                    break;
            }
        }
    }
}
