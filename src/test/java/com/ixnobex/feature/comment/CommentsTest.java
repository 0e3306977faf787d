/*
 * Runs the comment feature against a local HTTP server, with user u7 signed in and CommentApi
 * paths on the server's host. Presenters post comments and replies and set each entity's cid once
 * the server accepts it. The tests read results back through CommentPagingLoader in list, whose
 * Page view collects each delivered page. Other tests cover a failed send posting a
 * RetryCommentEvent on the EventBus, the parcelling of images, and the CommentDialog sheet in a
 * Robolectric activity, including after recreate. Every asynchronous step is waited on with
 * InfraTestEnv.await on a condition.
 */
package com.ixnobex.feature.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.logic.CommentActionPresenter;
import com.ixnobex.feature.comment.logic.CommentPagingLoader;
import com.ixnobex.feature.comment.logic.CommentSendPresenter;
import com.ixnobex.feature.comment.logic.event.RetryCommentEvent;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.feature.comment.publish.CommentSheet;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.comment.view.CommentListFragment;
import com.ixnobex.feature.comment.view.DefaultCommentFragmentFactory;
import com.ixnobex.feature.comment.view.ReplyFragmentFactory;
import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.view.ListDataView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.server.CommentRoutes;
import standin.server.StandInServer;
import standin.server.Wire;

/** Comments on an item: post (text with emoji, a reply with a GIF), list, like, report, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;
    /**
     * Filled by the CommentActionPresenter callback; a successful deleteComment adds the removed
     * comment here.
     */
    private final List<CommentEntity> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, dir.getRoot());
        InfraTestEnv.setUp();
        // registered before the network layer is made, as the app start does: it adds the uid to every request
        ServiceLocator.register(UserService.class, new SignedIn("u7"));
        InfraTestEnv.setUpNetwork(0, "http://upload.service.example");
        // Every comment request goes to this host with the paths Paths returns, which must match
        // the routes the server serves.
        ServiceLocator.register(CommentApi.class, new Paths("http://barrage.service.example"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postReplyListLikeReportDelete() throws Exception {
        CommentEntity comment = new CommentEntity();
        // The body contains a surrogate-pair emoji, checked later to survive the round trip
        // unchanged.
        new CommentSendPresenter(comment).sendComment("v1", "owner", null, "Nice \uD83D\uDE00", null, "detail", "video");
        // cid is set on the entity only once the server accepts the post. Replies, likes, reports
        // and deletes all address the comment by it.
        InfraTestEnv.await(() -> comment.getCid() != null);

        File gif = dir.newFile("reply.gif");
        // A small image file on disk, so compressAndSend has a real file to compress and upload.
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        CommentEntity reply = new CommentEntity();
        // Passing the parent's cid makes this a reply; the body is empty and only the image is
        // sent.
        new CommentSendPresenter(reply).compressAndSend("v1", "owner", comment.getCid(), "", gif.getPath(), "detail", "video");
        InfraTestEnv.await(() -> reply.getCid() != null);

        CommentEntity listed = listFirst("v1");
        assertEquals("Nice \uD83D\uDE00", listed.getBody());
        // reply_num and replys show the reply is nested under its parent in the listing, carrying
        // the uploaded image.
        assertEquals(1, listed.getReply_num());
        assertNotNull(listed.getReplys().get(0).getImg());
        // vuid is the owner passed when the comment was posted.
        assertEquals("owner", listed.getVuid());

        new CommentActionPresenter(deleted::add).likeComment("v1", "owner", comment.getCid(), 0);
        // Re-lists until had_up is 1, since the like's effect is read from the server, not from
        // the entity.
        InfraTestEnv.await(() -> listFirst("v1").getHad_up() == 1);

        new CommentActionPresenter(deleted::add).reportComment(listed, "ad");
        // The server records each report as cid:reason, so this waits for the "ad" report on this
        // comment.
        InfraTestEnv.await(() -> server.part(CommentRoutes.class).reports().contains(comment.getCid() + ":ad"));

        new CommentActionPresenter(deleted::add).deleteComment(listed);
        // The delete callback fires once, and a fresh listing is then empty (list turns a null
        // page into an empty list).
        InfraTestEnv.await(() -> deleted.size() == 1);
        assertTrue(list("v1").isEmpty());
    }

    /** A comment handed on in a bundle keeps its picture, and so does its reply. */
    @Test
    public void parcelledCommentKeepsItsImage() {
        CommentEntity comment = new CommentEntity();
        comment.setCid("c1");
        comment.setImg(picture("http://img.example/c1.jpg"));
        comment.setRating("5");
        CommentEntity reply = new CommentEntity();
        reply.setCid("c2");
        reply.setImg(picture("http://img.example/c2.gif"));
        comment.addCommentToReplys(reply);

        Parcel parcel = Parcel.obtain();
        comment.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start; fields are read back in the order
        // writeToParcel wrote them.
        parcel.setDataPosition(0);
        CommentEntity restored = CommentEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("http://img.example/c1.jpg", restored.getImg().getImg_big());
        // Width checks that the image's other fields survive the parcel too, not just its urls.
        assertEquals(640, restored.getImg().getWidth());
        // The reply's image is checked separately, so nested comments must parcel their images as
        // well.
        assertEquals("http://img.example/c2.gif", restored.getReplys().get(0).getImg().getImg_big());
        assertEquals("5", restored.getRating());
    }

    private static Image picture(String url) {
        Image image = new Image();
        image.setImg(url);
        image.setImg_big(url);
        image.setWidth(640);
        image.setHeight(480);
        return image;
    }

    @Test
    public void failedSendOffersARetryThatSendsIt() throws Exception {
        // This route answers every send with status 2, so the send fails and a retry event is
        // posted.
        server.route("/api/comment/comment/set", r -> StandInServer.Reply.json("{\"status\":2,\"msg\":\"busy\"}"));
        RetryCatcher catcher = new RetryCatcher();
        // Registered before sending so the event cannot be missed, and unregistered as soon as it
        // is caught.
        EventBus.getDefault().register(catcher);
        CommentEntity comment = new CommentEntity();
        new CommentSendPresenter(comment).sendComment("v3", "owner", null, "try again", null, "detail", "video");
        InfraTestEnv.await(() -> catcher.event != null);
        EventBus.getDefault().unregister(catcher);
        assertEquals("v3", catcher.event.getCommentType());

        // Re-registering the comment routes puts back the normal set handler, so the retry can
        // succeed.
        server.part(CommentRoutes.class).register(server);
        // onRetry sends the same comment again, which then receives its cid.
        catcher.event.getCallback().onRetry();
        InfraTestEnv.await(() -> comment.getCid() != null);
        assertEquals("try again", listFirst("v3").getBody());
    }

    /** A check that asks for the file but names no PUT target fails the upload, so a retry is offered; the upload then holds no listener. */
    @Test
    public void uploadCheckWithoutPutTargetOffersARetry() throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("filename", "comment-1.gif");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 206);
        reply.addProperty("msg", "upload");
        // The data field holds only an encrypted filename, the way the server's replies carry
        // data, so the upload gets no PUT target.
        reply.addProperty("data", Wire.encrypt(data.toString()));
        server.route("/api/media/mw/upload_by_meta", r -> StandInServer.Reply.json(reply.toString()));
        RetryCatcher catcher = new RetryCatcher();
        EventBus.getDefault().register(catcher);
        File gif = dir.newFile("stuck.gif");
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        CommentEntity comment = new CommentEntity();
        // The weak reference lets the test see whether anything still holds the entity after the
        // failure.
        WeakReference<CommentEntity> sent = new WeakReference<>(comment);
        new CommentSendPresenter(comment).compressAndSend("v4", "owner", null, "", gif.getPath(), "detail", "video");
        // Drops the test's own strong reference, so only references held by the send or upload
        // could keep the entity alive.
        comment = null;
        InfraTestEnv.await(() -> catcher.event != null);
        EventBus.getDefault().unregister(catcher);
        assertEquals("v4", catcher.event.getCommentType());
        // The caught event is cleared too, so the check covers only references outside the test.
        catcher.event = null;
        System.gc();
        assertNull(sent.get());
    }

    public static final class RetryCatcher {
        /**
         * volatile because the event can be posted on the send's thread while await reads it on
         * the test thread.
         */
        volatile RetryCommentEvent event;

        @Subscribe
        public void onEvent(RetryCommentEvent event) {
            this.event = event;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void sheetListsOpensRepliesAndPosts() throws Exception {
        // The comment and its reply are posted before the sheet opens, so its first load already
        // holds both.
        commentWithReply("v2", "first!");

        CommentDialog sheet = openSheet(Robolectric.buildActivity(AppCompatActivity.class), "v2");
        assertEquals("first!", firstRowText(sheet.getFragment()));

        // its replies open in the sheet, on top of the list
        RecyclerView rows = sheet.getFragment().getView().findViewById(R.id.recyclerView);
        // llReplies on the first row opens the reply page, added as a child fragment tagged
        // "reply".
        rows.getChildAt(0).findViewById(R.id.llReplies).performClick();
        InfraTestEnv.await(() -> rowTexts(sheet.getFragment().getChildFragmentManager().findFragmentByTag("reply")).contains("me too"));
        // ivBack closes the reply page and returns to the list before the input is used.
        sheet.getFragment().getView().findViewById(R.id.ivBack).performClick();

        // writing one through the sheet's input: it is sent and shown on top at once
        sheet.getFragment().getView().findViewById(R.id.input_layout).performClick();
        // The input opens as a child fragment tagged "input"; its views exist only once that
        // fragment is added.
        InfraTestEnv.await(() -> sheet.getFragment().getChildFragmentManager().findFragmentByTag("input") != null);
        View input = sheet.getFragment().getChildFragmentManager().findFragmentByTag("input").getView();
        ((TextView) input.findViewById(R.id.input_edit)).setText("second \uD83D\uDE00");
        input.findViewById(R.id.submit_btn).performClick();
        // list queries the server afresh; two comments mean the new one was stored, and it comes
        // first.
        InfraTestEnv.await(() -> list("v2").size() == 2);
        assertEquals("second \uD83D\uDE00", list("v2").get(0).getBody());
        assertEquals("second \uD83D\uDE00", firstRowText(sheet.getFragment()));
    }

    /** After a rotation the sheet shows one comment list, the one it can open replies from. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void recreatedSheetShowsOneList() throws Exception {
        commentWithReply("v5", "turn me");

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        openSheet(controller, "v5");

        // recreate destroys and rebuilds the activity; the fragment manager restores the sheet
        // under its "comments" tag.
        controller.recreate();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag("comments");
        InfraTestEnv.await(() -> firstRowText(restored) != null);
        List<Fragment> lists = new ArrayList<>();
        // Counts only CommentListFragment children; a restore that added a second list beside the
        // restored one would make this 2.
        for (Fragment child : restored.getChildFragmentManager().getFragments()) {
            if (child instanceof CommentListFragment) {
                lists.add(child);
            }
        }
        assertEquals(1, lists.size());
        RecyclerView rows = lists.get(0).getView().findViewById(R.id.recyclerView);
        // Replies must still open from the single list left after the restore.
        rows.getChildAt(0).findViewById(R.id.llReplies).performClick();
        InfraTestEnv.await(() -> rowTexts(restored.getChildFragmentManager().findFragmentByTag("reply")).contains("me too"));
    }

    /**
     * Shows the comment sheet on vid in the controller's activity, with the replies page factory as
     * the app start registers it, and waits for its first row.
     */
    private static CommentDialog openSheet(ActivityController<AppCompatActivity> controller, String vid) throws Exception {
        // AppCompat widgets need an AppCompat theme, set before setup creates the activity's
        // views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // Registered before the sheet is made; the replies page the sheet opens comes from this
        // factory.
        ServiceLocator.register(CommentSheet.Factory.class, new ReplyFragmentFactory());
        CommentDialog sheet = new DefaultCommentFragmentFactory().create(vid, "owner", null, null, "video", "detail");
        AppCompatActivity activity = controller.setup().get();
        // A plain FrameLayout as content gives the activity a view hierarchy before the dialog is
        // shown.
        activity.setContentView(new android.widget.FrameLayout(activity));
        // recreatedSheetShowsOneList looks the restored fragment up by the "comments" tag.
        sheet.show(activity.getSupportFragmentManager(), "comments");
        InfraTestEnv.await(() -> firstRowText(sheet.getFragment()) != null);
        return sheet;
    }

    /** Posts a comment on vid and the reply "me too" to it, and waits until both have their ids. */
    private static void commentWithReply(String vid, String text) throws Exception {
        CommentEntity comment = new CommentEntity();
        new CommentSendPresenter(comment).sendComment(vid, "owner", null, text, null, "detail", "video");
        InfraTestEnv.await(() -> comment.getCid() != null);
        CommentEntity reply = new CommentEntity();
        new CommentSendPresenter(reply).sendComment(vid, "owner", comment.getCid(), "me too", null, "detail", "video");
        InfraTestEnv.await(() -> reply.getCid() != null);
    }

    private static List<String> rowTexts(Fragment page) {
        // Collects the texts of rows now laid out. A null page, a page without a view, or rows
        // without tvComment add nothing, so await can call this before the page exists.
        List<String> texts = new ArrayList<>();
        RecyclerView list = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView body = list.getChildAt(i).findViewById(R.id.tvComment);
            if (body != null) {
                texts.add(body.getText().toString());
            }
        }
        return texts;
    }

    private static String firstRowText(Fragment sheet) {
        // Returns null until the list has at least one laid-out row, which the callers use as
        // their ready signal.
        View root = sheet.getView();
        RecyclerView list = root == null ? null : root.findViewById(R.id.recyclerView);
        if (list == null || list.getChildCount() == 0) {
            return null;
        }
        TextView body = list.getChildAt(0).findViewById(R.id.tvComment);
        return body == null ? null : body.getText().toString();
    }

    private CommentEntity listFirst(String vid) throws Exception {
        // Throws if the listing is empty; only call this when a comment is known to exist.
        return list(vid).get(0);
    }

    private List<CommentEntity> list(String vid) throws Exception {
        // Each call starts a new CommentPagingLoader on the first page; setLoading(true) starts it
        // and Page collects what it delivers. A null page means no comments, so an empty list is
        // returned.
        List<List<CommentEntity>> pages = new ArrayList<>();
        new CommentPagingLoader(new Page(pages), vid, "owner", null, null).setLoading(true);
        InfraTestEnv.await(() -> !pages.isEmpty());
        return pages.get(0) == null ? new ArrayList<>() : pages.get(0);
    }

    private static final class Page implements ListDataView<CommentEntity> {
        private final List<List<CommentEntity>> pages;

        Page(List<List<CommentEntity>> pages) {
            this.pages = pages;
        }

        @Override public void showList(List<CommentEntity> list) { pages.add(list); }
        /**
         * Any list error fails the test at once instead of leaving await to run out.
         */
        @Override public void showError(String error) { throw new AssertionError("list failed"); }
        /**
         * Paged and plain deliveries are collected alike; only the first one is read.
         */
        @Override public void showListPage(List<CommentEntity> list, boolean isRefresh, boolean hasMore) { pages.add(list); }
        @Override public String getKey() { return "comments"; }
        @Override public Context getContext() { return null; }
        @Override public boolean isDestroyed2() { return false; }
    }

    /**
     * Routes the comment feature's requests to the test host; each path must match a route the
     * server handles.
     */
    private static final class Paths implements CommentApi {
        private final String host;

        Paths(String host) {
            this.host = host;
        }

        @Override public String getApiHost() { return host; }
        @Override public String getListStackPath() { return "/api/comment/comment/list_stack"; }
        @Override public String getSetPath() { return "/api/comment/comment/set"; }
        @Override public String getDeletePath() { return "/api/comment/comment/del"; }
        @Override public String getUpPath() { return "/api/comment/comment/up"; }
        @Override public String getReportPath() { return "/api/comment/ext/report"; }
        @Override public String getUploadMetaPath() { return "/api/media/mw/upload_by_meta"; }
    }

    /** The signed-in user the login part's UserService would answer with. */
    private static final class SignedIn implements UserService {
        /**
         * Built once in the constructor with uid u7 and nickname "me", and returned by every
         * getter.
         */
        private final UserEntity user = new UserEntity();

        SignedIn(String uid) {
            user.setUid(uid);
            user.setNickname("me");
        }

        @Override public boolean isLoggedIn() { return true; }
        @Override public UserEntity getUser() { return user; }
        @Override public UserBasicInfo getUserBasicInfo() { return null; }
        @Override public String getUserId() { return user.getUid(); }
        @Override public boolean isInitialized() { return true; }
        @Override public void init(Context context, String referer) { }
        /**
         * login succeeds at once with the same user, so nothing waits on a login screen.
         */
        @Override public void login(Context context, String referer, LoginCallback callback) { callback.onSuccess(user); }
        @Override public void logout() { }
    }
}
