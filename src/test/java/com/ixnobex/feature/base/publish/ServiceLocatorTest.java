/*
 * Checks that ServiceLocator.get and AppJoint.service agree: both return null for a type never
 * registered, and both return the same instance once one is registered. The second test also sends
 * an event through EventLogger and reads it back from RecordedEvents. An int param arrives as its
 * string form.
 */
package com.ixnobex.feature.base.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ixnobex.feature.base.host.EventService;

import io.github.prototypez.appjoint.AppJoint;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLocatorTest {

    /**
     * Declared only inside the test, so no code can have registered it.
     */
    interface Unregistered {
    }

    @Test
    public void unregisteredTypeGivesNullThroughBothLookups() {
        assertNull(ServiceLocator.get(Unregistered.class));
        assertNull(AppJoint.service(Unregistered.class));
    }

    @Test
    public void eventReachesTheRegisteredEventServiceOnSend() {
        RecordedEvents service = new RecordedEvents();
        ServiceLocator.register(EventService.class, service);
        // The AppJoint lookup must return the very instance given to ServiceLocator.
        assertSame(service, AppJoint.service(EventService.class));

        EventLogger.event("share_click").put("item_id", 42).param("referer", "home").report();

        Map<String, String> sent = service.sent.get(0);
        assertEquals("share_click", sent.get("action"));
        // The int passed to put arrives as the string "42".
        assertEquals("42", sent.get("item_id"));
        assertEquals("home", sent.get("referer"));
    }
}
