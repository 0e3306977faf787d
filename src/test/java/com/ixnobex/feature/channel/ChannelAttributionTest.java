/*
 * Covers two channel sources. The first test registers a host environment, an install config with
 * only the broadcast referrer flag on, and the referrer store, parser and ChannelManager. It
 * delivers one install-referrer broadcast to both receivers and checks pub and sub-pub in
 * ChannelSdk and in PreferenceHelper. Both tests build a small APK with writeApk and read it with
 * Walle's ChannelReader. With a signing block carrying the Walle pair, the map is read back;
 * without one, getMap returns null.
 */
package com.ixnobex.feature.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.api.InstallConfig;
import com.ixnobex.feature.channel.api2.ChannelSdk;
import com.ixnobex.feature.channel.impl.ChannelManager;
import com.ixnobex.feature.channel.impl.GpReferrerParser;
import com.ixnobex.feature.channel.impl.GpReferrerStore;
import com.ixnobex.feature.channel.receiver.GpReferrerBroadcastReceiver;
import com.ixnobex.feature.channel.source.ChannelValueStore;
import com.ixnobex.feature.channel.source.ExtendedChannelMapCodec;
import com.ixnobex.library.base.BaseContext;
import com.lanreza.activationlib.prefs.PreferenceHelper;
import com.lanreza.activationlib.receiver.InstallReferrerReceiver;
import com.meituan.android.walle.ChannelReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Play referrer broadcast sets the install channel; the Walle block of an APK is read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelAttributionTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void referrerBroadcastSetsChannelAndWalleBlockIsRead() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        BaseContext.init(context, false);
        ServiceLocator.register(HostEnvironment.class, new HostEnvironment() {
            public Context getContext() { return context; }
            public StringCipher getCipher() { return null; }
        });
        ServiceLocator.register(InstallConfig.class, new InstallConfig() {
            // Of the referrer flags, only isGpReferrerEnabled returns true, so the broadcast is
            // the only referrer source switched on.
            public boolean isGpInstallReferrerEnabled() { return false; }
            public boolean isGpReferrerEnabled() { return true; }
            public String getAppsFlyerKey() { return ""; }
            public boolean isInstallInfoEnabled() { return false; }
            public boolean isApkSourceEnabled() { return false; }
        });
        ServiceLocator.register(ChannelValueStore.class, new GpReferrerStore());
        ServiceLocator.register(ExtendedChannelMapCodec.class, new GpReferrerParser());
        ServiceLocator.register(ChannelSdk.class, new ChannelManager());

        // The referrer here is unencoded; ChannelParsersTest covers the percent-encoded form.
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=gp_pub&utm_campaign=spring");
        // Both receivers get the same intent, since the asserts read the result from ChannelSdk
        // and from the library's PreferenceHelper keys.
        new GpReferrerBroadcastReceiver().onReceive(context, broadcast);
        new InstallReferrerReceiver().onReceive(context, broadcast);

        ChannelSdk sdk = ServiceLocator.get(ChannelSdk.class);
        assertEquals("gp_pub", sdk.getPub());
        assertEquals("spring", sdk.getSubPub());
        // utm_source becomes the channel id and utm_campaign the sub channel id under these keys.
        assertEquals("gp_pub", PreferenceHelper.getInstance().getString("key_gp_channel_id"));
        assertEquals("spring", PreferenceHelper.getInstance().getString("key_gp_sub_channel_id"));

        File apk = dir.newFile("base.apk");
        // The JSON becomes the Walle value, and getMap returns its fields as a map.
        writeApk(apk, "{\"pub\":\"walle_pub\",\"subpub\":\"s1\"}");
        Map<String, String> walle = ChannelReader.getMap(apk);
        assertEquals("walle_pub", walle.get("pub"));
        assertEquals("s1", walle.get("subpub"));
    }

    @Test
    public void apkWithoutSigningBlockHasNoWalleMap() throws Exception {
        File apk = dir.newFile("plain.apk");
        writeApk(apk, null);
        // With no signing block, getMap returns null rather than an empty map.
        assertNull(ChannelReader.getMap(apk));
    }

    /** A zip, with an APK signing block holding the Walle pair (id 0x71777777) before its central directory. */
    private static void writeApk(File file, String walleJson) throws Exception {
        // Builds a one-entry zip in memory first, so the offsets of its central directory and end
        // record are known before anything is written.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // ZipOutputStream writes no archive comment here, so the end-of-central-directory record
        // is its fixed 22 bytes and starts 22 bytes from the end.
        int eocd = bytes.length - 22;
        // Offset 16 of that record holds the central directory's start, read little-endian as the
        // zip format stores it.
        int cd = in.getInt(eocd + 16);
        // An empty block for the null case, so the same writes below produce a plain zip.
        byte[] block = new byte[0];
        if (walleJson != null) {
            byte[] value = walleJson.getBytes(StandardCharsets.UTF_8);
            // Layout: an 8-byte size, then one pair (8-byte length, 4-byte id and the value), then
            // the size again and the 16-byte magic.
            ByteBuffer b = ByteBuffer.allocate(8 + 8 + 4 + value.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
            // The size fields count everything except the leading size field. For example, a
            // 10-byte value gives capacity 54 and size 46.
            long size = b.capacity() - 8;
            // The pair length covers the 4-byte id plus the value, not the length field itself.
            b.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size);
            // The magic that APK signing block readers look for at the block's end, just before
            // the central directory.
            b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            block = b.array();
        }
        // The central directory moves forward by the block's length, so the offset in the end
        // record is raised to match. With no block it stays the same.
        in.putInt(eocd + 16, cd + block.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Entries, then the block, then the central directory and end record, which is where
            // APK readers expect the signing block.
            out.write(bytes, 0, cd);
            out.write(block);
            out.write(bytes, cd, bytes.length - cd);
        }
    }
}
