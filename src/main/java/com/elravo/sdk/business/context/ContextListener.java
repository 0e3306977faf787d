package com.elravo.sdk.business.context;

/**
 * The host app's settings as the SDK reads them (filled from the InitConfig given at init).
 */
public interface ContextListener {
    String getAppKey();

    /** Adn-specific value set by the host app (e.g. a test device id), or null. */
    String getConfigValue(int adnId);

    /** Overrides the all-config URL when FlagChecker's flag is set; null keeps the default. */
    String getAllConfigUrl();

    int getFlags();

    int getAreaFlags();

    String getVersion();

    /** The host app's distribution channel ("" when it has none). */
    String getChannel();

    boolean useOrtbRequest();
}
