/*
 * Tests posting as a logged-in user against a local server started once for the class. The class
 * runs in PAUSED looper mode, so main-looper work only runs when the private await advances it.
 * logIn resets the login module's API service and logs in with the code taken from the server's
 * SMS outbox. The tests cover: the UploadTaskManager pipeline with its progress and success
 * callbacks; the UploadEditActivity editor posting a picture or refusing a blocked word; the My
 * uploads list ordering local queue rows before server posts; and DraftsAdapter releasing a task
 * listener when a row is recycled. Database reads and writes run on short-lived threads that are
 * joined at once.
 */
package com.lanreza.starhalo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.util.GsonUtils;
import com.ixnobex.login.logic.AccountPresenter;
import com.ixnobex.login.network.AccountApi;
import com.ixnobex.login.logic.LoginCallback;
import com.ixnobex.login.logic.ResultCallback;
import com.ixnobex.login.entity.LoginEntity;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PhotosUploadItem;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.upload.DraftsAdapter;
import com.lanreza.starhalo.ui.upload.MyUploadFragment;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.AccountRoutes;
import standin.server.PostRoutes;
import standin.server.StandInServer;

/** Posting as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostingTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; one server, with its blocked words and accounts, serves every
        // test in the class.
        server = StandInServer.start(0, Files.createTempDirectory("post").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A photo post goes up through the upload task (check, PUT, post), with progress between the
     * check and the end, and comes back from the server as the new post.
     */
    @Test
    public void photoPostGoesUpWithProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test logs in with its own number, so their posts belong to separate users on the
        // shared server.
        logIn("+919876512345");
        File photo = new File(app.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4});
        }
        ContentUpload upload = new ContentUpload();
        upload.setContentType("picture");
        upload.setTitle("at the beach");
        upload.setContentLang("en");
        upload.setTags("");
        upload.setTagHash("");
        // The picture list is stored as JSON: one PhotosUploadItem for the written file, with
        // postfix "jpg".
        upload.setPhotosOpt(GsonUtils.gson.toJson(Collections.singletonList(
                new PhotosUploadItem(photo.getPath(), photo.getPath(), "jpg"))));

        List<Integer> progress = new ArrayList<>();
        List<PostEntity> posted = new ArrayList<>();
        // The listener is registered before startUpload, so no early progress value is missed.
        UploadTaskManager.INSTANCE.addListener(upload, new UploadCallback() {
            @Override public void onProgress(int p) { progress.add(p); }
            @Override public void onStatusChanged(int status) { }
            @Override public void onItemCreated(String itemId) { }
            @Override public void onPostSuccess(PostEntity post) { posted.add(post); }
        });
        UploadTaskManager.INSTANCE.startUpload(upload, false, "test");
        // The wait also ends when the task's state reads 3; if that happens without a post, posted
        // stays empty and the size check below fails with a clear mismatch instead of a timeout.
        await(() -> !posted.isEmpty() || UploadTaskManager.INSTANCE.getState(upload) == 3);

        assertEquals(1, posted.size());
        assertEquals("at the beach", posted.get(0).getTitle());
        assertEquals(1, posted.get(0).getAttachments().size());
        // 10 and 100 must both be among the reported values.
        assertTrue(progress.contains(10));
        assertTrue(progress.contains(100));
    }

    /** A single picture opened in the editor (status saver, picker's status tab) goes up as its post. */
    @Test
    public void editorPostsSinglePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn("+919876512348");
        File picture = new File(app.getCacheDir(), "status.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 JPEG is written, so the editor has a decodable picture to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A bare activity serves only as the launcher; the intent that startFilePost starts from
        // it is taken from the shadow and used to build the editor.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UploadEditActivity.startFilePost(host, picture.getPath(), "test");
        UploadEditActivity editor = Robolectric.buildActivity(UploadEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView info = editor.findViewById(R.id.tv_info);
        // A filled tv_info is taken as the sign that the editor has loaded the file before the
        // title is typed.
        await(() -> info.length() > 0);
        ((EditText) editor.findViewById(R.id.title_edit)).setText("my status picture");
        // The log size before the click lets the check below skip every earlier request.
        int before = server.log().size();
        editor.findViewById(R.id.iv_confirm).performClick();
        BooleanSupplier posted = () -> server.log().stream().skip(before)
                .anyMatch(line -> line.contains("upload_from_user"));
        // Any toast also ends the wait, so a refusal stops it early; the next assertion then fails
        // because nothing was posted.
        await(() -> posted.getAsBoolean() || ShadowToast.getLatestToast() != null);

        assertTrue(posted.getAsBoolean());
        // Done once the app drops it from its queue of uploads.
        await(() -> queuedTitles(app).stream().noneMatch("my status picture"::equals));
    }

    /** In the editor, a text holding a word the server blocks is refused with the server's tip. */
    @Test
    public void editorRefusesTextWithBlockedWord() throws Exception {
        // The word stays blocked on the class-wide server for the later tests too; their texts do
        // not contain it.
        server.part(PostRoutes.class).blockWord("spoiler");
        logIn("+919876512346");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadEditActivity.class)
                .putExtra("postType", "text");
        UploadEditActivity editor = Robolectric.buildActivity(UploadEditActivity.class, intent).setup().get();
        // Runs the work posted during the editor's setup before the text is entered.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.text_edit)).setText("big spoiler ahead");
        editor.findViewById(R.id.iv_confirm).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        // The toast must carry the server's tip exactly as sent.
        assertEquals("Included sensitive words here!Cannot be posted", ShadowToast.getTextOfLatestToast());
    }

    /** My uploads lists an upload still in the local queue first, then the user's posts from the server. */
    @Test
    public void myUploadsListQueuedUploadThenPosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn("+919876512347");
        ContentUpload text = new ContentUpload();
        text.setContentType("text");
        text.setTitle("hello from me");
        text.setContentLang("en");
        text.setTags("");
        text.setTagHash("");
        List<PostEntity> posted = new ArrayList<>();
        UploadTaskManager.INSTANCE.addListener(text, new UploadCallback() {
            @Override public void onProgress(int p) { }
            @Override public void onStatusChanged(int status) { }
            @Override public void onItemCreated(String itemId) { }
            @Override public void onPostSuccess(PostEntity post) { posted.add(post); }
        });
        // A text post is made first so the server has one post by this user for the list to show.
        UploadTaskManager.INSTANCE.startUpload(text, false, "test");
        await(() -> !posted.isEmpty());
        ContentUpload queued = new ContentUpload();
        queued.setContentType("picture");
        queued.setTitle("still queued");
        // The DAO call runs on its own thread and is joined, so the row is stored, and the call is
        // made off the main thread, before the page opens.
        queued.setCreateTime(12345);
        Thread insert = new Thread(() -> AppDatabase.getInstance(app).contentUploadDao().insertOrUpdate(queued));
        insert.start();
        insert.join();

        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The container is started from a bare host, and its intent is taken from the shadow to
        // build the page that holds the fragment.
        FragmentContainerActivity.start(host, MyUploadFragment.newInstance("test"), "my uploads");
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Waits until both the queued row and the server post are in the adapter.
        await(() -> list.getAdapter() != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() >= 2);

        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Queued rows wrap their ContentUpload; rows from the server carry the title directly.
        assertEquals("still queued", ((VideoEntity) rows.get(0)).getContentUpload().getTitle());
        assertEquals("hello from me", ((VideoEntity) rows.get(1)).getTitle());
    }

    /**
     * The drafts list makes a row for each draft, its topic shown, for rows that follow the screen's lifecycle;
     * a recycled row no longer listens to its draft's upload.
     */
    @Test
    public void draftsListShowsADraftRow() throws Exception {
        ContentUpload draft = new ContentUpload();
        draft.setTags("cats");
        draft.setTagHash("c1");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompatActivity needs an AppCompat theme when it
        // is created.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity page = controller.setup().get();
        RecyclerView list = new RecyclerView(page);
        list.setLayoutManager(new LinearLayoutManager(page));
        DraftsAdapter adapter = new DraftsAdapter("test", page, null);
        adapter.setNewData(new ArrayList<>(Collections.singletonList(draft)));
        list.setAdapter(adapter);
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows without
        // a window, so row 0 can be looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        TextView tag = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTag);
        // The row shows the topic name "cats", not its hash.
        assertEquals("cats", tag.getText().toString());

        // Recycled, the row stops listening: only the manager's own listener stays on the task.
        adapter.onViewRecycled(list.findViewHolderForAdapterPosition(0));
        // Private fields read by reflection: tasks is static (hence get(null)) and maps each
        // ContentUpload to its UploadTask; binding the row must have added this draft's entry, or
        // the lookup below fails.
        java.lang.reflect.Field tasks = UploadTaskManager.class.getDeclaredField("tasks");
        java.lang.reflect.Field listeners = UploadTask.class.getDeclaredField("listeners");
        tasks.setAccessible(true);
        listeners.setAccessible(true);
        Object task = ((java.util.Map<?, ?>) tasks.get(null)).get(draft);
        // After recycling, exactly one listener remains on the draft's task.
        assertEquals(1, ((List<?>) listeners.get(task)).size());
    }

    private static void logIn(String phone) throws Exception {
        // The login module builds its api client once per process, for the host its TokenSource
        // named then; another test class may have named its own (now stopped) server. Let it be
        // built again for the app's host, which reaches this class's server.
        java.lang.reflect.Field service = AccountApi.class.getDeclaredField("service");
        service.setAccessible(true);
        // Clearing the field on the singleton makes the next login call build the service again.
        service.set(AccountApi.INSTANCE, null);
        AccountPresenter presenter = AccountPresenter.getInstance();
        // Single-element arrays serve as flags the anonymous callbacks can set; errors leave them
        // false, so a failed step shows up as the await timing out.
        boolean[] sent = new boolean[1];
        presenter.sendPhoneCode(phone, new ResultCallback<Void>() {
            @Override public void onSuccess(Integer code, Void data) { sent[0] = true; }
            @Override public void onError(Integer code, String message) { }
        }, "test");
        await(() -> sent[0]);
        List<String> sms = server.part(AccountRoutes.class).smsTo(phone);
        // The code is the first run of 4 to 6 digits in the latest SMS sent to this phone.
        Matcher m = Pattern.compile("\\d{4,6}").matcher(sms.get(sms.size() - 1));
        assertTrue(m.find());
        boolean[] in = new boolean[1];
        presenter.login("phone", phone, m.group(), null, null, new LoginCallback() {
            @Override public void onLoginSuccess(LoginEntity entity) { in[0] = true; }
            @Override public void onNeedLinkAccount(UserBasicInfo info) { }
            @Override public void onNeedEditProfile() { }
            @Override public void onNeedBindPhone() { }
            @Override public void onLoginFailed(Integer c, String message) { }
        });
        await(() -> in[0]);
    }

    /**
     * Reads every queued upload's title on a separate thread and joins it, so the list is complete
     * before it is returned; an interruption becomes an AssertionError.
     */
    private static List<String> queuedTitles(Application app) {
        List<String> titles = new ArrayList<>();
        Thread query = new Thread(() -> AppDatabase.getInstance(app).contentUploadDao().getAll()
                .forEach(upload -> titles.add(upload.getTitle())));
        query.start();
        try {
            query.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    /**
     * Because the looper is paused, each turn advances the main looper by 10 ms of its clock and
     * then sleeps 10 ms of real time for background threads; after 10 seconds of wall-clock time
     * without the condition becoming true, the test fails.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
