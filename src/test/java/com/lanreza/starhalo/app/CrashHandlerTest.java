package com.lanreza.starhalo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnobex.feature.base.host.EventService;
import com.ixnobex.feature.base.publish.RecordedEvents;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.lanreza.starhalo.helper.NetworkChecker;
import com.lanreza.starhalo.upload.LogUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer;

/**
 * An uncaught exception is written to the crash log directory before it is passed on; a
 * feedback's log zip goes up to the server; a network check reports its ping's outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLogged() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            CrashHandler.INSTANCE.install();
            File dir = CrashHandler.getCrashDir(StarHaloApplication.getInstance());
            List<String> before = Arrays.asList(dir.list());
            RuntimeException crash = new RuntimeException("boom at launch");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // the directory may already hold logs of earlier crashes in this process
            File[] logs = dir.listFiles((d, name) -> !before.contains(name));
            assertEquals(1, logs.length);
            String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("boom at launch"));
            assertEquals(crash, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * The crash logs and the day's log file (the app keeps every day's file: max 0) are zipped; the
     * zip outlives the clean-up and is PUT where the server says.
     */
    @Test
    public void logZipIsUploaded() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("logzip").toFile());
        try {
            File crashLog = new File(CrashHandler.getCrashDir(StarHaloApplication.getInstance()), "1.log");
            Files.write(crashLog.toPath(), "boom".getBytes(StandardCharsets.UTF_8));
            new LogUploader().startUpload("42");

            String put = null;
            for (int i = 0; i < 100 && put == null; i++) {
                Thread.sleep(100);
                put = server.log().stream().filter(l -> l.startsWith("PUT ") && l.contains("/42.zip"))
                        .findFirst().orElse(null);
            }
            assertTrue(server.log().toString(), put != null && put.contains("-> 200"));
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            assertTrue(put, put.contains("zip_temp/" + day + ".log"));
            assertFalse(crashLog.exists());
        } finally {
            server.stop();
        }
    }

    /**
     * A network check's event carries both the ping's success and its packet-loss outcome (no ping
     * runs on this host: a failed, lossy check) beside the YouTube fields.
     */
    @Test
    public void networkCheckReportsPacketLoss() throws Exception {
        RecordedEvents events = new RecordedEvents();
        ServiceLocator.register(EventService.class, events);
        // another check in this process within 30 s would hold this one back
        Field lastCheckTime = NetworkChecker.class.getDeclaredField("lastCheckTime");
        lastCheckTime.setAccessible(true);
        lastCheckTime.setLong(null, 0L);

        NetworkChecker.INSTANCE.checkAndReport("feedback", "api.sampleapp.example", false);
        // the app's own launch check may land here too: count only this feedback check
        List<Map<String, String>> sent = new ArrayList<>();
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(100);
            events.sent.stream().filter(e -> "network_check".equals(e.get("action"))
                    && "feedback".equals(e.get("action_type"))).forEach(sent::add);
        }

        assertEquals(1, sent.size());
        assertEquals("fail", sent.get(0).get("item_type"));
        assertEquals("loss", sent.get(0).get("item_status"));
        assertEquals("", sent.get(0).get("ser_type"));
    }
}
