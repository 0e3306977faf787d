/*
 * Runs the private-message feature end to end under Robolectric as user u1, against one
 * StandInServer for the whole class and the process-wide PrivateMessageCenter singleton, reached
 * through one shared MessagePresenter. Each test makes traffic from the server side with
 * ImRoutes.text or notice, or from the presenter. It then polls with InfraTestEnv.await until the
 * center's lists, chat rows or the server's stored entries reach the expected state. setUp reuses
 * the presenter after the first test connects it, and both setUp and settle pause so a sync or
 * LiveData post from one test ends before the next begins. Screen tests build an activity, load
 * the feature's fragment or adapter, force a layout and read the bound views.
 */
package com.ixnobex.feature.privatemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter;
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity;
import com.ixnobex.feature.privatemessage.data.ChatEntity;
import com.ixnobex.feature.privatemessage.data.MessageStatus;
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity;
import com.ixnobex.feature.privatemessage.data.NoticeEntity;
import com.ixnobex.feature.privatemessage.data.NoticeListType;
import com.ixnobex.feature.privatemessage.data.NoticeType;
import com.ixnobex.feature.privatemessage.data.UserInfo;
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity;
import com.ixnobex.feature.privatemessage.proto.ImMsg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.publish.ServiceLocator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnobex.feature.ui.ChatFragmentFactory;
import com.ixnobex.feature.ui.ChatListAdapter;
import com.ixnobex.feature.ui.ChatPageFactoryImpl;
import com.ixnobex.feature.ui.NoticeListAdapter;
import com.ixnobex.feature.ui.MessageNotification;
import com.ixnobex.feature.ui.callback.NotificationFactory;
import com.ixnobex.feature.ui.WhoCanSendDialogFactory;
import com.ixnobex.feature.ui.chatlist.ChatArguments;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import com.ixnobex.feature.ui.chatlist.ChatDialogView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.ImRoutes;
import standin.server.StandInServer;

/**
 * The message tests against the stand-in's im server, for user u1. The feature is process-wide (one
 * socket, one center), so the class keeps one server and one connection for all its tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagesTest {
    /**
     * Static so it outlives the per-test instances JUnit creates; the shared connection is bound
     * to this server, so it is not restarted between tests.
     */
    private static StandInServer server;
    /**
     * Null until the first setUp connects; every later test reuses it, so the connection is made
     * once per class run.
     */
    private static MessagePresenter presenter;

    @BeforeClass
    public static void startServer() throws Exception {
        // Keeps its data in a fresh temporary directory, so nothing from an earlier run is seen.
        server = StandInServer.start(0, Files.createTempDirectory("im").toFile());
    }

    @After
    public void settle() throws Exception {
        // LiveData posts still queued when a test ends are dropped with the test's main queue
        final long idle = System.currentTimeMillis() + 500;
        // The condition only turns true after the deadline, so this is a fixed 500 ms pause made
        // through the same polling helper the tests use.
        InfraTestEnv.await(() -> System.currentTimeMillis() > idle);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Registers the host services for u1 before any feature call; it runs before every test,
        // not only before the first connect.
        MessagesTestEnv.setUp("u1");
        // each chat's message list made first, as an opened chat page has it: the app makes a list unlocked on
        // first use, so a list the test's poll made at the moment the app's send made it could hide the message
        for (String chat : new String[] {"u2", "u6", "u7", "u8"}) PrivateMessageCenter.Companion.getInstance().getChatMessages(chat);
        // Only the first test connects; connect itself waits for Ready and for the first sync to
        // pass.
        if (presenter == null) {
            presenter = MessagesTestEnv.connect();
        } else {
            // a sync the last test started must end first: a notify that comes during a sync is dropped
            final long idle = System.currentTimeMillis() + 500;
            InfraTestEnv.await(() -> System.currentTimeMillis() > idle);
        }
    }

    /** A text comes in (chat list, unread count), a reply goes out and is acknowledged, then is deleted. */
    @Test
    public void chatTextInReplyOutDelete() throws Exception {
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        ImRoutes im = server.part(ImRoutes.class);
        // text returns whether the server accepted the message from u2 to u1, so false means it
        // was refused.
        assertTrue(im.text("u2", "u1", "hi there"));
        InfraTestEnv.await(() -> !center.getChatMessages("u2").isEmpty());
        // Only this test uses u2, so the list's first entry is the incoming message.
        TextMessageEntity in = (TextMessageEntity) center.getChatMessages("u2").get(0);
        assertEquals("hi there", in.getContent());
        // the message joins the chat's list before the chat row is made and counted (one update, off the main thread)
        InfraTestEnv.await(() -> chat(center, "u2") != null && chat(center, "u2").getNewMsgCount() == 1);

        // The send ends asynchronously; it is seen as done when a message from u1 in this chat
        // reaches Sent, which sent() looks for.
        presenter.sendTextMessage("u2", "u2", "hello back");
        InfraTestEnv.await(() -> sent(center.getChatMessages("u2")) != null);
        // The server's stored entries for u2 show what went out; the last one is the newest, so
        // the reply is checked there.
        List<ImMsg.SyncData.DataEntry> theirs = im.entries("u2");
        assertEquals("hello back", theirs.get(theirs.size() - 1).getTextMessage().getText());

        BaseMessageEntity mine = sent(center.getChatMessages("u2"));
        // The await below ends once no Sent message from u1 is left in the chat.
        presenter.deleteMessage("u2", Collections.singletonList(mine));
        InfraTestEnv.await(() -> sent(center.getChatMessages("u2")) == null);
    }

    /** An image is uploaded, then sent as an image message naming the uploaded file. */
    @Test
    public void imageUploadedThenSent() throws Exception {
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        // A fresh directory per run, so the name a.png never meets an older file.
        java.io.File png = new java.io.File(Files.createTempDirectory("img").toFile(), "a.png");
        // 40 by 30 pixels; the width 40 is checked again on the server's entry.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        presenter.sendImgMessage("u7", "u7", png.getAbsolutePath());
        InfraTestEnv.await(() -> sent(center.getChatMessages("u7")) != null);
        // Only this test sends to u7, so the first server entry is this image.
        ImMsg.SyncData.DataEntry theirs = server.part(ImRoutes.class).entries("u7").get(0);
        assertEquals(ImMsg.IMMsgType.Image, theirs.getImMsgType());
        // The server stores a name of its own, im- followed by digits and .png, not the local
        // path.
        assertTrue(theirs.getImageMessage().getImageUrl().matches("im-\\d+\\.png"));
        assertEquals(40, theirs.getImageMessage().getWidth());
    }

    /** Resend: a message to a user I blocked is refused, and resent once unblocked. */
    @Test
    public void refusedMessageResentAfterUnblock() throws Exception {
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        // One-element array so the anonymous listener can write the answer: null means no answer
        // yet, true success, false failure.
        final Boolean[] blocked = {null};
        com.ixnobex.feature.privatemessage.core.block.BlockModel.INSTANCE.blockUserV2("u8", action(blocked));
        // Blocking must be answered before the send, or the message could go out before the block
        // is in place.
        InfraTestEnv.await(() -> blocked[0] != null);
        presenter.sendTextMessage("u8", "u8", "are you there");
        // The status is read only once the list has a first message, and the send counts as
        // refused when it turns SendFail.
        InfraTestEnv.await(() -> !center.getChatMessages("u8").isEmpty()
                && center.getChatMessages("u8").get(0).getStatus() == MessageStatus.SendFail);

        // Reset so the next await waits for the unblock answer rather than seeing the block
        // result.
        blocked[0] = null;
        com.ixnobex.feature.privatemessage.core.block.BlockModel.INSTANCE.unblockUserV2("u8", action(blocked));
        InfraTestEnv.await(() -> blocked[0] != null);
        // The failed entity itself is resent; after the unblock the server takes it and its status
        // turns Sent.
        presenter.resendMessage(center.getChatMessages("u8").get(0));
        InfraTestEnv.await(() -> sent(center.getChatMessages("u8")) != null);
        // The refused send left no entry for u8, so the first entry is the resent text.
        assertEquals("are you there", server.part(ImRoutes.class).entries("u8").get(0).getTextMessage().getText());
    }

    /** Deleting one of two failed messages (neither has a seqId yet) leaves the other in the chat. */
    @Test
    public void deletingOneFailedMessageKeepsTheOther() throws Exception {
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        // u10 is not among the chats setUp prepares, so its message list is made here before any
        // send.
        center.getChatMessages("u10");
        final Boolean[] blocked = {null};
        com.ixnobex.feature.privatemessage.core.block.BlockModel.INSTANCE.blockUserV2("u10", action(blocked));
        InfraTestEnv.await(() -> blocked[0] != null);
        presenter.sendTextMessage("u10", "u10", "first");
        // Both sends go while u10 is blocked, so both end as SendFail without a seqId.
        presenter.sendTextMessage("u10", "u10", "second");
        InfraTestEnv.await(() -> center.getChatMessages("u10").size() == 2
                && center.getChatMessages("u10").get(0).getStatus() == MessageStatus.SendFail
                && center.getChatMessages("u10").get(1).getStatus() == MessageStatus.SendFail);

        BaseMessageEntity first = center.getChatMessages("u10").get(0);
        // The order of the two failed messages is not assumed; the one whose text is first is
        // picked.
        if (!"first".equals(((TextMessageEntity) first).getContent())) first = center.getChatMessages("u10").get(1);
        presenter.deleteMessage("u10", Collections.singletonList(first));
        // Polling for fewer than two and then asserting exactly one catches a delete that removed
        // both.
        InfraTestEnv.await(() -> center.getChatMessages("u10").size() < 2);
        assertEquals(1, center.getChatMessages("u10").size());
        assertEquals("second", ((TextMessageEntity) center.getChatMessages("u10").get(0)).getContent());
    }

    /**
     * Turns the block callback into a flag in done[0], true on success and false on failure, for
     * await to poll.
     */
    private static com.ixnobex.feature.privatemessage.core.block.BlockModel.BlockActionListener action(final Boolean[] done) {
        return new com.ixnobex.feature.privatemessage.core.block.BlockModel.BlockActionListener() {
            public void onSuccess() { done[0] = true; }
            public void onFailure() { done[0] = false; }
        };
    }

    /** Chat list: a chat with an unread message shows its count in the row's badge. */
    @Test
    public void chatListShowsUnreadBadge() throws Exception {
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        assertTrue(server.part(ImRoutes.class).text("u9", "u1", "one"));
        // Waits until the center has counted the message, so the page has an unread count to show.
        InfraTestEnv.await(() -> chat(center, "u9") != null && chat(center, "u9").getNewMsgCount() == 1);
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        // The theme is set before setup creates views, since AppCompat widgets need an AppCompat
        // theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        SupportActivity activity = controller.setup().get();
        Fragment page = new ChatFragmentFactory().createPresenter("test").getFragment();
        activity.loadRootFragment(android.R.id.content, (ISupportFragment) page);
        // Runs queued main-thread work so the fragment's view exists before getView is read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        ChatListAdapter adapter = (ChatListAdapter) list.getAdapter();
        // The adapter fills asynchronously, so the row is polled for by chat id.
        InfraTestEnv.await(() -> row(adapter, "u9") >= 0);
        // RecyclerView makes view holders only after measure and layout; 480 by 2000 gives the row
        // room, so findViewHolderForAdapterPosition can find it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        TextView badge = list.findViewHolderForAdapterPosition(row(adapter, "u9")).itemView.findViewById(R.id.unread_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /**
     * Linear scan of the adapter's data by chat id; -1 when absent, which the await treats as not
     * ready.
     */
    private static int row(ChatListAdapter adapter, String chatId) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (chatId.equals(((ChatEntity) adapter.getData().get(i)).getChatId())) return i;
        }
        return -1;
    }

    /** On screen: the chat page shows the peer's message and sends what is typed. */
    @Test
    public void chatPageShowsAndSends() throws Exception {
        ImRoutes im = server.part(ImRoutes.class);
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        assertTrue(im.text("u6", "u1", "hello page"));
        InfraTestEnv.await(() -> !center.getChatMessages("u6").isEmpty());
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        SupportActivity activity = controller.setup().get();
        // Opens the page for u6, the chat the incoming text went to.
        ChatArguments page = new ChatPageFactoryImpl().createForChat("u6", "test");
        activity.loadRootFragment(android.R.id.content, (ISupportFragment) page.getFragment());
        shadowOf(getMainLooper()).idle();
        View view = page.getFragment().getView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // Only this test uses u6, so one item means the peer's message has been bound.
        InfraTestEnv.await(() -> list.getAdapter().getItemCount() == 1);

        ((EditText) view.findViewById(R.id.input_edit)).setText("typed reply");
        view.findViewById(R.id.submit_btn).performClick();
        // The server's last entry for u6 is checked rather than the local list, so the typed text
        // is shown to have gone out.
        InfraTestEnv.await(() -> {
            List<ImMsg.SyncData.DataEntry> theirs = im.entries("u6");
            return theirs.get(theirs.size() - 1).getTextMessage().getText().equals("typed reply");
        });
        // The page then shows two items, the peer's message and the reply.
        InfraTestEnv.await(() -> list.getAdapter().getItemCount() == 2);
    }

    /** On screen: leaving the chat page before the peer's info is looked up does not crash. */
    @Test
    public void chatPageLeftBeforeUserLookup() throws Exception {
        final Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception uncaught on any thread lands in crash[0], so a crash on a background
        // thread can be asserted here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            SupportActivity activity = controller.setup().get();
            ChatArguments page = new ChatPageFactoryImpl().createForChat("u12", "test");
            // the lookup of a user not yet cached asks BlockModel, so it waits here until the page is gone
            synchronized (com.ixnobex.feature.privatemessage.core.block.BlockModel.INSTANCE) {
                activity.loadRootFragment(android.R.id.content, (ISupportFragment) page.getFragment());
                shadowOf(getMainLooper()).idle();
                // commitNow removes the fragment at once, while the lookup is still held on the
                // BlockModel lock.
                activity.getSupportFragmentManager().beginTransaction().remove(page.getFragment()).commitNow();
            }
            // Leaving the synchronized block lets the lookup go on; 500 ms gives it time to
            // finish.
            final long done = System.currentTimeMillis() + 500;
            InfraTestEnv.await(() -> System.currentTimeMillis() > done);
            // Runs whatever the lookup posted back to the main thread before the check.
            shadowOf(getMainLooper()).idle();
            assertEquals(null, crash[0]);
        } finally {
            // Puts the earlier handler back so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** On screen: a reply notice keeps its spans, and a reply target without a nickname still binds. */
    @Test
    public void replyNoticeRowShowsText() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // Built by hand, with no server, so only the adapter's binding is under test.
        NoticeEntity notice = new NoticeEntity(1L, "n-reply", NoticeType.COMMENT_REPLY, 0L, null);
        NoticeEntity.NoticeActualData data = new NoticeEntity.NoticeActualData();
        data.setUserinfo(new UserInfo("u3", "Ann", null, 0, 0, 0));
        // The reply target has a null nickname, the case the binding must get through.
        data.setReplyto(new UserInfo("u4", null, null, 0, 0, 0));
        data.setText("nice");
        data.setImg(new com.ixnobex.library.base.entity.Image());
        notice.setActualData(data);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        NoticeListAdapter adapter = new NoticeListAdapter(activity, "test");
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setNewData(new ArrayList<>(Collections.singletonList(notice)));
        // Measure and layout so the single row gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        TextView text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvText);
        // The bound text must hold the notice text joined after a colon.
        assertTrue(text.getText().toString().contains(":nice"));
        CharSequence shown = text.getText();
        // A plain String fails the instanceof check; the Spanned text must keep exactly one
        // ClickableSpan.
        assertTrue(shown instanceof android.text.Spanned
                && ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ClickableSpan.class).length == 1);
    }

    /** A follow notice lands in the follow list, counts in the unread tips and is posted as a system notification. */
    @Test
    public void followNoticeListedCountedNotified() throws Exception {
        final MessageTipsEntity[] tips = {null};
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is made up front so a notification posted on it is not dropped.
        nm.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_HIGH));
        // the host's notification parts (the app registers private_message.NotificationFactory)
        ServiceLocator.register(NotificationFactory.class, new NotificationFactory() {
            public Intent createChatIntent(Context c, String chatId, ChatEntity.ChatType type) { return new Intent(); }
            public RemoteViews createNotification(Context c, String title, String text, Bitmap bitmap, boolean isVideo) {
                return new RemoteViews(c.getPackageName(), R.layout.remote_layout);
            }
            public int getNotificationId() { return R.drawable.notification; }
        });
        // Getting the instance makes MessageNotification exist before the notice arrives.
        MessageNotification.Companion.getInstance();
        // observeForever needs no lifecycle owner; the newest tips are kept in tips[0].
        presenter.observeMessageTips().observeForever(t -> tips[0] = t);
        PrivateMessageCenter center = PrivateMessageCenter.Companion.getInstance();
        // a first message, so the account has synced before the notice comes
        server.part(ImRoutes.class).text("u4", "u1", "hi");
        final long synced = System.currentTimeMillis() + 500;   // a notify that comes while a sync runs is dropped
        InfraTestEnv.await(() -> System.currentTimeMillis() > synced);

        // The payload is JSON naming follower u3 with nickname Ann and an empty text.
        server.part(ImRoutes.class).notice("u1", ImMsg.SystemMsgType.Followed, "n1",
                "{\"userinfo\":{\"uid\":\"u3\",\"nickname\":\"Ann\"},\"text\":\"\"}");
        InfraTestEnv.await(() -> !center.getNotices(NoticeListType.FOLLOW).isEmpty());
        NoticeEntity notice = center.getNotices(NoticeListType.FOLLOW).get(0);
        assertEquals(NoticeType.FOLLOWED, notice.getNoticeType());
        assertEquals("Ann", notice.getActualData().getUserinfo().getNickname());
        // The follow count in the tips must reach one for this single notice.
        InfraTestEnv.await(() -> tips[0] != null && tips[0].getFollow() == 1);
        // The notification is looked up under the hash of the list name FOLLOW, the id it is
        // posted with.
        InfraTestEnv.await(() -> shadowOf(nm).getNotification(NoticeListType.FOLLOW.name().hashCode()) != null);
        Notification shown = shadowOf(nm).getNotification(NoticeListType.FOLLOW.name().hashCode());
        // The text is built from the nickname Ann in the notice payload.
        assertEquals("Ann started following you", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The who-can-message dialog stores "nobody" on the server, which then refuses messages to u1. */
    @Test
    public void whoCanMessageNobody() throws Exception {
        ImRoutes im = server.part(ImRoutes.class);
        // A text accepted before the change shows the later refusal comes from the setting.
        assertTrue(im.text("u5", "u1", "before"));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        ChatDialogView dialog = new WhoCanSendDialogFactory().create(1, "me_page");
        dialog.show(activity.getSupportFragmentManager(), "who");
        shadowOf(getMainLooper()).idle();
        View view = dialog.getFragment().getView();
        ((RadioButton) view.findViewById(R.id.rb3)).setChecked(true);
        view.findViewById(R.id.tvDone).performClick();
        // Polls by sending: await ends once the server refuses a text from u5 to u1, which is how
        // the stored setting shows.
        InfraTestEnv.await(() -> !im.text("u5", "u1", "after"));
        // Runs the pending dismissal on the main thread before isAdded is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(!dialog.getFragment().isAdded());
    }

    /**
     * Linear scan of the center's chat list; null when the chat has no row yet, which callers
     * treat as not ready.
     */
    private static ChatEntity chat(PrivateMessageCenter center, String chatId) {
        for (ChatEntity c : center.getChatList()) {
            if (c.getChatId().equals(chatId)) return c;
        }
        return null;
    }

    /**
     * Returns the first Sent message whose sender is u1, so a peer's incoming message never
     * matches; null when none is left, which the delete check relies on.
     */
    private static BaseMessageEntity sent(List<BaseMessageEntity> messages) {
        for (BaseMessageEntity m : messages) {
            if (m.getStatus() == MessageStatus.Sent && "u1".equals(m.getFrom().getUid())) return m;
        }
        return null;
    }
}
