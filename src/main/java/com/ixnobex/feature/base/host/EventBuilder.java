package com.ixnobex.feature.base.host;

import java.util.Map;

/**
 * One statistics event being filled in. put, param, attr, add and append are the names callers use
 * for addParam; report, log and track the names for send.
 */
public interface EventBuilder {

    EventBuilder addParam(String key, String value);

    EventBuilder addParams(Map params);

    void send();

    default EventBuilder put(String key, Object value) {
        return addParam(key, value == null ? null : String.valueOf(value));
    }

    default EventBuilder param(String key, Object value) {
        return put(key, value);
    }

    default EventBuilder attr(String key, Object value) {
        return put(key, value);
    }

    default EventBuilder add(String key, Object value) {
        return put(key, value);
    }

    default EventBuilder append(String key, Object value) {
        return put(key, value);
    }

    default void report() {
        send();
    }

    default void log() {
        send();
    }

    default void track() {
        send();
    }
}
