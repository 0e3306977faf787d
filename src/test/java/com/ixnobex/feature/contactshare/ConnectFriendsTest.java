/*
 * Checks the contact-match path end to end. A ContentProvider registered under the contacts
 * authority supplies two phone contacts, a ShareApi registered in ServiceLocator supplies the
 * match host and path, and a StandInServer holds one account that has one follower. A
 * ContactLoader is started with a Page view that records each list it is shown. The test pumps the
 * main looper until the first list arrives, then checks that only the contact whose number has an
 * account is listed, with that account's uid, nickname and follower count.
 */
package com.ixnobex.feature.contactshare;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;
import com.ixnobex.feature.contactshare.api.ShareApi;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.library.base.view.ViewContracts;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.CommentRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** The phone's contacts are matched on the server; Connect lists the ones with an account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectFriendsTest {
    /**
     * JUnit gives each test a fresh folder, which is passed to StandInServer.start as its root,
     * and deletes it after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;

    /**
     * Each test gets its own running server, the shared host and network setup with a 0 s net-log
     * tick, the ShareApi registration and the contacts provider before anything loads.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, dir.getRoot());
        InfraTestEnv.setUp();
        InfraTestEnv.setUpNetwork(0, "http://upload.service.example");
        ServiceLocator.register(ShareApi.class, new FriendsMatch("http://domain.service.example"));
        // Registers Contacts for ContactsContract.AUTHORITY, so queries on contact URIs through
        // the application's ContentResolver reach Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void connectListsContactsWithAnAccount() throws Exception {
        // Registers account u9 with nickname bob99 under the number 5550101. The assertions expect
        // Bob's 555-0101 to match it and Ann's +1 555 0100 to match nothing.
        server.part(CommentRoutes.class).addUser("5550101", "u9", "bob99");
        // u1 following u9 gives u9 one follower, the count asserted below.
        server.part(UserRoutes.class).addFollow("u1", "u9");
        List<List<LocalContactEntity>> pages = new ArrayList<>();
        // setLoading(true) starts the load, and its result arrives asynchronously, hence the
        // await. Whichever callback delivers the first list, that list becomes pages.get(0).
        new ContactLoader(new Page(pages), true).setLoading(true);
        // Pumps the main looper until a list has been delivered, and fails after 20 s.
        InfraTestEnv.await(() -> !pages.isEmpty());

        List<LocalContactEntity> friends = pages.get(0);
        assertEquals(1, friends.size());
        assertEquals("Bob", friends.get(0).getN());
        assertEquals("u9", friends.get(0).getUserInfo().getUid());
        assertEquals("bob99", friends.get(0).getUserInfo().getNickname());
        assertEquals(1, friends.get(0).getUserInfo().getFollowers());
    }

    /** The phone's contacts: Ann and Bob, one number each. */
    public static final class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contact list itself has two rows, _ID 1 for Ann and 2 for Bob. Any other URI is
            // answered as a phone-number query.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{1L, "Ann"});
                c.addRow(new Object[]{2L, "Bob"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The phone query names its contact in the selection. One ending in =1 is Ann's, so id
            // 1 yields +1 555 0100 and id 2 yields 555-0101: one number per contact.
            c.addRow(new Object[]{selection.endsWith("=1") ? "+1 555 0100" : "555-0101"});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Records every list shown, from either callback, in the shared pages list the test polls.
     * showError throws instead of recording, so a failed match adds no page.
     */
    private static final class Page implements ViewContracts.ListContentView<LocalContactEntity> {
        private final List<List<LocalContactEntity>> pages;

        Page(List<List<LocalContactEntity>> pages) {
            this.pages = pages;
        }

        @Override public void showList(List<LocalContactEntity> list) { pages.add(list); }
        @Override public void showError(String error) { throw new AssertionError("match failed"); }
        @Override public void showListPage(List<LocalContactEntity> list, boolean isRefresh, boolean hasMore) { pages.add(list); }
        @Override public String getKey() { return "connect"; }
        /**
         * Returns the Robolectric application whenever the loader asks for a context.
         */
        @Override public Context getContext() { return org.robolectric.RuntimeEnvironment.getApplication(); }
        @Override public boolean isDestroyed2() { return false; }
    }

    /** The contact match as the app's share delegate names it: domain host, path, uploaded list encrypted. */
    private static final class FriendsMatch implements ShareApi {
        /**
         * Returned by getInviteUrl as the match host.
         */
        private final String host;

        FriendsMatch(String host) {
            this.host = host;
        }

        @Override public String getInviteUrl() { return host; }
        @Override public String getInviteTitle() { return "/sh/api/user/setter/friends"; }
        @Override public String getInviteContent() { return ""; }
        /**
         * Encrypts the user id through CryptoHelper instead of returning it unchanged.
         */
        @Override public String buildInviteUrl(String userId) { return CryptoHelper.encrypt(userId); }
        /**
         * The share and invite actions do nothing, because the test only exercises the match.
         */
        @Override public void shareToApp(Activity activity, UserEntity share, String referer, View view) { }
        @Override public void sendInvite(Context context, UserEntity share, String referer) { }
    }
}
