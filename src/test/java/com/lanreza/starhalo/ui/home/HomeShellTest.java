package com.lanreza.starhalo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.api.DeviceUpdateRequest;
import com.lanreza.starhalo.entity.UpgradeEntity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.AppRoutes;
import standin.server.StandInServer;

/**
 * J10: on a first run (no language chosen yet) HomeActivity sends the user to the language selection;
 * the upgrade offer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeShellTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("home-shell").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunRedirectsToLanguageSelection() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LanguageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** The upgrade prompt's offer (DeviceUpdateRequest) comes only when the server's version is newer than the app's. */
    @Test
    public void upgradeIsOfferedOnlyWhenNewer() throws Exception {
        JsonObject offer = new JsonObject();
        offer.addProperty("ver", "1.0");
        offer.addProperty("verc", 1);
        offer.addProperty("url", "https://www.sampleapp.example/download/starhalo.apk");
        server.part(AppRoutes.class).offerUpgrade(offer);
        assertNull(upgrade());

        offer.addProperty("ver", "2.0");
        offer.addProperty("verc", 2);
        server.part(AppRoutes.class).offerUpgrade(offer);
        assertEquals("2.0", upgrade().getVer());
    }

    private static UpgradeEntity upgrade() throws Exception {
        List<BaseRequestEntity<UpgradeEntity>> answers = new ArrayList<>();
        DeviceUpdateRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<UpgradeEntity>>() {
            @Override public void onSuccess(BaseRequestEntity<UpgradeEntity> data, Object tag, boolean cache) { answers.add(data); }
            @Override public void onError(Exception e, Object tag) { throw new AssertionError(e); }
        }).execute();
        DetailTestSupport.await(server, () -> !answers.isEmpty());
        assertTrue(answers.get(0).isSuccess());
        return answers.get(0).getData();
    }
}
