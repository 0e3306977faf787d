package com.elravo.ads;

import android.content.Intent;
import android.net.Uri;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.ErrorReporter;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.PackageUtils;
import com.elravo.sdk.util2.StringPairCallback;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.StringUtils;

public final class AdClickHandler implements StringPairCallback {
    @Override
    public final void onResult(String url, String fallbackUrl) {
        boolean isMarketUrl;
        String tag = "AdClick noah";
        String format = "handled by intent : Ad Click [%s]";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!StringUtils.isBlank(url) && url.toLowerCase().startsWith("market://")) {
            isMarketUrl = true;
        } else {
            isMarketUrl = false;
        }
        if (isMarketUrl && PackageUtils.hasValidSourceDir("com.android.vending")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage("com.android.vending");
        }
        Logger.log(tag, format, intent.toString());
        try {
            BusinessContext.getAppContext().startActivity(intent);
        } catch (Throwable e) {
            String prefix = "handleClick noah error ";
            new StringBuilder(prefix).append(e.getMessage());
            // A non-empty fallback URL replaces the original one in the error report.
            if (!StringUtil2.isEmpty(fallbackUrl)) {
                url = fallbackUrl;
            }
            ErrorReporter.report(url);
        }
    }
}
