// A stand-in for OMID's AdSession: one measured ad's configuration and context; measures nothing.
package com.iab.omid.library.alibabainc.adsession;

public final class AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * No activation check is made here; OMID throws when a session is created before Omid is
     * activated.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    private android.view.View adView;
    private final java.util.List<android.view.View> obstructions = new java.util.ArrayList<>();
    boolean started;
    boolean finished;

    public void registerAdView(android.view.View view) {
        adView = view;
    }

    public void addFriendlyObstruction(android.view.View view) {
        if (!obstructions.contains(view)) {
            obstructions.add(view);
        }
    }

    public void removeAllFriendlyObstructions() {
        obstructions.clear();
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
        adView = null;
    }
}
