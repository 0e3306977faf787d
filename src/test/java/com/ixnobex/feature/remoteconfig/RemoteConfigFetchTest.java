/*
 * Checks the remote-config feature against a StandInServer that each test starts in a temporary
 * folder. A stored config is fetched on init, read back through getConfig and written to a cache
 * file. A failure also reaches every listener, even when one removes itself while being told.
 * Listeners record results in lists that InfraTestEnv.await polls.
 */
package com.ixnobex.feature.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.feature.remoteconfig.api.ConfigSetting;
import com.ixnobex.feature.remoteconfig.api.FetchListener;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.ConfigRoutes;
import standin.server.StandInServer;

/** Init fetches through the provider signal, listeners hear the result, values and the cache file follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigFetchTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, in the rule's folder, stopped in tearDown.
        server = StandInServer.start(0, dir.getRoot());
        context = InfraTestEnv.setUp();
        InfraTestEnv.setUpNetwork(3600, "http://upload.service.example");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchedConfigIsReadableAndCached() throws Exception {
        JsonObject addr = new JsonObject();
        addr.addProperty("backup_api", "http://backup.service.example");
        // Stored under group base and key addr, the same pair read back below.
        server.part(ConfigRoutes.class).put("base", "addr", addr);

        final List<Boolean> results = new ArrayList<>();
        // Added before init, so the result of the fetch init starts is heard.
        RemoteConfig.INSTANCE.addFetchListener(results::add);
        RemoteConfig.INSTANCE.init(new ConfigSetting.Builder(context)
                .setServerHost("http://api.service.example")
                .setServerPath("/api/app/new_conf/get")
                .build());
        // Waits for a successful fetch; a false result alone keeps it waiting.
        InfraTestEnv.await(() -> results.contains(true));

        assertEquals("http://backup.service.example",
                RemoteConfig.INSTANCE.getConfig("base", "addr").getString("backup_api", ""));
        // The cache lies under the app's external files directory and may be written after the
        // listeners hear, so it is polled for.
        File cache = new File(context.getExternalFilesDir(null), "config/remote_local_cache.conf");
        InfraTestEnv.await(cache::exists);
        assertTrue(ConfigUtil.INSTANCE.readText(cache).contains("backup.service.example"));
    }

    /** A listener that leaves when told of a failed fetch does not keep the later ones from hearing it. */
    @Test
    public void failedFetchReachesEveryListener() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        RemoteConfig.INSTANCE.addFetchListener(new FetchListener() {
            @Override
            public void onFinish(boolean success) {
                // Removes itself from inside the callback, while listeners are being notified.
                RemoteConfig.INSTANCE.removeFetchListener(this);
            }
        });
        RemoteConfig.INSTANCE.addFetchListener(results::add);
        // Raises the failure notice directly, with no fetch made.
        RemoteConfigManager.INSTANCE.notifyFetchFailure();
        // Ends only if the second listener still heard false after the first one left.
        InfraTestEnv.await(() -> results.contains(false));
    }
}
