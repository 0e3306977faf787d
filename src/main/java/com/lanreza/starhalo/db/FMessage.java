/*
 * A Room row for one push message that can also show itself. shouldNotify decides from the show
 * time, the notify window and the daily-limit switch whether a message may be shown. getIntent
 * builds the deep link its tap opens. analysis posts the notification and writes the row back with
 * its show time, so hasShow holds from then on.
 */
package com.lanreza.starhalo.db;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.helper.DispatchEventParser;

/**
 * A push message (FCM or pulled), kept until it is shown. show_time is when it was shown (<= 0 not
 * yet); notify_time .. notify_end_time is the window in which it may be shown (0 = no limit).
 * Subclasses (notification/*Notice) change the title, the switches and the intent.
 */
@Entity
public class FMessage {

    @PrimaryKey
    @ColumnInfo(name = "messageId")
    private String messageId;
    @ColumnInfo(name = "img")
    private String img;
    @ColumnInfo(name = "text")
    private String text;
    @ColumnInfo(name = "title")
    private String title;
    @ColumnInfo(name = "item_id")
    private String item_id;
    @ColumnInfo(name = "action")
    private String action;
    /**
     * Used as the notification id and the PendingIntent request code; messageId is the table key.
     */
    @ColumnInfo(name = "id")
    private int id;
    @ColumnInfo(name = "send_time")
    private long send_time;
    @ColumnInfo(name = "receive_time")
    private long receive_time;
    /**
     * Epoch milliseconds compared with System.currentTimeMillis; analysis sets it to the moment
     * the notification is posted.
     */
    @ColumnInfo(name = "show_time")
    private long show_time;
    @ColumnInfo(name = "notify_time")
    private long notify_time;
    /**
     * Values <= 0 mean no end; notify_time has no such case, but 0 always lies in the past.
     */
    @ColumnInfo(name = "notify_end_time")
    private long notify_end_time;
    @ColumnInfo(name = "push_type")
    private String push_type;
    @ColumnInfo(name = "reach_type")
    private String reach_type;
    @ColumnInfo(name = "extra")
    private String extra;

    public boolean hasShow() {
        return show_time > 0;
    }

    /**
     * Base defaults for the switches: notifications open, daily limit not reached, not busy.
     */
    public boolean isNotificationOpened() {
        return true;
    }

    public boolean dayMaxNumMatched() {
        return false;
    }

    public boolean isNotifyBusy() {
        return false;
    }

    /**
     * Not shown yet, inside its time window, and the daily limit not reached.
     */
    public boolean shouldNotify(FMessage message) {
        // Checks the message passed in, not this object. With notify_time 1000, notify_end_time 0,
        // now 5000 and never shown, the result is true; with notify_end_time 3000 it is false.
        long now = System.currentTimeMillis();
        return !message.hasShow() && now >= message.getNotify_time()
                && (message.getNotify_end_time() <= 0 || now <= message.getNotify_end_time())
                && !message.dayMaxNumMatched();
    }

    public void parseExtra() {
    }

    /**
     * Opens the message's item through the app's deep link: the page of its action's kind (video,
     * picture or moment).
     */
    public Intent getIntent(FMessage message) {
        Context context = BaseContext.getAppContext();
        String action = message.getAction();
        // Unknown or null actions fall to the plain message page; calling equals on the literal
        // keeps a null action from throwing.
        String type = "open_video".equals(action) ? "video_detail" : "open_pic".equals(action) ? "picture_detail"
                : "open_moment".equals(action) ? "moment_detail" : "message";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DispatchEventParser.buildItemDeepLink(message.getItem_id(),
                type, "notification")));
        // The package limits the view intent to this app, so no other app resolves the deep link.
        intent.setPackage(context.getPackageName());
        // Needed because the intent is started from outside an activity, here the app context or a
        // notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Shows the message as a notification on the "notification" channel and stores it as shown.
     */
    public void analysis(FMessage message) {
        Context context = BaseContext.getAppContext();
        // Using the message id as request code gives each message its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the intent of an existing one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getId(), message.getIntent(message),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Falls back to a platform icon when the app declares none.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getText())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // A later message with the same id replaces this notification. On Android 8 and later it
        // shows only if a channel with the id "notification" exists.
        NotificationManagerCompat.from(context).notify(message.getId(), builder.build());
        message.setShow_time(System.currentTimeMillis());
        // Storing the show time makes hasShow, and so shouldNotify, treat the message as shown.
        AppDatabase.getInstance(context).fMessageDao().insertOrUpdate(message);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public long getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(long receive_time) {
        this.receive_time = receive_time;
    }

    public long getShow_time() {
        return show_time;
    }

    public void setShow_time(long show_time) {
        this.show_time = show_time;
    }

    public long getNotify_time() {
        return notify_time;
    }

    public void setNotify_time(long notify_time) {
        this.notify_time = notify_time;
    }

    public long getNotify_end_time() {
        return notify_end_time;
    }

    public void setNotify_end_time(long notify_end_time) {
        this.notify_end_time = notify_end_time;
    }

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public String getReach_type() {
        return reach_type;
    }

    public void setReach_type(String reach_type) {
        this.reach_type = reach_type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
