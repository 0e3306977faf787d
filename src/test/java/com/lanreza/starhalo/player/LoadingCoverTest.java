package com.lanreza.starhalo.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The loading overlay shows only when a start takes longer than its delay, and goes on prepare. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingCoverTest {

    @Test
    public void overlayShowsAfterDelayAndHidesWhenPrepared() {
        LoadingCover cover = new LoadingCover(RuntimeEnvironment.getApplication());
        View view = cover.getView();

        cover.onPlayerEvent(-99018, null); // prepared: nothing loading
        assertEquals(View.GONE, view.getVisibility());

        cover.onPlayerEvent(-99001, null); // data source set: loading starts
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());

        cover.onPlayerEvent(-99018, null); // prepared
        assertEquals(View.GONE, view.getVisibility());
    }
}
