/*
 * Keeps one instance per class in a concurrent map. Each instance is created on first request
 * through the class's no-argument constructor, even a private one.
 */
package com.elravo.sdk.util2;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InstanceCache {
    private static final Map<String, Map<Class<?>, Object>> instancesByKey = new ConcurrentHashMap();
    private static final Map<Class<?>, Object> instances = new ConcurrentHashMap();

    public static <T> T getInstance(Class<T> cls) {
        Object obj = instances.get(cls);
        if (obj == null) {
            try {
                Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
                declaredConstructor.setAccessible(true);
                obj = declaredConstructor.newInstance(new Object[0]);
                // putIfAbsent settles races: if two threads construct an instance at the same
                // time, both get the one stored first and the other is discarded.
                Object existing = instances.putIfAbsent(cls, obj);
                if (existing != null) {
                    obj = existing;
                }
            } catch (Throwable th) {
                // Construction failures, including a missing no-argument constructor, go to
                // DebugUtils.rethrowAsRuntime. If that call returns, the method returns null.
                DebugUtils.rethrowAsRuntime(th);
            }
        }
        return (T) obj;
    }
}
