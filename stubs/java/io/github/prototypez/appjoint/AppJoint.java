package io.github.prototypez.appjoint;

import android.content.Context;
import android.content.res.Configuration;

import com.ixnobex.feature.base.publish.ServiceLocator;

/**
 * A stand-in for AppJoint (io.github.prototypez:appjoint), whose own lookup needs its Gradle plugin.
 * service() answers from the program's ServiceLocator registrations; the application callbacks
 * have no module applications to forward to.
 */
public final class AppJoint {

    private static final AppJoint INSTANCE = new AppJoint();

    public static AppJoint get() {
        return INSTANCE;
    }

    public static <T> T service(Class<T> type) {
        return ServiceLocator.get(type);
    }

    public void onCreate() {
    }

    public void attachBaseContext(Context base) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTerminate() {
    }

    public void onTrimMemory(int level) {
    }
}
