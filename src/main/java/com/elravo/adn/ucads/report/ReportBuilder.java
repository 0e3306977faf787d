/*
 * Builds the backtick-terminated key=value prefix shared by every report: type, locale, device, OS
 * level, loader version, host app and network. Most values are looked up on the first call and
 * cached in static fields, so they are shared by all instances and subclasses for the life of the
 * process. Subclasses supply getType and append their own fields to the returned builder.
 */
package com.elravo.adn.ucads.report;

import android.os.Build;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.AppInfo;
import com.elravo.sdk.util2.DeviceInfo2;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.StringUtils;

public abstract class ReportBuilder {

    protected abstract String getType();

    /**
     * Each static cache is filled only while it is null. A getter that returns null is therefore
     * asked again on the next buildQuery.
     */
    private static String country;

    private static String language;

    private static String model;

    private static String brand;

    /**
     * Unlike the others, this cache is per instance, so each new report reads
     * Build.VERSION.SDK_INT once.
     */
    private String rom;

    private static String hostPackage;

    private static String hostVersionName;

    private static String hostVersionCode;

    private static String isp;

    public StringBuilder buildQuery() {
        final String TOKEN = "`";
        StringBuilder sb = new StringBuilder();
        sb.append("lt=").append(getType()).append(TOKEN);
        if (country == null) {
            country = DeviceInfo2.getCountryCode();
        }
        sb.append("country=").append(country).append(TOKEN);
        if (language == null) {
            language = DeviceInfo2.getLanguage();
        }
        sb.append("lang=").append(language).append(TOKEN);
        if (model == null) {
            model = DeviceInfo2.getModel();
        }
        sb.append("model=").append(model).append(TOKEN);
        if (brand == null) {
            brand = DeviceInfo2.getBrand();
        }
        sb.append("brand=").append(brand).append(TOKEN);

        if (rom == null) {
            rom = (Build.VERSION.SDK_INT + "");
        }
        sb.append("rom=").append(rom).append(TOKEN);

        // Read from SdkConstants on every call instead of being cached, so a change there shows in
        // the next report.
        sb.append("loader_vn=").append(SdkConstants.sdkVersionName).append(TOKEN);
        String sdk_vc = SdkConstants.sdkVersionCode + "";
        sb.append("loader_vc=").append(sdk_vc).append(TOKEN);
        // The three host fields assign their cache inside the ternary, so the lookup runs only
        // while the cache is null. The version name is whitespace-stripped, with "" as the
        // fallback.
        sb.append("host_pn=").append(hostPackage == null ? (hostPackage = AppInfo.getPackageName(BusinessContext.getAppContext())) : hostPackage).append(TOKEN);
        sb.append("host_vn=").append(hostVersionName == null ? (hostVersionName = StringUtils.stripWhitespaceOr(AppInfo.getVersionName(), "")) : hostVersionName).append(TOKEN);
        sb.append("host_vc=").append(hostVersionCode == null ? (hostVersionCode = "" + AppInfo.getVersionCode(BusinessContext.getAppContext())) : hostVersionCode).append(TOKEN);
        if (isp == null) {
            isp = DeviceInfo2.getNetworkOperator(BusinessContext.getAppContext());
        }
        sb.append("isp=").append(isp).append(TOKEN);
        // Network type is not cached, so each report carries the type current when it was built,
        // e.g. "net=wifi`".
        sb.append("net=").append(NetworkUtil.getNetworkTypeName()).append(TOKEN);
        return sb;
    }
}
