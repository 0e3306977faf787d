/*
 * Feeds a Firebase RemoteMessage into MyFirebaseMessagingService under Robolectric and waits for
 * the NotificationManager shadow to record the notification it produces. BaseContext is
 * initialised and StarHaloApplication is loaded on the main thread before the service runs. The
 * checks are on the number of posted notifications and on the content title carried in the message
 * JSON.
 */
package com.lanreza.starhalo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.app.StarHaloApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageTest {

    /** A push carrying a message is parsed, shown as a notification and stored as shown. */
    @Test
    public void pushIsShownAsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseContext.init(app, true);
        // In the app's process the application class is loaded on the main thread at start.
        StarHaloApplication.isInBackground();
        // The payload is one JSON string under the "msg" data key, and its title is what the
        // notification must show.
        JSONObject msg = new JSONObject().put("message_id", "m1").put("action", "open_video")
                .put("title", "A new video").put("text", "Watch it now").put("item_id", "v1");
        RemoteMessage push = new RemoteMessage.Builder("push@starhalo").addData("msg", msg.toString()).build();

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to about 5 s (250 rounds of 20 ms), idling the main looper each round, and
        // stops as soon as one notification is recorded.
        for (int i = 0; i < 250 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A new video", shadowOf(shown).getContentTitle().toString());
    }
}
