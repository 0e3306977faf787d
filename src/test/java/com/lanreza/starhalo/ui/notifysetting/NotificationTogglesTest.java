package com.lanreza.starhalo.ui.notifysetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.privatemessage.core.request.user.MessageSettingRequest;
import com.ixnobex.feature.privatemessage.core.request.user.entity.SettingInfo;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.prefs.SharedPrefsHelper;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.entity.LoginEntity;
import com.ixnobex.login.logic.AccountPresenter;
import com.ixnobex.login.logic.LoginCallback;
import com.ixnobex.login.logic.ResultCallback;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.utils.SpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanreza.starhalo.ui.user.PhoneLoginSupport;
import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** Turning the like notifications off on the settings page stores it locally and on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTogglesTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("notify-set").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void likeToggleOff() {
        login("+919876500011");
        FragmentContainerActivity.setPendingFragment(NotificationSettingFragment.newInstance("test"));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)).setup().get();
        Switch like = activity.findViewById(R.id.like_toggle);
        // the page shows the server's settings (all on for a new user), then listens to the switches
        // ... which it does once its loading dialog is gone
        await(() -> like.isChecked() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        like.performClick();
        assertFalse(SpUtils.getBoolean("switch_like", true));

        AtomicReference<SettingInfo> stored = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10_000;
        while (stored.get() == null || stored.get().getLike() != 2) {
            assertTrue("setting not stored", System.currentTimeMillis() < end);
            stored.set(null);
            MessageSettingRequest.fetch(new NetworkRequest2.ResponseCallback<BaseRequestEntity<SettingInfo>>() {
                @Override public void onSuccess(BaseRequestEntity<SettingInfo> data, Object tag, boolean cache) {
                    stored.set(data.getData());
                }
                @Override public void onError(Exception e, Object tag) { throw new AssertionError(e); }
            }).execute();
            await(() -> stored.get() != null);
        }
        assertEquals(1, stored.get().getComment());
    }

    /** Two switches turned in a row: once the server has answered, no loading dialog is left on the page. */
    @Test
    public void twoTogglesInARowLeaveNoLoadingDialog() {
        login("+919876500012");
        FragmentContainerActivity.setPendingFragment(NotificationSettingFragment.newInstance("test"));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)).setup().get();
        Switch like = activity.findViewById(R.id.like_toggle);
        Switch follow = activity.findViewById(R.id.follow_toggle);
        await(() -> like.isChecked() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        like.performClick();
        follow.performClick();
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** A switch committed while an earlier change still waits for its background write is kept on disk. */
    @Test
    public void committedSwitchSurvivesEarlierApply() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SharedPrefsHelper.getSharedPreferences(app, "toggles_restart");
        // the prefs' own lock holds the background write of the apply back until the commit is done
        synchronized (prefs) {
            prefs.edit().putString("k_net", "wifi").apply();
            prefs.edit().putBoolean("switch_like", false).commit();
        }
        // all prefs share one writer thread: once this later write is on disk, the earlier one is too
        File probe = SharedPrefsHelper.getPrefsFile(app, "toggles_probe");
        SharedPrefsHelper.getSharedPreferences(app, "toggles_probe").edit().putInt("x", 1).apply();
        await(() -> probe.length() > 0);
        String stored = new String(Files.readAllBytes(SharedPrefsHelper.getPrefsFile(app, "toggles_restart").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("switch_like"));
    }

    /** A failed setting whose server message is empty shows no toast and does not crash the page. */
    @Test
    public void emptyFailureMessageShowsNoToast() {
        ToastUtils.showShort(RuntimeEnvironment.getApplication(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getLatestToast());
    }

    private static void login(String phone) {
        PhoneLoginSupport.login(server, phone);
    }

    private static void await(BooleanSupplier condition) {
        PhoneLoginSupport.await(condition);
    }
}
