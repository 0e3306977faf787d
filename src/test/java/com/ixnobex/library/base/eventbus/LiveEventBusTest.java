/*
 * Checks that an observer on a LiveEventBus channel, owned by an activity that has been paused and
 * stopped, still gets a value set at once. After the activity is destroyed it gets nothing more.
 */
package com.ixnobex.library.base.eventbus;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveEventBusTest {

    /** A screen stopped under another one still gets the bus's events at once, until it is destroyed. */
    @Test
    public void deliversToStoppedOwnerUntilDestroyed() {
        // setup() takes the activity through create, start and resume, so the owner is active when
        // observe is called.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<String> got = new ArrayList<>();
        LiveEventBus.BusLiveData<String> channel = LiveEventBus.get().with("key_test_event", String.class);
        channel.observe(screen.get(), got::add);
        screen.pause().stop();
        // No looper idle follows, so the assertion can only pass if "tap" is delivered inside
        // setValue while the owner is stopped.
        channel.setValue("tap");
        screen.destroy();
        // Once the owner is destroyed the observer is gone, so "late" must not be added.
        channel.setValue("late");
        assertEquals(Collections.singletonList("tap"), got);
    }
}
