package com.lanreza.starhalo.ui.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.login.entity.LoginEntity;
import com.ixnobex.login.logic.AccountPresenter;
import com.ixnobex.login.logic.LoginCallback;
import com.ixnobex.login.logic.ResultCallback;
import com.lanreza.starhalo.account.UserManager;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.Cache;
import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** Shared by the user and settings tests: a phone login through the app, and waiting on the main looper. */
public final class PhoneLoginSupport {
    private PhoneLoginSupport() {
    }

    /** Logs the phone in through the app (code read from the server's outbox); returns its uid. */
    public static String login(StandInServer server, String phone) {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        AccountPresenter.getInstance().sendPhoneCode(phone, new ResultCallback<Void>() {
            @Override public void onSuccess(Integer code, Void data) { sent.set(true); }
            @Override public void onError(Integer code, String message) { sent.set(false); }
        }, "test");
        await(() -> sent.get() != null);
        assertTrue(sent.get());
        List<String> sms = server.part(AccountRoutes.class).smsTo(phone);
        Matcher m = Pattern.compile("\\d{4,6}").matcher(sms.get(sms.size() - 1));
        assertTrue(m.find());
        AtomicReference<Boolean> done = new AtomicReference<>();
        AccountPresenter.getInstance().login("phone", phone, m.group(), null, null, new LoginCallback() {
            @Override public void onLoginSuccess(LoginEntity entity) { done.set(true); }
            @Override public void onNeedLinkAccount(UserBasicInfo info) { done.set(false); }
            @Override public void onNeedEditProfile() { }
            @Override public void onNeedBindPhone() { }
            @Override public void onLoginFailed(Integer c, String message) { done.set(false); }
        });
        await(() -> done.get() != null);
        assertTrue(done.get());
        return UserManager.getInstance().getUid();
    }

    /**
     * The app's shared HTTP client (HttpManager) is made once per process, with the interceptors
     * configured at that moment. In a full run an earlier test class made it under its own network
     * setup, without the app's TokenInspectInterceptor, so requests went without the session token
     * and the server answered "code::need_login". Closing its cache makes HttpManager build it again
     * (its own rebuild path) with the configuration this app's start has just set.
     */
    public static void useClientOfThisAppStart() throws java.io.IOException {
        Cache cache = com.ixnobex.feature.network.okhttp.HttpManager.getInstance().getClient().getClient().cache();
        if (cache != null) {
            cache.close();
        }
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
