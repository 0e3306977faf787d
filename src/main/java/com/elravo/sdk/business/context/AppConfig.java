package com.elravo.sdk.business.context;

import java.util.Locale;

/**
 * The app-level values house ad requests carry, read from the business context: the host's
 * version and flags, the app's package (bundle id) and language, and the caller's location from
 * the config server's context data.
 */
public final class AppConfig {
    private final BusinessContext context;

    AppConfig(BusinessContext context) {
        this.context = context;
    }

    public String getSv() {
        return context.getListener().getVersion();
    }

    public String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getBid() {
        return BusinessContext.getAppContext().getPackageName();
    }

    public String getCity() {
        return context.getPool().getStringOrDefault("city", "");
    }

    public String getProvince() {
        return context.getPool().getStringOrDefault("province", "");
    }

    public String getCountry() {
        return context.getPool().getStringOrDefault("country", "");
    }

    public int getFlags() {
        return context.getListener().getFlags();
    }
}
