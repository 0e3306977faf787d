// A stand-in for the outside activation SDK (com.activation.sdk). The SDK would run in its own
// process, named after the package with the ":activation" suffix; install has nothing to start here.
package com.activation.sdk;

import android.app.Application;
import android.content.Context;

public final class ActivationSdk {

    private ActivationSdk() {
    }

    public static boolean isInSdkProcess(Context context) {
        String name = Application.getProcessName();
        return name != null && name.equals(context.getPackageName() + ":activation");
    }

    public static void install(Application application) {
    }
}
