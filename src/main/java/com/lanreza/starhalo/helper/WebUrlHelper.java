/*
 * Opens URLs by one of four routes: a Custom Tab in a browser chosen by package probing, the app's
 * in-app web page, a game web page whose options depend on a query parameter, or an external
 * activity via ACTION_VIEW with an in-app fallback. The Custom Tabs path caches the chosen browser
 * package in a static field, so probing stops once a package has been found. getQueryParam reads
 * one query value and turns unreadable input into an empty string.
 */
package com.lanreza.starhalo.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ixnobex.feature.base.publish.log.Logger;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.jsbridge.GameWebViewFragment;
import com.lanreza.starhalo.jsbridge.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class WebUrlHelper {

    /**
     * Cached result of resolveCustomTabsPackage. A null value is not treated as cached, so when no
     * browser qualifies the probe is repeated on every call.
     */
    private static String customTabsPackage;

    // Picks a browser package supporting Custom Tabs: the only one, the default browser, or a Chrome build.
    private static String resolveCustomTabsPackage(Context context) {
        if (customTabsPackage != null) return customTabsPackage;
        PackageManager pm = context.getPackageManager();
        Intent probeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultHandler = pm.resolveActivity(probeIntent, 0);
        String defaultPackage = defaultHandler != null ? defaultHandler.activityInfo.packageName : null;
        // Every activity that can view a plain web URL is a candidate. Only those whose package
        // also exposes the Custom Tabs connection service are kept.
        List<ResolveInfo> browsers = pm.queryIntentActivities(probeIntent, 0);
        List<String> packagesWithService = new ArrayList<>();
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesWithService.add(info.activityInfo.packageName);
            }
        }
        if (packagesWithService.isEmpty()) {
            customTabsPackage = null;
        } else if (packagesWithService.size() == 1) {
            customTabsPackage = packagesWithService.get(0);
        } else if (!TextUtils.isEmpty(defaultPackage) && !hasSpecializedHandler(context, probeIntent) && packagesWithService.contains(defaultPackage)) {
            customTabsPackage = defaultPackage;
        } else if (packagesWithService.contains("com.android.chrome")) {
            customTabsPackage = "com.android.chrome";
        } else if (packagesWithService.contains("com.chrome.beta")) {
            customTabsPackage = "com.chrome.beta";
        } else if (packagesWithService.contains("com.chrome.dev")) {
            customTabsPackage = "com.chrome.dev";
        } else if (packagesWithService.contains("com.google.android.apps.chrome")) {
            customTabsPackage = "com.google.android.apps.chrome";
        }
        return customTabsPackage;
    }

    /**
     * Reports whether any activity resolving the intent registers a filter with at least one data
     * authority and one data path; a filter missing either is skipped. A RuntimeException from the
     * package manager is logged and treated as false.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (resolveInfos == null || resolveInfos.size() == 0) return false;
            for (ResolveInfo info : resolveInfos) {
                IntentFilter filter = info.filter;
                if (filter == null || filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0 || info.activityInfo == null)
                    continue;
                return true;
            }
        } catch (RuntimeException e) {
            Logger.logException("WebUrlHelper", "Runtime exception while getting specialized handlers", e, new Object[0]);
        }
        return false;
    }

    private static void launchCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        String packageName = resolveCustomTabsPackage(context);
        // With no package found, the intent is left unbound and Android picks a handler itself. If
        // none exists, the ActivityNotFoundException is printed and the URL is not opened.
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        try {
            customTabsIntent.launchUrl(context, uri);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        if (url == null) return;
        Uri uri = Uri.parse(url);
        // White toolbar with the page title shown; only this entry point uses Custom Tabs.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setToolbarColor(Color.WHITE).setShowTitle(true).build();
        launchCustomTab(context, customTabsIntent, uri);
    }

    public static void openInAppPage(Context context, String url, String referTrackInfo) {
        if (url == null) return;
        WebViewFragment fragment = WebViewFragment.newInstance(url, referTrackInfo);
        FragmentContainerActivity.start(context, fragment, null);
    }

    public static void openWebPage(Context context, String url, String referTrackInfo) {
        if (url == null) return;

        // browserType=2 opens the game page with the extra options and container flags. Any other
        // value, a missing key (null) or an unreadable URL (empty string) takes the plain game
        // page.
        String browserType = getQueryParam(url, "browserType");
        if ("2".equals(browserType)) {
            FragmentContainerActivity.start(context,
                    GameWebViewFragment.newInstanceWithOptions(url, referTrackInfo, false, false, true),
                    null, false, true, 0, false, true, true);
        } else {
            FragmentContainerActivity.start(context, GameWebViewFragment.newInstance(url, referTrackInfo), null);
        }
    }

    public static void openExternal(Context context, String url) {
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity is checked first, so a device with no handler falls back to the in-app
        // page with an empty refer string. A failure while starting the found activity is only
        // printed.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openInAppPage(context, url, "");
        }
    }

    public static String getQueryParam(String urlStr, String key) {
        if (TextUtils.isEmpty(urlStr)) {
            return "";
        }

        Uri uri = parseUri(urlStr);
        if (uri == null) {
            return "";
        }

        // getQueryParameter throws UnsupportedOperationException for a non-hierarchical URI, such
        // as one with the mailto: scheme, and that becomes an empty string. A hierarchical URL
        // without the key returns null instead.
        try {
            return uri.getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    private static Uri parseUri(String url) {
        return Uri.parse(url);
    }
}
