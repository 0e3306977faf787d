/*
 * Runs device activation end to end against a local HTTP server. setUp starts the server,
 * registers the activation, app-info, install-config and channel implementations in
 * ServiceLocator, and builds the network layer last. The test then points the activation handler
 * at the server's device paths and starts it. It waits until the server has recorded a device with
 * an install channel. Finally it checks three things: the did the server handed out is the one
 * ActivationDataReader reports, at least one sign-in happened, and later requests carried did and
 * sid as common params.
 */
package com.ixnobex.feature.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnobex.feature.activation.data.ActivationDataReader;
import com.ixnobex.feature.activation.impl.ActivationChannelAdapter;
import com.ixnobex.feature.activation.impl.ActivationImpl;
import com.ixnobex.feature.activation.publish.ActivationHandler;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.base.host.AppInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.api.InstallConfig;
import com.ixnobex.feature.channel.api2.ChannelSdk;
import com.ixnobex.feature.channel.impl.ChannelManager;
import com.ixnobex.feature.network.InfraTestEnv;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.ActivationRoutes;
import standin.server.StandInServer;

/** A fresh device gets a did, signs in and reports its install; the ids then go out as request params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationFlowTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server keeps its data under the rule's temporary folder, which JUnit deletes after
        // each test, so no device carries over between tests.
        server = StandInServer.start(0, dir.getRoot());
        InfraTestEnv.setUp();
        ServiceLocator.register(ActivationHandler.class, new ActivationImpl());
        ServiceLocator.register(AppInfo.class, new ActivationDataReader());
        ServiceLocator.register(InstallConfig.class, new ActivationChannelAdapter());
        InfraTestEnv.registerChannelServices();
        ServiceLocator.register(ChannelSdk.class, new ChannelManager());
        // Built after all the registrations above, because the network layer reads registered
        // services when it is made (the comment test relies on this for the uid param).
        InfraTestEnv.setUpNetwork(3600, "http://upload.service.example");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newDeviceGetsDidThenSignsInAndInstalls() throws Exception {
        ActivationHandler handler = ServiceLocator.get(ActivationHandler.class);
        // The three paths are relative to the api host; reporting is turned off for this run.
        handler.init(new ActivationConfig.ActivationConfigBuilder()
                .setApiHost("http://api.service.example")
                .setDidPath("/api/dev/device/get_did2")
                .setInstallPath("/api/dev/device/install2")
                .setSigninPath("/api/dev/device/signin2")
                .setReportEnabled(false)
                .build());
        handler.start();
        final ActivationRoutes routes = server.part(ActivationRoutes.class);
        // A device with installChannel set means the install call has reached the server. Only the
        // first device in the map is checked, so the test expects a single activation.
        InfraTestEnv.await(() -> !routes.devices().isEmpty()
                && routes.devices().values().iterator().next().installChannel != null);

        ActivationRoutes.Device device = routes.devices().values().iterator().next();
        // The did the server stored must be the one the client kept after the did call.
        assertEquals(device.did, ActivationDataReader.getInstance().getDeviceId());
        assertTrue(device.signins >= 1);
        // the did now rides along as a common request param
        assertEquals(device.did, device.lastParams.get("did"));
        // Only presence is checked for sid, since its value is set by the server at sign-in.
        assertNotNull(device.lastParams.get("sid"));
    }
}
