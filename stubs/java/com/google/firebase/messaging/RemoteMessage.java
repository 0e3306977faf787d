// A stand-in for Firebase's push message (com.google.firebase.messaging.RemoteMessage): a plain
// holder of the sender, the data map, the send time, the priority and the notification part.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final String from;
    private final String to;
    private final String messageId;
    private final Map<String, String> data;
    private final long sentTime;
    private final int priority;
    private final Notification notification;

    RemoteMessage(String from, String to, String messageId, Map<String, String> data, long sentTime,
                  int priority, Notification notification) {
        this.from = from;
        this.to = to;
        this.messageId = messageId;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.sentTime = sentTime;
        this.priority = priority;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getPriority() {
        return priority;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", to=" + to + ", id=" + messageId + ", data=" + data + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private String from;
        private String messageId;
        private final Map<String, String> data = new HashMap<>();
        private long sentTime;
        private int priority = PRIORITY_NORMAL;
        private Notification notification;

        /**
         * Any value is accepted for the recipient here, null or empty included, whereas Firebase's
         * Builder rejects an empty one.
         */
        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, to, messageId, data,
                    sentTime == 0 ? System.currentTimeMillis() : sentTime, priority, notification);
        }
    }
}
