/*
 * Turns push payloads and server-pulled messages into FMessage objects and decides for each one
 * whether to show it now, store it for later, schedule a delayed retry or delete it. It also
 * schedules the background work that drives this. parseMessage and pullMessages build messages,
 * and every path ends in handleMessage, which runs serialized on handleLock while each database
 * read or write in this class takes dbLock. Stored messages come back through handleMessageById,
 * for example with the id that scheduleDelayMessage puts in the worker's input, and through
 * showNextMessage. startRepeatTask keeps one periodic worker registered, and sendMessageToFcm
 * sends an upstream message carrying the app's foreground state.
 */
package com.lanreza.starhalo.account;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.MessageFormatter;
import com.ixnobex.library.base.util.TimeUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.FMessage;
import com.lanreza.starhalo.entity.MessageRequestEntity;
import com.lanreza.starhalo.api.NotifyPingRequest;
import com.lanreza.starhalo.notification.CommentLikeNotice;
import com.lanreza.starhalo.notification.CommentReplyNotice;
import com.lanreza.starhalo.notification.FollowNotice;
import com.lanreza.starhalo.notification.PlainNotice;
import com.lanreza.starhalo.notification.PostCommentNotice;
import com.lanreza.starhalo.notification.PostLikeNotice;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.service.DelayMessageWork;
import com.lanreza.starhalo.service.SendFcmMessageWork;
import com.lanreza.starhalo.utils.JsonUtils;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MessageManager {

    /**
     * Comes from the first getInstance call and is used for database access and string resources
     * for the life of the singleton.
     */
    private Context context;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile MessageManager instance = null;

    /**
     * Static lock shared by every method here that touches the message database or FMessage's
     * database-backed checks, so those calls never overlap.
     */
    private static Object dbLock = new Object();
    /**
     * Created lazily by nextId and never reset, so upstream message ids only grow within one
     * process.
     */
    private AtomicInteger idCounter;
    /**
     * Serializes handleMessage, so the show, store or delete decision for one message finishes
     * before the next message is examined.
     */
    private static Object handleLock = new Object();

    private MessageManager(Context context) {
        this.context = context;
    }

    private MessageManager() {
    }

    /**
     * Double-checked singleton: only the first caller's context is kept, and contexts passed on
     * later calls are ignored.
     */
    public static MessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager(context);
                }
            }

        }
        return instance;
    }

    /**
     * 处理、展示通知消息
     */
    public void handleMessage(FMessage message) {
        // Push, pull, delayed worker and showNextMessage can all land here, and this lock orders
        // them. Inside it, the helpers take dbLock, so the lock order is always handleLock, then
        // dbLock.
        synchronized (handleLock) {
            Logger.logDebug("MessageManager", "handleMessage start =====>" + message.toString());
            logAction(message, "handleMessage start");
            //忽略无效消息及互动类消息
            if (message == null || TextUtils.isEmpty(message.getMessageId()) || "comment_reply".equals(message.getAction()) || "comment_up".equals(message.getAction())
                    || "content_comment".equals(message.getAction()) || "content_up".equals(message.getAction())
                    || "followed".equals(message.getAction()) || "content_review".equals(message.getAction()))
                return;
            // When isNotificationOpened() is false the message is dropped, not stored, and no
            // "handleMessage end" event is logged.
            if (!message.isNotificationOpened()) {
                return;
            }
            //已展示过，不再重复展示
            if (hasShown(message)) {
                Logger.logDebug("MessageManager", "hasShow =====> true");
                return;
            }
            //局部正忙,直接入库
            if (isNotifyBusy(message)) {
                // Schedules the retry before saving; the worker waits at least getDelayMinutes (2
                // or 14 by default), so the row exists long before the worker looks it up by
                // messageId.
                scheduleDelayMessage(message);
                saveMessage(message);
            } else {
                // Not busy: either dispatch now, or keep the message or remove it depending on its
                // latest allowed show time.
                boolean shouldNotify = shouldNotify(message);
                //检测该通知是否可展示
                if (shouldNotify) {
                    //分发展示通知
                    dispatchMessage(message);
                } else {
                    //最晚展示时间未过,缓存通知
                    if (message.getNotify_end_time() > System.currentTimeMillis()) {
                        // Example: if the end time is 10:30 and now is 10:00, the message is
                        // stored, and showNextMessage can pick it up later; once the end time has
                        // passed it is deleted instead.
                        saveMessage(message);
                    } else {
                        //超过最晚展示时间,直接删除
                        deleteMessage(message);
                    }
                }
            }
            // Only messages that pass the early returns get this closing event, so an unmatched
            // start event marks a filtered message.
            logAction(message, "handleMessage end");
            Logger.logDebug("MessageManager", "handleMessage end =====>" + message.toString());
        }
    }

    /**
     * Delegates the decision to the message itself, holding dbLock because the check may read
     * stored state.
     */
    public boolean shouldNotify(FMessage message) {
        synchronized (dbLock) {
            return message.shouldNotify(message);
        }
    }

    /**
     * Reports a "debug" statistics event with the message's ids, text, type and timing, plus
     * foreground or background state, process id and thread id, so start and end events from
     * different threads or processes can be told apart.
     */
    public void logAction(FMessage message, String action) {
        StatisticsReporter.getHost("debug").put("action_type", action)
                .put("item_id", message.getItem_id())
                .put("message_id", message.getMessageId())
                .put("item_name", message.getTitle() + "^" + message.getText())
                .put("item_type", message.getAction())
                .put("wait_time", String.valueOf(message.getSend_time()))
                //消息状态，前台，后台
                .put("item_status", StarHaloApplication.isInBackground() ? "background" : "foreground")
                .put("ser_type", message.getPush_type())
                //消息传达类型
                .put("item_fmt", message.getReach_type())
                //进程id
                .put("referer", String.valueOf(android.os.Process.myPid()))
                //线程id
                .put("item_src", String.valueOf(Thread.currentThread().getId()))
                .report();
    }

    /**
     * 提交一次消息轮询检查worker请求
     */
    private void scheduleDelayMessage(FMessage message) {
        Logger.logDebug("MessageManager", "handleMessageDelay =====>" + message.toString());
        // The work needs a connected network as well as the delay, so offline time stretches the
        // actual wait.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        Data inputData = new Data.Builder()
                .putString("messageId", message.getMessageId())
                .build();

        // Carries only the message id; the worker has to reload the row that handleMessage saves
        // right after scheduling.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DelayMessageWork.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(getDelayMinutes(), TimeUnit.MINUTES)
                .build();

        WorkManager.getInstance().enqueue(request);
    }

    /**
     * 根据ID处理消息
     */
    public void handleMessageById(String messageId) {
        FMessage message;
        synchronized (dbLock) {
            // The row is read under dbLock, and dbLock is released before handleMessage takes
            // handleLock; holding it would reverse the lock order used inside handleMessage.
            message = AppDatabase.getInstance(context).fMessageDao().getFMessage(messageId);
        }
        // A missing row is skipped without any log.
        if (message != null)
            handleMessage(message);
    }

    /**
     * Returns 2 minutes when CommonFlags.flagOne is set; otherwise the remote config value
     * delay_show, defaulting to 14.
     */
    private int getDelayMinutes() {
        if (CommonFlags.flagOne) {
            return 2;
        }
        return RemoteConfig.INSTANCE.getConfig("buss", "message").getInt("delay_show", 14);
    }

    /**
     * Busy state is asked of the message under dbLock, like the other database-backed checks.
     */
    private boolean isNotifyBusy(FMessage message) {
        synchronized (dbLock) {
            return message.isNotifyBusy();
        }
    }

    /**
     * 通知分发
     */
    public void dispatchMessage(FMessage message) {
        Logger.logDebug("MessageManager", "dispatchMessage =====>" + message.toString());
        // Only these actions reach analysis. handleMessage already filters out the six interaction
        // actions, so from that path only open_video, open_moment and open_pic get here; the rest
        // are reachable only by calling dispatchMessage directly.
        if ("open_video".equals(message.getAction())
                || "open_moment".equals(message.getAction())
                || "open_pic".equals(message.getAction())
                || "comment_reply".equals(message.getAction())
                || "comment_up".equals(message.getAction())
                || "content_comment".equals(message.getAction())
                || "content_up".equals(message.getAction())
                || "followed".equals(message.getAction())
                || "content_review".equals(message.getAction())) {
            Logger.logDebug("MessageManager", "analysis =====>" + message.toString());
            message.analysis(message);
        }
    }

    /**
     * Checked under dbLock; a true result makes handleMessage return before any store or delete.
     */
    private boolean hasShown(FMessage message) {
        synchronized (dbLock) {
            return message.hasShow();
        }
    }

    /**
     * 解析push data字段
     */
    public FMessage parseMessage(JSONObject jsonObject, long sendTime) {
        // Every field is read as a string except id, which falls back to 0 when absent.
        String action = JsonUtils.getString(jsonObject, "action");
        String img = JsonUtils.getString(jsonObject, "img");
        String text = JsonUtils.getString(jsonObject, "text");
        String title = JsonUtils.getString(jsonObject, "title");
        String item_id = JsonUtils.getString(jsonObject, "item_id");
        String message_id = JsonUtils.getString(jsonObject, "message_id");
        String notify_time = JsonUtils.getString(jsonObject, "notify_time");
        String notify_end_time = JsonUtils.getString(jsonObject, "notify_end_time");
        int id = JsonUtils.getInt(jsonObject, "id", 0);
        String push_type = JsonUtils.getString(jsonObject, "push_type");

        String extra = JsonUtils.getString(jsonObject, "extra");

        // An empty or missing title falls back to the app_name string resource.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        FMessage message;
        // Each of the six interaction actions maps to its own FMessage subclass, with
        // content_review mapped to PlainNotice; any other action, including null, gets a plain
        // FMessage.
        if ("comment_reply".equals(action)) {
            message = new CommentReplyNotice();
        } else if ("comment_up".equals(action)) {
            message = new CommentLikeNotice();
        } else if ("content_comment".equals(action)) {
            message = new PostCommentNotice();
        } else if ("content_up".equals(action)) {
            message = new PostLikeNotice();
        } else if ("followed".equals(action)) {
            message = new FollowNotice();
        } else if ("content_review".equals(action)) {
            message = new PlainNotice();
        } else {
            message = new FMessage();
        }

        message.setMessageId(message_id);
        message.setImg(img);
        message.setText(text);
        message.setTitle(title);
        message.setAction(action);
        message.setItem_id(item_id);
        message.setId(id);
        message.setSend_time(sendTime);

        // Receive time is the parse moment, while send time is the caller's value; show time
        // starts at -1 for every parsed message.
        message.setReceive_time(System.currentTimeMillis());
        message.setShow_time(-1);

        // Both window bounds are converted from the payload's date-time strings by
        // TimeUtils.parseDateTime.
        message.setNotify_time(TimeUtils.parseDateTime(notify_time));
        message.setNotify_end_time(TimeUtils.parseDateTime(notify_end_time));
        message.setPush_type(push_type);
        message.setExtra(extra);

        // Runs last, after every field including extra has been set.
        message.parseExtra();

        return message;
    }

    public void saveMessage(FMessage message) {
        synchronized (dbLock) {
            // insertOrUpdate means saving the same message again replaces its row.
            AppDatabase.getInstance(context).fMessageDao().insertOrUpdate(message);
        }
    }

    private void deleteMessage(FMessage message) {
        synchronized (dbLock) {
            AppDatabase.getInstance(context).fMessageDao().delete(message);
        }
    }


    /**
     * 启动（post）轮询任务
     */
    public void startRepeatTask(String origin) {
        Logger.logDebug("MessageManager", "startRepeatTask =====>");
        // Cancels by tag before enqueuing, so repeated calls leave a single periodic worker with
        // the current interval.
        WorkManager.getInstance().cancelAllWorkByTag("PeriodicWorkRequest");

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // Uses the remote config interval, 45 minutes by default; WorkManager does not run
        // periodic work more often than every 15 minutes.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SendFcmMessageWork.class, getRepeatInterval(), TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("PeriodicWorkRequest")
                .build();

        WorkManager.getInstance().enqueue(request);

        // Records a "timer_awake" start event, passing along the caller's origin label.
        StatisticsReporter.getHost("timer_awake")
                .put("item_status", "start")
                .put("item_src", origin)
                .put("referer", String.valueOf(android.os.Process.myPid()))
                .put("item_src", String.valueOf(Thread.currentThread().getId()))
                .report();
    }

    /**
     * Reads get_message_interval from the "buss"/"message" remote config, defaulting to 45
     * minutes.
     */
    private int getRepeatInterval() {
        return RemoteConfig.INSTANCE.getConfig("buss", "message").getInt("get_message_interval", 45);
    }

    public static String getChannelId() {
        return "notification";
    }


    /**
     * 发送消息给fcm服务
     */
    public void sendMessageToFcm() {
        Logger.logDebug("MessageManager", "sendMessageToFCM =====>");
        // Sends to the Firebase upstream address built from the fcm_send_id resource. The id comes
        // from nextId, and status is "1" when at least one activity is in the foreground and "0"
        // otherwise; for example, a count of 2 sends "1".
        FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(context.getString(R.string.fcm_send_id) + "@gcm.googleapis.com")
                .setMessageId(Integer.toString(nextId()))
                .addData("status", StarHaloApplication.foregroundActivityCount > 0 ? "1" : "0")
                .build());
    }

    /**
     * 拉取服务未送达消息
     */
    public void pullMessages() {
        NotifyPingRequest.pingNotify(new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<MessageRequestEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<MessageRequestEntity>> result, Object request, boolean isCache) {
                Logger.logDebug("MessageManager", result == null ? "null" : result.toString());
                // Moves the list processing onto BackgroundExecutor so database work and
                // handleMessage do not run on the callback's thread.
                ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A single try covers the whole loop, so an exception on one entity ends
                        // processing of the remaining entities, and it is only logged.
                        try {
                            List<MessageRequestEntity> entities = result.getData();
                            if (entities != null) {
                                for (MessageRequestEntity entity : entities) {
                                    FMessage message = MessageRequestEntity.getFMessage(entity);
                                    // Marks pulled messages as "pull" so the reach and debug
                                    // reports can tell them from pushed ones.
                                    message.setReach_type("pull");
                                    //手动运营消息：先删除未展示的同类消息
                                    if ("manual".equals(message.getPush_type())) {
                                        // Before a new manual message is handled, stored messages
                                        // of the same push type that were never shown are deleted,
                                        // so the newer one replaces them.
                                        deleteUnshownMessages(message.getPush_type());
                                    }
                                    StatisticsReporter.getHost("pushmsg_reach")
                                            .put("item_name", MessageFormatter.format(message))
                                            .put("item_src", "")
                                            .put("wait_time", "")
                                            //消息状态，前台，后台
                                            .put("item_status", StarHaloApplication.isInBackground() ? "background" : "foreground")
                                            .put("item_fmt", message.getReach_type())
                                            .report();
                                    // Each pulled message goes through the same gate as pushed
                                    // ones, one at a time under handleLock.
                                    MessageManager.this.handleMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logError("MessageManager", e.getMessage() == null ? "null" : e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(Exception exception, Object request) {
                Logger.logError("MessageManager", exception.getMessage());
            }
        })
                .execute();
    }

    /**
     * 删除未展示的消息
     */
    private void deleteUnshownMessages(String pushType) {
        synchronized (dbLock) {
            // Removes only rows of the given push type that the DAO considers not yet shown.
            AppDatabase.getInstance(context).fMessageDao().deleteUnshowedMessage(pushType);
        }
    }

    /**
     * 获取数据库中已到达展示时机的消息，处理第一条
     */
    public void showNextMessage() {
        List<FMessage> messages;
        synchronized (dbLock) {
            // Asks the DAO for messages due at the current time; only the first one in the
            // returned order is handled per call.
            messages = AppDatabase.getInstance(context).fMessageDao().getShouldShowMessage(System.currentTimeMillis());
        }
        if (messages != null && messages.size() > 0)
            handleMessage(messages.get(0));
    }

    /**
     * Ids start at 1 on the first call and go up by one per call; a process restart starts them
     * again at 1.
     */
    private int nextId() {
        if (idCounter == null) {
            idCounter = new AtomicInteger();
        }
        return idCounter.incrementAndGet();
    }
}
