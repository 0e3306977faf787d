/*
 * Carries one pulled push message as parsed from JSON and turns it into the stored FMessage model.
 * getFMessage copies the fields across, stamps receive_time with the current milliseconds and sets
 * show_time to -1. It converts both notify times to epoch milliseconds and, last of all, calls
 * parseExtra on the built message so that the extra set just before it is the one parsed.
 */
package com.lanreza.starhalo.entity;

import com.lanreza.starhalo.db.FMessage;

import java.text.SimpleDateFormat;

/**
 * A push message not delivered by FCM, pulled from /api/center/ping/notify. Same fields as the FCM
 * "msg" payload; times are "yyyy-MM-dd HH:mm:ss".
 */
public class MessageRequestEntity {
    private String message_id;
    private String action;
    private String img;
    private String text;
    private String title;
    private String item_id;
    private int id;
    private long send_time;
    private String notify_time;
    private String notify_end_time;
    private String push_type;
    private String extra;

    public static FMessage getFMessage(MessageRequestEntity entity) {
        FMessage message = new FMessage();
        message.setMessageId(entity.message_id);
        message.setAction(entity.action);
        message.setImg(entity.img);
        message.setText(entity.text);
        message.setTitle(entity.title);
        message.setItem_id(entity.item_id);
        message.setId(entity.id);
        message.setSend_time(entity.send_time);
        message.setReceive_time(System.currentTimeMillis());
        message.setShow_time(-1);
        message.setNotify_time(parseTime(entity.notify_time));
        message.setNotify_end_time(parseTime(entity.notify_end_time));
        message.setPush_type(entity.push_type);
        message.setExtra(entity.extra);
        message.parseExtra();
        return message;
    }

    /**
     * Parses in the device's default time zone. A null or malformed string is caught and gives 0
     * rather than an exception; for example, a missing notify_end_time yields 0.
     */
    private static long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
