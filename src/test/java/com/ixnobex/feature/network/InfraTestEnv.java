/*
 * Shared setup for the infra tests, each part registered through ServiceLocator. setUp hands the
 * Robolectric application to BaseContext and registers a HostEnvironment over it. setUpNetwork
 * registers a NetworkManagerImpl and configures its net log, and tests call it after setUp.
 * registerChannelServices binds the channel readers and codecs. await lets a test wait for
 * asynchronous results while main-looper work is still delivered.
 */
package com.ixnobex.feature.network;

import android.content.Context;

import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;
import com.ixnobex.feature.channel.impl.GpInstallReferrerReader;
import com.ixnobex.feature.channel.impl.GpReferrerParser;
import com.ixnobex.feature.channel.impl.GpReferrerStore;
import com.ixnobex.feature.channel.impl.InstallSourceParser;
import com.ixnobex.feature.channel.source.ChannelInfoSource;
import com.ixnobex.feature.channel.source.ChannelMapCodecV2;
import com.ixnobex.feature.channel.source.ChannelValueStore;
import com.ixnobex.feature.channel.source.ExtendedChannelMapCodec;
import com.ixnobex.feature.channel.source.LegacyChannelMapCodec;
import com.ixnobex.feature.channel.source.ReferrerSource;
import com.ixnobex.feature.channelv2.provider.WalleChannelMapCodec;
import com.ixnobex.feature.channelv2.provider.WalleSourceFactory;
import com.ixnobex.feature.network.manager.RequestParams;
import com.ixnobex.feature.network.request.netlog.NetLogConfig;
import com.ixnobex.feature.network.request.netlog.NetLogParams;
import com.ixnobex.library.base.BaseContext;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Test setup shared by the infra tests: the host environment and the network layer, as the start path sets them. */
public final class InfraTestEnv {

    /**
     * Only static helpers, so there are no instances.
     */
    private InfraTestEnv() {
    }

    public static Context setUp() {
        // This is Robolectric's application for the current test, and the same object is returned
        // and served by the HostEnvironment.
        final Context context = RuntimeEnvironment.getApplication();
        BaseContext.init(context, false);
        // Any code that looks up HostEnvironment gets this test's context and CryptoHelper's
        // cipher.
        ServiceLocator.register(HostEnvironment.class, new HostEnvironment() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public StringCipher getCipher() {
                return CryptoHelper.getCipher();
            }
        });
        return context;
    }

    /** Configures the network as StarHaloApplication.initNetwork does, with net-log ticks sent to uploadHost. */
    public static void setUpNetwork(int tickSeconds, String uploadHost) {
        // One NetworkManagerImpl serves both as the registered RequestParams and as the holder of
        // the net-log configuration.
        NetworkManagerImpl impl = new NetworkManagerImpl();
        ServiceLocator.register(RequestParams.class, impl);
        // The app name and upload path are fixed, while tickSeconds and uploadHost come from the
        // caller.
        impl.configureNetLog(new NetLogConfig.Builder("starhalo")
                .setLogReport(tickSeconds, 100, uploadHost, "/api/parser/tick/front/5000")
                .setParamProvider(new NetLogParams() {
                    public Map<String, String> getHeaders() { return null; }
                    public Map<String, String> getCommonParams() { return null; }
                    public String getDeviceId() { return null; }
                    public String getAppVersion() { return null; }
                    public String getChannel() { return null; }
                })
                .build());
    }

    /** The channel sources the start path registers for the activation's install settings. */
    public static void registerChannelServices() {
        // Each line binds one implementation to the interface it is looked up by, six
        // registrations in all.
        ServiceLocator.register(ReferrerSource.class, new GpInstallReferrerReader());
        ServiceLocator.register(LegacyChannelMapCodec.class, new InstallSourceParser());
        ServiceLocator.register(ExtendedChannelMapCodec.class, new GpReferrerParser());
        ServiceLocator.register(ChannelValueStore.class, new GpReferrerStore());
        ServiceLocator.register(ChannelInfoSource.ChannelInfoSourceFactory.class, new WalleSourceFactory());
        ServiceLocator.register(ChannelMapCodecV2.class, new WalleChannelMapCodec());
    }

    /** Runs the main looper, its clock going with real time, until the condition holds, at most 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 000 ms of wall time from the call.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each step, so one that already holds returns at once
        // without running the looper. Any exception the condition throws goes to the caller.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advancing the looper clock 20 ms and then sleeping 20 ms keeps looper time in step
            // with real time. Delayed main-thread work fires on time, and background threads get
            // time to finish. At most about 1000 rounds fit in the 20 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
