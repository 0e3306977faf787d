// A stand-in for the Open Measurement SDK (OMID) entry point: records the activation, measures nothing.
package com.iab.omid.library.alibabainc;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.3.0";
    private static volatile boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Activates once for a supported api version; a missing context or version is refused. */
    public static boolean activateWithOmidApiVersion(String apiVersion, Context context) {
        if (context == null || apiVersion == null || apiVersion.isEmpty()) {
            throw new IllegalArgumentException("context and api version are required");
        }
        active = VERSION.equals(apiVersion);
        return active;
    }
}
