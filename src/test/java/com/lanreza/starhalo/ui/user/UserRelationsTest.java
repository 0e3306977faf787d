/*
 * Follows one user from another account and then blocks them, checking the server and the lists
 * the app reads. Two phone accounts are logged in one after the other through the app, with a
 * logout in between, so the second becomes the current user. FollowHelper and BlockListPresenter
 * both work on the same UserDetailInfo, which is built from JSON as the profile page would receive
 * it. Each step's effect is checked both on that object and through a server-backed list request.
 * The steps depend on each other, so their order must not change.
 */
package com.lanreza.starhalo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.login.logic.AccountPresenter;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.api.UserRelationListRequest;
import com.lanreza.starhalo.entity.BlockUserEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.UserRoutes;

/**
 * Follow a user from the profile and see them in the following list; block them and find
 * them on the block list. Two phone accounts, made through the app's own login.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRelationsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the server's temporary storage lasts for the whole class.
        server = StandInServer.start(0, Files.createTempDirectory("user-relations").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void useClientOfThisAppStart() throws IOException {
        // Runs before the logins in the test, so they go through a client that carries the session
        // token.
        PhoneLoginSupport.useClientOfThisAppStart();
    }

    @Test
    public void followThenBlock() {
        String star = login("+919876500001");
        // Logging out between the two logins makes the second account the current one, as the next
        // assertion confirms.
        AccountPresenter.getInstance().logout();
        String fan = login("+919876500002");
        assertEquals(fan, UserManager.getInstance().getUid());

        // as the profile page gets it from the server
        UserDetailInfo starInfo = new Gson().fromJson(
                "{\"uid\":\"" + star + "\",\"follow_status\":\"--\",\"block_status\":\"--\"}", UserDetailInfo.class);
        // Null means the callback has not fired yet; true or false records which way it went.
        AtomicReference<Boolean> followed = new AtomicReference<>();
        // Starting from follow_status "--", the toggle is expected to report follow=true and to
        // send the follow as the current user, the fan.
        new FollowHelper().toggleFollow(starInfo, "test", new FollowHelper.FollowCallback() {
            @Override public void onFailure() { followed.set(false); }
            @Override public void onSuccess(boolean follow) { followed.set(follow); }
        });
        await(() -> followed.get() != null);
        assertTrue(followed.get());
        assertTrue(server.part(UserRoutes.class).follows(fan, star));
        // The helper updates the object it was given in place: is_following becomes 1 and
        // follow_status "->".
        assertEquals(1, starInfo.getIs_following());
        assertEquals("->", starInfo.getFollow_status());

        AtomicReference<List<UserDetailInfo>> following = new AtomicReference<>();
        // The fan's relation list is expected to return exactly the followed account.
        UserRelationListRequest.fetchUserRelations(fan, 0, 1,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<UserDetailInfo>>>() {
                    @Override public void onSuccess(BaseRequestEntity<List<UserDetailInfo>> data, Object tag, boolean cache) {
                        following.set(data.getData());
                    }
                    @Override public void onError(Exception e, Object tag) { throw new AssertionError(e); }
                }).execute();
        await(() -> following.get() != null);
        assertEquals(1, following.get().size());
        assertEquals(star, following.get().get(0).getUid());

        AtomicReference<Boolean> blocked = new AtomicReference<>();
        // Uses the same starInfo, already updated by the follow; a successful block is expected to
        // set its block_status to "-x".
        new BlockListPresenter(null).toggleBlock(starInfo, "test", new BlockListPresenter.BlockActionCallback() {
            @Override public void onSuccess() { blocked.set(true); }
            @Override public void onFailure() { blocked.set(false); }
        });
        await(() -> blocked.get() != null);
        assertTrue(blocked.get());
        assertEquals("-x", starInfo.getBlock_status());

        AtomicReference<List<BlockUserEntity>> blockList = new AtomicReference<>();
        // The block list of the current user must then hold only the blocked account.
        new BlockListPresenter(null).loadBlockList(null, new BlockListPresenter.BlockListCallback() {
            @Override public void onLoaded(List<BlockUserEntity> list) { blockList.set(list); }
            @Override public void onLoadFailed() { throw new AssertionError("block list failed"); }
        });
        await(() -> blockList.get() != null);
        assertEquals(1, blockList.get().size());
        assertEquals(star, blockList.get().get(0).getUid());
    }

    private static String login(String phone) {
        return PhoneLoginSupport.login(server, phone);
    }

    private static void await(BooleanSupplier condition) {
        PhoneLoginSupport.await(condition);
    }
}
