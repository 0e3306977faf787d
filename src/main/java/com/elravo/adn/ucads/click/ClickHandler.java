/*
 * Reports ad clicks and launches deep links. openDeepLink either starts a view activity restricted
 * to the given package when FacebookBidder.isSupported(pkg, apgUrl) is true, or falls back to
 * dispatchClick. dispatchClick hands non-blank deep links to the SDK request config's onResult.
 */
package com.elravo.adn.ucads.click;

import android.content.Intent;
import android.net.Uri;

import com.elravo.adn.ucads.UcAdConfig;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.ErrorReporter;
import com.elravo.sdk.util2.FacebookBidder;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtils;

/**
 * UC 模块点击上报 + 深度链接拉起。
 */
public final class ClickHandler {

    private ClickHandler() {}

    /**
     * 第一个参数非空时记录点击。
     */
    public static void dispatchClick(String deeplink, String clkUrl){
        // Blank deep links are dropped, so nothing is recorded for them.
        if (StringUtils.isBlank(deeplink)) {
            return;
        }
        recordClick(deeplink, clkUrl);
    }

    /**
     * 记录点击事件。
     */
    private static void recordClick(String deeplink, String clkUrl) {
        UcAdConfig.getSdkContext().getRequestConfig().onResult(deeplink, clkUrl);
    }

    /**
     * 体验拉起。可拉起时打开页面，打开失败则上报错误；不可拉起时直接记录点击。
     */
    public static void openDeepLink(String deeplink, String pkg, String apgUrl) {
        if (FacebookBidder.isSupported(pkg, apgUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apgUrl));
                // The activity is started from the application context, not an Activity, so it
                // needs its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(pkg);
                Logger.log("Deep Link Click", "Ad Click [%s]", intent.toString());
                BusinessContext.getAppContext().startActivity(intent);
            } catch (Throwable th){
                ErrorReporter.report(deeplink);
            }
        } else {
            // The fallback passes a null click URL, so blank deep links still record nothing.
            dispatchClick(deeplink, null);
        }
    }
}
