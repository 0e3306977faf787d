/*
 * Reads Android system properties by calling android.os.SystemProperties.get(String, String)
 * through reflection. The class and the Method are cached in static fields after the first lookup.
 * Any failure returns defValue.
 */
package com.elravo.sdk.util2;

import java.lang.reflect.Method;

public final class SystemPropertyReader {
    private static Class<?> systemPropertiesClass;

    private static Method getMethod;

    private static Class loadSystemPropertiesClass() throws ClassNotFoundException {
        if (systemPropertiesClass == null) {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        }
        return systemPropertiesClass;
    }

    public static String getSystemProperty(String key, String defValue) {
        try {
            // Must run before the getMethod lookup, because that lookup reads the
            // systemPropertiesClass field this call fills.
            loadSystemPropertiesClass();
            if (getMethod == null) {
                getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
            }
            // The receiver is null because the method is static. defValue is passed through, and
            // SystemProperties returns it when the key is unset.
            return (String) getMethod.invoke(null, new Object[]{key, defValue});
        } catch (Exception e) {
            return defValue;
        }
    }
}
