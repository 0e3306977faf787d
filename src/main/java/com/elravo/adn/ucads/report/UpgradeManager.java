package com.elravo.adn.ucads.report;

import android.content.Context;

import com.elravo.sdk.business.context.BusinessContext;

public final class UpgradeManager {
    public String moduleVersion = BusinessContext.getAppContext().getSharedPreferences("", Context.MODE_PRIVATE)
        .getString("module_vc", "1.0.0");

    private UpgradeManager() {
    }

    public static final class InstanceHolder {
        public static UpgradeManager instance = new UpgradeManager();
    }

}
