/*
 * Runs the phone login module against one class-level server whose AccountRoutes part records SMS
 * texts, tokens and users. setUp wires the shared state that the module reads: base context,
 * preferences, the API host, the host environment, a network config with TokenInspectInterceptor,
 * the login config, and the interceptor's static refresh time. The tests cover logging in with an
 * SMS code, a wrong code, token refresh and retry, concurrent requests sharing one refresh, and
 * SMS handling across fragment view rebuilds. They also cover closing pages on login finish,
 * logout listeners and profile saving. sendCode and login are the helpers most tests begin with.
 * They block until the presenter's callback answers.
 */
package com.ixnobex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.feature.network.request.netlog.NetLogConfig;
import com.ixnobex.feature.network.request.netlog.NetLogParams;
import com.ixnobex.library.preferences.builder.PreferencesInitializer;
import com.ixnobex.library.preferences.provider.DefaultPreferencesProvider;
import com.ixnobex.login.api.LoginApi;
import com.ixnobex.login.api.LoginConfig;
import com.ixnobex.login.entity.LoginEntity;
import com.ixnobex.login.impl.LoginHostAdapter;
import com.ixnobex.login.logic.AccountPresenter;
import com.ixnobex.login.logic.LoginCallback;
import com.ixnobex.login.logic.LoginContract;
import com.ixnobex.login.logic.LoginUtils;
import com.ixnobex.login.logic.ProfileEditPresenter;
import com.ixnobex.login.logic.ResultCallback;
import com.ixnobex.login.logic.SMSBroadcastReceiver;
import com.ixnobex.login.logic.TokenInspectInterceptor;
import com.ixnobex.login.logic.TokenRefresher;
import com.ixnobex.login.network.UserInfoApi;
import com.ixnobex.login.token.TokenSource;
import com.ixnobex.login.ui.BindPhoneFragment;
import com.ixnobex.login.ui.EditUserInfoFragment;
import com.ixnobex.login.ui.LinkAccountFragment;
import com.ixnobex.login.ui.LoginFragment;
import com.ixnobex.login.ui.VerifyCodeEt;
import com.ixnobex.login.ui.VerifyCodeFragment;
import com.lanreza.starhalo.ui.user.PhoneLoginSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.yokeyword.fragmentation.SupportActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import standin.server.AccountRoutes;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFlowTest {
    /**
     * Static, while JUnit makes a new instance for each test method. Each instance therefore takes
     * the next suffix: the first gets "+919876543210", the next "+919876543211".
     */
    private static int phones;
    /** A new number per test: the app sends one code per number a minute. */
    private final String phone = "+9198765" + (43210 + phones++);
    /** One server for the class: the login module builds its api client once, for the first host. */
    private static StandInServer server;
    /**
     * This test's view of the server's account data: sent SMS texts, token-to-uid mapping, users,
     * and token expiry.
     */
    private AccountRoutes accounts;

    @Before
    public void setUp() throws Exception {
        // Started lazily by the first test and reused by all later ones. It is stopped once, in
        // tearDown after the class.
        if (server == null) server = StandInServer.start(0, new File("target/standin"));
        accounts = server.part(AccountRoutes.class);
        Application app = RuntimeEnvironment.getApplication();
        BaseContext.init(app, false);
        PreferencesInitializer.INSTANCE.initialize(app, new DefaultPreferencesProvider());
        // the app's own API host: the login client is made once per process and must reach the
        // stand-in server of whichever test class runs later too
        ServiceLocator.register(TokenSource.class, () -> "https://api.sampleapp.example");
        // Gives the module the application context and no cipher.
        ServiceLocator.register(HostEnvironment.class, new HostEnvironment() {
            @Override public android.content.Context getContext() { return app; }
            @Override public StringCipher getCipher() { return null; }
        });
        // The param providers all return null. The only interceptor is TokenInspectInterceptor, so
        // app requests pass through its token check.
        new NetworkManagerImpl().configureNetLog(new NetLogConfig.Builder("starhalo").setParamProvider(new NetLogParams() {
            @Override public Map<String, String> getHeaders() { return null; }
            @Override public Map<String, String> getCommonParams() { return null; }
            @Override public String getDeviceId() { return null; }
            @Override public String getAppVersion() { return null; }
            @Override public String getChannel() { return null; }
        }).setInterceptors(java.util.Collections.singletonList(new TokenInspectInterceptor())).build());
        AccountPresenter.getInstance().initLoginConfig(new LoginConfig.Builder().build());
        // the interceptor's last refresh is shared by the process: no test reuses another's
        Field lastRefreshTime = TokenInspectInterceptor.class.getDeclaredField("lastRefreshTime");
        // The field is not public, so reflection must open it. setLong with a null target works
        // only because the field is static.
        lastRefreshTime.setAccessible(true);
        lastRefreshTime.setLong(null, 0L);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    /** A code sent by SMS logs the phone in; the session is the server's. */
    @Test
    public void phoneAndSmsCodeLogIn() {
        // Real flow: the code read from the server's SMS is submitted for this test's phone.
        String code = sendCode();
        Outcome outcome = login(code);
        assertTrue("login failed: " + outcome.code, outcome.success);

        LoginHostAdapter host = new LoginHostAdapter();
        assertTrue(host.isLoggedIn());
        // The store's access token must map, on the server, to the same uid that the host adapter
        // reports.
        String token = AccountPresenter.getInstance().getAccountStore().getAccessToken();
        assertEquals(accounts.uidOf(token), host.getUserId());
        assertEquals(phone, accounts.user(host.getUserId()).phone);
    }

    @Test
    public void wrongCodeFailsAndStaysLoggedOut() {
        String code = sendCode();
        // Picks a code sure to differ from the real one: "1111" if the sent code is "0000", else
        // "0000".
        Outcome outcome = login(code.equals("0000") ? "1111" : "0000");
        assertFalse(outcome.success);
        assertEquals(Integer.valueOf(4001), outcome.code);
        assertFalse(new LoginHostAdapter().isLoggedIn());
    }

    /** An expired token is refreshed once by the interceptor and the request is sent again. */
    @Test
    public void expiredTokenIsRefreshedAndRequestRetried() throws Exception {
        login(sendCode());
        String oldToken = AccountPresenter.getInstance().getAccountStore().getAccessToken();
        // After this, the server treats every token issued so far as expired, including oldToken.
        accounts.expireAccessTokens();

        AtomicReference<BaseRequestEntity<UserBasicInfo>> reply = new AtomicReference<>();
        // The update goes out with the expired token, so it only succeeds if the interceptor
        // refreshes and resends.
        UserInfoApi.INSTANCE.updateUserInfo("renamed", 1, new Callback<BaseRequestEntity<UserBasicInfo>>() {
            @Override public void onResponse(Call<BaseRequestEntity<UserBasicInfo>> call,
                                             retrofit2.Response<BaseRequestEntity<UserBasicInfo>> response) {
                reply.set(response.body());
            }
            @Override public void onFailure(Call<BaseRequestEntity<UserBasicInfo>> call, Throwable t) {
                // A transport failure throws here instead of setting reply.
                throw new AssertionError(t);
            }
        });
        PhoneLoginSupport.await(() -> reply.get() != null);
        assertTrue(reply.get().isSuccess());
        assertEquals("renamed", reply.get().getData().getNickName());
        String newToken = AccountPresenter.getInstance().getAccountStore().getAccessToken();
        // A refresh really took place: the stored token changed, and the server knows the new one.
        assertNotEquals(oldToken, newToken);
        assertNotNull(accounts.uidOf(newToken));
        // an unknown refresh token: the session is gone
        AccountPresenter.getInstance().getAccountStore().setRefreshToken("spent", 0);
        // "spent" is a refresh token the server never issued. Refreshing with it must report the
        // session as expired, not succeed.
        assertTrue(TokenRefresher.refresh().isExpired());
    }

    /**
     * Requests that left together with the expired token share one refresh: the one answered a
     * moment after the refresh was saved is sent again with the new token, not refreshed once more.
     */
    @Test
    public void requestsSentTogetherShareOneRefresh() throws Exception {
        login(sendCode());
        String expired = AccountPresenter.getInstance().getAccountStore().getAccessToken();
        accounts.expireAccessTokens();
        // Both requests are sent over a plain client, without the app's interceptor, with the
        // expired token. They come back as expired answers that are held unread.
        Response first = sentWith(expired, "first");
        Response second = sentWith(expired, "second");

        // The first held answer goes through the interceptor, which refreshes and resends. A reply
        // starting with status 1 means the retry succeeded.
        assertTrue(answered(first, "first").startsWith("{\"status\":1"));
        String refreshed = AccountPresenter.getInstance().getAccountStore().getAccessToken();
        assertNotEquals(expired, refreshed);
        // The pause puts the second answer after the refresh has been saved, the case the test
        // comment describes.
        Thread.sleep(200);
        assertTrue(answered(second, "second").startsWith("{\"status\":1"));
        // The stored token has not changed again, so the second answer reused the first refresh.
        // The nickname "second" then shows that its resend reached the server.
        assertEquals(refreshed, AccountPresenter.getInstance().getAccountStore().getAccessToken());
        assertEquals("second", accounts.user(new LoginHostAdapter().getUserId()).nickname);
    }

    /**
     * The code page takes the code from an SMS only while its view is there: an SMS that comes while
     * another page covers it is left alone, and one after it is back fills in the code.
     */
    @Test
    public void smsCodeIsTakenOnlyWhileTheCodePageShows() {
        VerifyCodeFragment page = VerifyCodeFragment.Companion.newInstance("test", phone, "login");
        // After showThenCover, the code page sits under a blank fragment with its view destroyed.
        FragmentManager fragments = showThenCover(page).get().getSupportFragmentManager();
        // Counts login submits seen by the server so far. Later counts are compared with this one,
        // not with zero.
        long before = submits();

        // While the page is covered, this SMS must not lead to a submit.
        receiveSms("<#> Your verification code is 1234");
        assertEquals(0, submits() - before);
        // Brings the page back, which builds its view again before the next SMS.
        fragments.popBackStackImmediate();
        receiveSms("<#> Your verification code is 5678");
        // The second SMS's code must land in the rebuilt view's code boxes.
        VerifyCodeEt boxes = page.requireView().findViewById(R.id.verifyCodeEt);
        assertEquals("5678", boxes.getTextStr());
        // No code was sent to this phone in this test, so submitting 5678 is expected to end in
        // the page's error tips.
        PhoneLoginSupport.await(() -> page.requireView().findViewById(R.id.tvErrorTips).getVisibility() == View.VISIBLE);
    }

    /** The code page tells its caller of a login made after its view was rebuilt. */
    @Test
    public void codePageTellsItsCallerOfALoginAfterItsViewWasRebuilt() {
        VerifyCodeFragment page = VerifyCodeFragment.Companion.newInstance("test", phone, "login");
        AtomicReference<UserEntity> heard = new AtomicReference<>();
        // Set before the page's first view exists, so it must survive the rebuild below.
        page.setCallback(new UserService.LoginCallback() {
            @Override public void onSuccess(UserEntity user) { heard.set(user); }
            @Override public void onFailure(Exception e) { }
        });
        ActivityController<AppCompatActivity> controller = showThenCover(page);
        // Covering and then popping gives the page a rebuilt view before the SMS arrives.
        controller.get().getSupportFragmentManager().popBackStackImmediate();

        try {
            // The code here is the real one, so the page submits it and the login should succeed.
            receiveSms("<#> Your verification code is " + sendCode());
            PhoneLoginSupport.await(() -> heard.get() != null);
        } finally {
            // Tears the activity down whether or not the await passes.
            controller.pause().stop().destroy();
        }
    }

    /** Shows the page in a new activity, then covers it with another page on the back stack. */
    private static ActivityController<AppCompatActivity> showThenCover(Fragment page) {
        // The theme is set before setup because AppCompat widgets need an AppCompat theme when the
        // views are made.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentManager fragments = controller.setup().get().getSupportFragmentManager();
        // commitNow adds the page at once, without a back stack entry.
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        // commit only schedules the transaction. executePendingTransactions below runs it, leaving
        // one back stack entry whose pop restores the page.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        return controller;
    }

    /**
     * A finished login closes each login page once, also after its view was rebuilt on the way back
     * from another page: the page below it stays.
     */
    @Test
    public void loginFinishClosesARebuiltPageOnce() {
        // Each of the five login pages is put through the same stacking in its own activity.
        for (Fragment page : new Fragment[]{VerifyCodeFragment.Companion.newInstance("test", phone, "login"),
                LoginFragment.Companion.newPhoneInstance("test"), LinkAccountFragment.Companion.newInstance(null, "test"),
                BindPhoneFragment.Factory.newInstance("test"), EditUserInfoFragment.Companion.newInstance("test")}) {
            ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            FragmentManager fragments = controller.setup().get().getSupportFragmentManager();
            // Three back stack entries: base, page, blank. After the pop, two are left, and the
            // page has a rebuilt view. Closing the page once leaves one entry. Closing it twice
            // would also remove the base and leave zero.
            fragments.beginTransaction().add(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            fragments.beginTransaction().replace(android.R.id.content, page).addToBackStack(null).commit();
            fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            fragments.executePendingTransactions();
            fragments.popBackStackImmediate();

            // Posts the login-finish event on its key. The idle then runs the main-thread work
            // that the event causes.
            LiveEventBus.get().with("login_finish_event_key").setValue(new LoginUtils());
            shadowOf(Looper.getMainLooper()).idle();
            // The message names the page class, so a failure shows which of the five pages broke.
            assertEquals(page.getClass().getSimpleName(), 1, fragments.getBackStackEntryCount());
            controller.pause().stop().destroy();
        }
    }

    /** A listener that leaves during logout does not keep the later ones from hearing it. */
    @Test
    public void logoutClearsSessionAndTellsListeners() {
        login(sendCode());
        AtomicReference<Boolean> loggedOut = new AtomicReference<>(false);
        // This listener removes itself inside onLogout, during the presenter's notification of its
        // listeners.
        AccountPresenter.getInstance().addCallback(new LoginApi.LoginCallback() {
            @Override public void onLoginSuccess(UserBasicInfo userInfo) { }
            @Override public void onUserInfoUpdated(UserBasicInfo userInfo) { }
            @Override public void onLogout() { AccountPresenter.getInstance().removeCallback(this); }
        });
        // Added after the self-removing listener, so loggedOut can only be true if removal during
        // notification does not skip it.
        AccountPresenter.getInstance().addCallback(new LoginApi.LoginCallback() {
            @Override public void onLoginSuccess(UserBasicInfo userInfo) { }
            @Override public void onUserInfoUpdated(UserBasicInfo userInfo) { }
            @Override public void onLogout() { loggedOut.set(true); }
        });

        AccountPresenter.getInstance().logout();

        LoginHostAdapter host = new LoginHostAdapter();
        assertTrue(loggedOut.get());
        assertFalse(host.isLoggedIn());
        // After logout, the user id and both tokens read back as empty strings.
        assertEquals("", host.getUserId());
        assertEquals("", AccountPresenter.getInstance().getAccountStore().getAccessToken());
        assertEquals("", AccountPresenter.getInstance().getAccountStore().getRefreshToken());
    }

    /** The profile page's presenter saves nickname and gender on the server and in the account store. */
    @Test
    public void profileEditSavesNicknameAndGender() {
        login(sendCode());
        AtomicReference<UserBasicInfo> shown = new AtomicReference<>();
        // onUpdateFailed throws so that a failed save fails the test. isDestroyed2 returns false,
        // so the presenter still treats the view as live.
        ProfileEditPresenter presenter = new ProfileEditPresenter(new LoginContract.View2() {
            @Override public void showUserInfo(UserBasicInfo user) { shown.set(user); }
            @Override public void onNicknameChecked(String nickname, boolean valid, String errorMsg) { }
            @Override public void onNicknameCheckFailed() { }
            @Override public void onUpdateFailed(String errorMsg) { throw new AssertionError(errorMsg); }
            @Override public String getKey() { return "test"; }
            @Override public android.content.Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
            @Override public void showAvatar(String uuid) { }
            @Override public void showBindState(String identifier, boolean bound, String type) { }
            @Override public void hideLoading() { }
        });

        // Gender 2 must reach both the server's sexual field and the stored user info.
        presenter.saveProfile("starfan2026", 2);
        PhoneLoginSupport.await(() -> shown.get() != null);

        String uid = new LoginHostAdapter().getUserId();
        assertEquals("starfan2026", accounts.user(uid).nickname);
        assertEquals(2, accounts.user(uid).sexual);
        UserBasicInfo stored = AccountPresenter.getInstance().getAccountStore().getUserBasicInfo();
        assertEquals("starfan2026", stored.getNickName());
        assertEquals(2, stored.getSexual());
    }

    // ---- helpers ----

    /** Sends the code through the app and reads it from the SMS the server sent. */
    private String sendCode() {
        // Stays null until the callback answers, so the await can tell "no answer yet" from a
        // failure.
        AtomicReference<Boolean> sent = new AtomicReference<>();
        AccountPresenter.getInstance().sendPhoneCode(phone, new ResultCallback<Void>() {
            @Override public void onSuccess(Integer code, Void data) { sent.set(true); }
            @Override public void onError(Integer code, String message) { sent.set(false); }
        }, "test");
        PhoneLoginSupport.await(() -> sent.get() != null);
        assertTrue(sent.get());
        // Takes the latest SMS to this phone, since earlier tests' texts went to other numbers.
        // The first run of 4 to 6 digits is returned, so "code 482913 valid" gives "482913".
        List<String> sms = accounts.smsTo(phone);
        Matcher m = Pattern.compile("\\d{4,6}").matcher(sms.get(sms.size() - 1));
        assertTrue(m.find());
        return m.group();
    }

    /** The SMS the retriever hands over, as it reaches the app's receiver. */
    private void receiveSms(String message) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        new SMSBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts server log lines for the login submit path. Callers compare this count before and
     * after an action.
     */
    private long submits() {
        return server.log().stream().filter(line -> line.contains("/api/user/login/submit")).count();
    }

    /** The server's answer to a nickname update sent with token, not yet read. */
    private Response sentWith(String token, String nickname) throws IOException {
        // A plain client without the app's interceptor, with the token sent as a form field.
        // execute returns as soon as the answer's headers are in, and the body is left unread.
        Request request = new Request.Builder().url(server.baseUrl() + "/api/user/setter/update_user_info")
                .post(new FormBody.Builder().add("nickname", nickname).add("token", token).build()).build();
        return new OkHttpClient().newCall(request).execute();
    }

    /** The app's interceptor gets answer as the update's first reply; returns what the caller reads. */
    private String answered(Response answer, String nickname) throws IOException {
        // getAndSet(false) returns true only on its first call. So the interceptor's first attempt
        // is answered with the held response, and any resend goes to the server.
        AtomicBoolean waiting = new AtomicBoolean(true);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInspectInterceptor())
                .addInterceptor(chain -> waiting.getAndSet(false) ? answer : chain.proceed(chain.request()))
                .build();
        Request request = new Request.Builder().url(server.baseUrl() + "/api/user/setter/update_user_info")
                .post(new FormBody.Builder().add("nickname", nickname).build()).build();
        // try-with-resources closes the final response after its body is read.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * done is set on success, on a needed account link, or on failure. onNeedEditProfile and
     * onNeedBindPhone leave it false, so login would keep waiting in those cases.
     */
    private static final class Outcome {
        boolean done;
        boolean success;
        Integer code;
    }

    private Outcome login(String code) {
        Outcome outcome = new Outcome();
        // Logs in by the "phone" type with this test's number. The two nulls fill the presenter's
        // other arguments.
        AccountPresenter.getInstance().login("phone", phone, code, null, null, new LoginCallback() {
            @Override public void onLoginSuccess(LoginEntity entity) { outcome.success = true; outcome.done = true; }
            @Override public void onNeedLinkAccount(UserBasicInfo info) { outcome.done = true; }
            @Override public void onNeedEditProfile() { }
            @Override public void onNeedBindPhone() { }
            @Override public void onLoginFailed(Integer c, String message) { outcome.code = c; outcome.done = true; }
        });
        PhoneLoginSupport.await(() -> outcome.done);
        return outcome;
    }
}
