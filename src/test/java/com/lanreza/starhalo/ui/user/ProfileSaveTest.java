/*
 * Saves the logged-in user's profile and checks the result on the server and in the local account.
 * Each test logs in through PhoneLoginSupport against the class's server. The first test calls
 * ProfilePresenter.saveProfile directly and compares the server's user record with UserManager's
 * cached entity. The second test drives EditProfileActivity and counts update_user_info lines in
 * the server log, to show that saving right after typing sends one update, not two. Before each
 * test, the shared HTTP client is rebuilt so that requests carry this app start's session setup.
 */
package com.lanreza.starhalo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.api.UserProfileRequest;
import com.lanreza.starhalo.entity.UserDetailInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** Saving the own profile sends the text fields to the server and keeps them in the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSaveTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the server and its temporary storage are shared by both tests
        // and stopped after the class.
        server = StandInServer.start(0, Files.createTempDirectory("profile-save").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void useClientOfThisAppStart() throws IOException {
        // Runs before each test, and so before login, so the login and every later request go
        // through a client built with this app start's interceptors.
        PhoneLoginSupport.useClientOfThisAppStart();
    }

    @Test
    public void saveNicknameAndGender() {
        // Each test uses a different phone number, so the two tests work on separate accounts on
        // the shared server.
        String uid = login("+919876500021");
        // Stays null until one callback fires; the prefixes tell a server error from a refusal
        // shown as a toast, and the assertion at the end prints which one happened.
        AtomicReference<String> outcome = new AtomicReference<>();
        new ProfilePresenter(new ProfileContract.ProfileView() {
            @Override public void onProfileSaved() { outcome.set("saved"); }
            @Override public void onBackgroundUploaded() { }
            @Override public void showError(String error) { outcome.set("error " + error); }
            @Override public void showToast(String msg) { outcome.set("refused " + msg); }
            @Override public void onAvatarUploaded() { }
            @Override public String getKey() { return "test"; }
            @Override public android.content.Context getContext() { return org.robolectric.RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        }).saveProfile(null, null, "goastar", 2, "sunsets", 0L, "Panaji");
        await(() -> outcome.get() != null);
        assertEquals("saved", outcome.get());
        assertEquals("goastar", server.part(AccountRoutes.class).user(uid).nickname);
        assertEquals(2, server.part(AccountRoutes.class).user(uid).sexual);
        // The saved nickname must also reach the locally held account, not only the server.
        assertEquals("goastar", UserManager.getInstance().getUserEntity().getNickname());
    }

    /** A new nickname saved before the typing check's second is up is sent once, not twice. */
    @Test
    public void nicknameSavedRightAfterTypingIsSentOnce() {
        String uid = login("+919876500023");
        AtomicReference<UserDetailInfo> info = new AtomicReference<>();
        // The profile is fetched first because the activity is given it as its "userInfo" extra.
        UserProfileRequest.fetchUserProfile(uid, new NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>>() {
            @Override public void onSuccess(BaseRequestEntity<UserDetailInfo> data, Object tag, boolean cache) { info.set(data.getData()); }
            @Override public void onError(Exception e, Object tag) { throw new AssertionError(e); }
        }).execute();
        await(() -> info.get() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class);
        intent.putExtra("userInfo", info.get());
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // Moves the main looper 2 seconds ahead so that delayed work posted while the screen was
        // set up has run before the baseline count is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Baseline taken just before the edit, so requests from the login and from the screen's
        // setup are not counted.
        long before = updates();
        ((EditText) activity.findViewById(R.id.etNickName)).setText("sealover");
        // Save is clicked right after the text is set, before the typing check's second has
        // passed.
        activity.findViewById(R.id.btnSave).performClick();
        // Moves the looper past the one-second typing check, so a delayed second send would
        // already have been posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> "sealover".equals(server.part(AccountRoutes.class).user(uid).nickname));
        // Keeps polling, which also idles the looper, for another 1.5 seconds after the nickname
        // arrives, so a late duplicate request has time to appear in the log.
        long settle = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > settle);
        // The difference must be exactly 1: one request for one save.
        assertEquals(1, updates() - before);
    }

    private static long updates() {
        // Counts lines of the server's request log that name the update endpoint.
        return server.log().stream().filter(line -> line.contains("/api/user/setter/update_user_info")).count();
    }

    private static String login(String phone) {
        return PhoneLoginSupport.login(server, phone);
    }

    private static void await(BooleanSupplier condition) {
        PhoneLoginSupport.await(condition);
    }
}
