package com.ixnobex.feature.base.publish;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's service lookup. The start path creates each implementation and registers it under
 * the type its callers look it up by; get returns null for a type nothing registered.
 */
public final class ServiceLocator {

    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T impl) {
        services.put(type, impl);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }
}
