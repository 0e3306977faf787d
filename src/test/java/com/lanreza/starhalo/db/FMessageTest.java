/*
 * Checks a pushed message's path. Gson turns the server JSON into a MessageRequestEntity, and
 * getFMessage makes that into an FMessage. shouldNotify decides by the notify window and by
 * whether the message was already shown. analysis posts the notification and stores the message.
 * The tap's intent data goes through DispatchEventParser to an event type and item id.
 * BaseContext.init runs first in each test, before any message call.
 */
package com.lanreza.starhalo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.entity.MessageRequestEntity;
import com.lanreza.starhalo.helper.DispatchEventParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FMessageTest {

    /** A pulled message inside its time window is shown once, then kept as shown. */
    @Test
    public void pulledMessageIsShownOnceInsideItsWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseContext.init(app, true);
        // The window runs from 2000 to 2999, so the current time falls inside it. The "id" of 7 is
        // the notification id looked up below.
        MessageRequestEntity pulled = new Gson().fromJson("{\"message_id\":\"m1\",\"action\":\"open_video\","
                + "\"title\":\"New\",\"text\":\"A video\",\"item_id\":\"v1\",\"id\":7,"
                + "\"notify_time\":\"2000-01-01 00:00:00\",\"notify_end_time\":\"2999-01-01 00:00:00\"}",
                MessageRequestEntity.class);
        FMessage message = MessageRequestEntity.getFMessage(pulled);
        assertTrue(message.shouldNotify(message));

        // Only an end time is given, and it lies in 2001, so the window is already over and
        // shouldNotify gives false.
        FMessage late = MessageRequestEntity.getFMessage(new Gson().fromJson(
                "{\"message_id\":\"m2\",\"notify_end_time\":\"2001-01-01 00:00:00\"}", MessageRequestEntity.class));
        assertFalse(late.shouldNotify(late));

        // analysis runs on a worker thread and the test blocks on get(), as the database refuses
        // main-thread queries. By then the notification is posted and the row is stored.
        Executors.newSingleThreadExecutor().submit(() -> { message.analysis(message); return null; }).get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("New", shadowOf(shadowOf(nm).getNotification(7)).getContentTitle().toString());

        // Read back from the database, the message is marked shown, which alone now keeps
        // shouldNotify false inside the same window.
        FMessage stored = Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance(app).fMessageDao().getFMessage("m1")).get();
        assertTrue(stored.hasShow());
        assertFalse(stored.shouldNotify(stored));
    }

    /** A push's tap opens the page of its item, of the kind its action names (open_pic: the picture page). */
    @Test
    public void pushLinkOpensTheItemPageOfItsAction() {
        BaseContext.init(RuntimeEnvironment.getApplication(), true);
        FMessage message = new FMessage();
        message.setAction("open_pic");
        message.setItem_id("p1");
        // The intent's data URI is parsed back into a DispatchEvent; open_pic maps to
        // picture_detail, with the item id carried as itemId.
        DispatchEvent event = new DispatchEventParser(message.getIntent(message).getData()).parse();
        assertEquals("picture_detail", event.getEventType());
        assertEquals("p1", event.getParams("itemId"));
    }
}
