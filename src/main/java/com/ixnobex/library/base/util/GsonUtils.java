package com.ixnobex.library.base.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The program's one Gson instance. fromJson lets a malformed text fail with Gson's exception.
 */
public final class GsonUtils {

    public static final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
