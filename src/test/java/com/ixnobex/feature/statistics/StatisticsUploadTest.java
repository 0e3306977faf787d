/*
 * Checks that statistics events reach the log route of a per-test server by two paths: the
 * EventLogger builder and LogIpcClient. setUp starts the server in a temporary folder, prepares
 * InfraTestEnv and its network, and registers StatisticsHostFactory for EventService. The test
 * configures the log URL and path, sends one event each way, flushes the dispatcher, and waits
 * until the IPC event is recorded. It then checks that the builder event kept its vid field.
 */
package com.ixnobex.feature.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixnobex.feature.base.host.EventService;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.feature.statistics.config.StatisticsConfig;
import com.ixnobex.feature.statistics.inside.LogIpcClient;
import com.ixnobex.feature.statistics.inside.StatisticsDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;
import standin.server.StatisticsRoutes;

/** Events from the event builder and from another process (provider IPC) are batched and POSTed to the log host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsUploadTest {
    /**
     * Gives each test a fresh root folder, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, unlike the class-level servers in the other tests, and
        // tearDown stops it.
        server = StandInServer.start(0, dir.getRoot());
        InfraTestEnv.setUp();
        InfraTestEnv.setUpNetwork(3600, "http://upload.service.example");
        // EventService is found through ServiceLocator, so this registration has to come before
        // onConfigReady runs in the test.
        ServiceLocator.register(EventService.class, new StatisticsHostFactory());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsReachTheLogHost() throws Exception {
        new StatisticsInitializer().onConfigReady(new StatisticsConfig.Builder()
                .setServerUrl("http://log.service.example").setLogPath("/api/log/addlogs_public").build());
        EventLogger.event("video_list_play").put("vid", "42").send();
        HashMap<String, String> fromOtherProcess = new HashMap<>();
        fromOtherProcess.put("action", "ipc_event");
        // This is the second route, beside EventLogger. The map carries only an action.
        LogIpcClient.addLog(fromOtherProcess, 0);
        // Sends the queued batch now instead of waiting for the dispatcher's own timing.
        StatisticsDispatcher.getInstance().flush();

        final StatisticsRoutes routes = server.part(StatisticsRoutes.class);
        // Only the IPC event is awaited. The builder event is looked up afterwards in the same
        // recorded list.
        InfraTestEnv.await(() -> routes.events().toString().contains("action=ipc_event"));
        Map<String, String> played = null;
        // If several events match, the last one wins. If none matches, played stays null and the
        // get below throws, which fails the test.
        for (Map<String, String> event : routes.events()) {
            if ("video_list_play".equals(event.get("action"))) played = event;
        }
        assertEquals("42", played.get("vid"));
    }
}
