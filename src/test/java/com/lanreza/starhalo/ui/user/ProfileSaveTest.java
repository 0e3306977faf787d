package com.lanreza.starhalo.ui.user;

import static org.junit.Assert.assertEquals;


import com.lanreza.starhalo.account.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** J19: saving the own profile sends the text fields to the server and keeps them in the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSaveTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("profile-save").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void useClientOfThisAppStart() throws IOException {
        PhoneLoginSupport.useClientOfThisAppStart();
    }

    @Test
    public void saveNicknameAndGender() {
        String uid = login("+919876500021");
        AtomicReference<String> outcome = new AtomicReference<>();
        new ProfilePresenter(new ProfileContract.ProfileView() {
            @Override public void showLoading() { outcome.set("saved"); }
            @Override public void hideLoading() { }
            @Override public void showError(String error) { outcome.set("error " + error); }
            @Override public void showToast(String msg) { outcome.set("refused " + msg); }
            @Override public void onRetry() { }
            @Override public String getKey() { return "test"; }
            @Override public android.content.Context getContext() { return org.robolectric.RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        }).onProfileAction(null, null, "goastar", 2, "sunsets", 0L, "Panaji");
        await(() -> outcome.get() != null);
        assertEquals("saved", outcome.get());
        assertEquals("goastar", server.part(AccountRoutes.class).user(uid).nickname);
        assertEquals(2, server.part(AccountRoutes.class).user(uid).sexual);
        assertEquals("goastar", UserManager.getInstance().getUserEntity().getNickname());
    }

    private static String login(String phone) {
        return PhoneLoginSupport.login(server, phone);
    }

    private static void await(BooleanSupplier condition) {
        PhoneLoginSupport.await(condition);
    }
}
