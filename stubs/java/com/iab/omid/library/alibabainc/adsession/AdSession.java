// A stand-in for OMID's AdSession: one measured ad's configuration and context; measures nothing.
package com.iab.omid.library.alibabainc.adsession;

public final class AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        return new AdSession(configuration, context);
    }
}
