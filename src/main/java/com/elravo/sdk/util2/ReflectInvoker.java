/*
 * Calls a static method through reflection, given its class name, method name and parameter types.
 * Access checks are lifted so private methods can be called. Each of the three layers hands any
 * Throwable to DebugUtils.rethrowAsRuntime and returns null if that call returns.
 */
package com.elravo.sdk.util2;

import java.lang.reflect.Method;

public final class ReflectInvoker {
    public static Object invokeStatic(String className, String methodName, Class<?>[] pTypes, Object... args) {
        try {
            return invokeStaticMethod(Class.forName(className), methodName, pTypes, args);
        } catch (Throwable th) {
            DebugUtils.rethrowAsRuntime(th);
            return null;
        }
    }

    private static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] pTypes, Object... args) {
        try {
            return invokeMethod(null, cls, methodName, pTypes, args);
        } catch (Throwable th) {
            DebugUtils.rethrowAsRuntime(th);
            return null;
        }
    }

    private static Object invokeMethod(Object obj, Class<?> cls, String methodName, Class<?>[] pTypes, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared on the class itself, not inherited
            // ones, and pTypes must match the declared parameter types exactly.
            Method declaredMethod = cls.getDeclaredMethod(methodName, pTypes);
            declaredMethod.setAccessible(true);
            // The null receiver passed down from invokeStaticMethod makes this a static call.
            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException.
            return declaredMethod.invoke(obj, args);
        } catch (Throwable th) {
            DebugUtils.rethrowAsRuntime(th);
            return null;
        }
    }

}
