package com.elravo.sdk.util2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elravo.sdk.business.context.BusinessContext;

/**
 * The installed Google Play services version, read once: whether it is at least 9200000 (the
 * version whose native ads take an ad-choices placement).
 */
public final class GmsVersionInfo {
    private static final class Holder {
        static final GmsVersionInfo instance = new GmsVersionInfo();
    }

    public final boolean gmsVersionAtLeast9200000;

    private GmsVersionInfo() {
        int versionCode = -1;
        try {
            PackageInfo info = BusinessContext.getAppContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
        }
        gmsVersionAtLeast9200000 = versionCode >= 9200000;
    }

    public static GmsVersionInfo getInstance() {
        return Holder.instance;
    }
}
