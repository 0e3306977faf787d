/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. Each incoming message is processed
 * on a background thread. Its arrival is first reported as a "pushmsg_reach" event. Then the JSON
 * in its "msg" data field is parsed into an FMessage and given to MessageManager for handling. A
 * refreshed token is sent to the backend through SyncStatusRequest, reported as a "pushmsg_token"
 * event and passed to AppsFlyer for uninstall tracking.
 */
package com.lanreza.starhalo.service;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.account.MessageManager;
import com.lanreza.starhalo.api.SyncStatusRequest;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.FMessage;
import com.lanreza.starhalo.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    // All handling runs in a Runnable that captures remoteMessage, so onMessageReceived returns
    // before the message is processed.
    ExecutorHolder.runInBackground(new Runnable() {
      @Override
      public void run() {
        Logger.logDebug("MyFirebaseMessagingServ", "onMessageReceived: " + remoteMessage.toString());
        Logger.logDebug("MyFirebaseMessagingServ", "onMessageReceived Priority \uff1a" + remoteMessage.getPriority());
        Logger.logDebug("MyFirebaseMessagingServ", "onMessageReceived From \uff1a" + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();

        // item_name is the raw "msg" string, or empty when there is no data map; wait_time carries
        // the platform's send timestamp; item_status records whether the app was in the background
        // on arrival.
        EventLogger.event("pushmsg_reach")
            .param("item_name", data == null ? "" : data.get("msg"))
            .param("item_src", remoteMessage.getFrom())
            .param("wait_time", String.valueOf(remoteMessage.getSentTime()))
            .param("item_status", StarHaloApplication.isInBackground() ? "background"
                : "foreground")
            .param("item_fmt", "push")
            .report();

        if (data != null && data.size() > 0) {
          Logger.logDebug("MyFirebaseMessagingServ", "Message data payload: " + data);
          String msg = data.get("msg");
          // This return leaves run() only; a message without "msg" has still been reported above
          // but is never parsed.
          if (msg == null) {
            return;
          }
          Logger.logDebug("MyFirebaseMessagingServ", "handleMessage =====>" + msg);
          JSONObject messageJson = JsonUtils.parseObject(msg);

          // When parseObject yields null, the message is dropped without further handling.
          if (messageJson != null) {
            FMessage fMessage = MessageManager.getInstance(MyFirebaseMessagingService.this)
                .parseMessage(messageJson, remoteMessage.getSentTime());
            // Send time and the "push" reach type are stamped after parsing, so these two fields
            // hold these values whatever parseMessage set.
            fMessage.setSend_time(remoteMessage.getSentTime());
            fMessage.setReach_type("push");
            MessageManager.getInstance(MyFirebaseMessagingService.this).handleMessage(fMessage);
          }

          if (remoteMessage.getNotification() != null) {
            Logger.logDebug("MyFirebaseMessagingServ", "Message Notification Body: "
                + remoteMessage.getNotification().getBody());
          }
        }
      }
    });
  }

  @Override
  public void onNewToken(String token) {
    // The token passed onward is read back from FirebaseInstanceId; when getInstance gives null,
    // nothing is sent anywhere.
    FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
    if (instanceId != null) {
      String newToken = instanceId.getToken();
      updateTokenOnServer(newToken);
      AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), newToken);
    }
  }

  /**
   * Both request callbacks only log, so a failed upload gets no further handling in this method;
   * the "pushmsg_token" event is reported whatever the request outcome.
   */
  public static void updateTokenOnServer(String newToken) {
    Logger.logDebug("MyFirebaseMessagingServ", "Update  token to server: " + newToken);

    SyncStatusRequest.fetchSyncStatus(newToken, new NetworkRequest2.ResponseCallback<String>() {
      @Override
      public void onSuccess(String result, Object requestTag, boolean isFromCache) {
        Logger.logDebug("MyFirebaseMessagingServ", result);

      }

      @Override
      public void onError(Exception exp, Object requestTag) {
        Logger.logError("MyFirebaseMessagingServ", exp.getMessage());
      }
    }).execute();

    EventLogger.event("pushmsg_token")
        .param("item_name", newToken)
        .report();

  }

  public static String getPushType() {
    return "notification";
  }
}
