/*
 * Builds the form parameter maps for the three activation requests. Each public getter starts from
 * buildBaseParams. That method copies DataRequest's common headers and then adds device, screen,
 * CPU, memory and stored activation data under short keys. addExtraParams then merges in the
 * request-specific map from the configured ExtraParamsProvider. Because the steps run in that
 * order, a base key overwrites a common header of the same name, and a provider entry overwrites
 * both. Every call fills a new HashMap, so callers may change the result freely.
 */
package com.ixnobex.feature.activation.request;

import android.content.Context;

import com.ixnobex.feature.activation.data.ActivationDataReader;
import com.ixnobex.feature.activation.impl.ActivationImpl;
import com.ixnobex.feature.activation.publish.config.ExtraParamsProvider;
import com.ixnobex.feature.activation.util.CpuInfoUtil;
import com.ixnobex.feature.activation.util.IdParamBuilder;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.util.DeviceUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    public static Map<String, String> getDidParams() {
        Map<String, String> params = buildBaseParams();
        addExtraParams(params, 50000);
        return params;
    }

    public static Map<String, String> getInstallParams() {
        Map<String, String> params = buildBaseParams();
        addExtraParams(params, 50001);
        return params;
    }

    public static Map<String, String> getSigninParams() {
        Map<String, String> params = buildBaseParams();
        addExtraParams(params, 50002);
        return params;
    }

    /**
     * 给指定请求添加扩展参数（50000: did, 50001: install, 50002: signin）
     */
    private static void addExtraParams(Map<String, String> params, int activationRequestType) {
        // 添加外部扩展参数
        ActivationImpl activationImpl = ActivationImpl.getInstance();
        // Relies on ActivationImpl already holding a non-null config. When no provider is set, the
        // base map is returned untouched.
        ExtraParamsProvider provider = activationImpl.getConfig().getExtraParams();
        if (provider == null) {
            return;
        }

        Map<String, String> extraParams = null;
        // Any type other than 50000, 50001 or 50002 leaves extraParams null, so nothing is merged.
        switch (activationRequestType) {
            case 50000:
                extraParams = provider.getDidParams();
                break;
            case 50001:
                extraParams = provider.getInstallParams();
                break;
            case 50002:
                extraParams = provider.getSigninParams();
                break;
        }

        if (extraParams != null) {
            // Provider entries win over base parameters with the same key; e.g. a provider value
            // under "pkg" replaces the package name.
            params.putAll(extraParams);
        }
    }

    private static Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        // 预设公共参数
        Map<String, String> commonHeaders = DataRequest.getCommonHeaders();
        // Common headers go in first, so the device keys added below overwrite any header with the
        // same name.
        if (commonHeaders != null && !commonHeaders.isEmpty()) {
            params.putAll(commonHeaders);
        }

        ActivationDataReader dataManger = ActivationDataReader.getInstance();

        // The id parameter is built by IdParamBuilder from the region and language stored by
        // ActivationDataReader.
        putParam(params, "di",
                IdParamBuilder.buildParams(dataManger.getRegion(), dataManger.getLanguage()));
        putParam(params, "sw", getScreenWidth());
        putParam(params, "sh", getScreenHeight());
        putParam(params, "cpu", getCpuModel());
        putParam(params, "cpuf", getCpuFrequency());
        putParam(params, "ram", getRamSize());
        putParam(params, "brd", getBrand());
        putParam(params, "mod", getDeviceModel());
        putParam(params, "pkg", getPackageName());
        putParam(params, "lastver", dataManger.getLastVersionName());
        // Numeric stored values go through String.valueOf, as does insttime below, so the map
        // stays String to String.
        putParam(params, "fstopen", String.valueOf(dataManger.getFirstOpenTime()));
        putParam(params, "instinfo", dataManger.getInstallInfo());
        putParam(params, "sub", dataManger.getAppKey());

        putParam(params, "insttime", String.valueOf(dataManger.getInstallTime()));

        return params;
    }

    /**
     * 只可以设置字符串键值对
     */
    private static void putParam(Map<String, String> param, String key, String value) {
        // Stores the value as given. HashMap accepts null values, so a null from any getter
        // becomes a null entry rather than being dropped.
        param.put(key, value);
    }

    private static String getScreenWidth() {
        return String.valueOf(ScreenUtil.getScreenWidth(getAppContext()));
    }

    private static String getScreenHeight() {
        return String.valueOf(ScreenUtil.getScreenHeight(getAppContext()));
    }

    private static String getCpuModel() {
        return CpuInfoUtil.getCpuModel();
    }

    private static String getCpuFrequency() {
        // Integer division by 1000 drops the remainder, e.g. a maximum of 2400000 gives "2400".
        return String.valueOf(CpuInfoUtil.getMaxCpuFreq() / 1000);
    }

    private static String getRamSize() {
        return CpuInfoUtil.getTotalMemoryMb();
    }

    private static String getPackageName() {
        return getAppContext().getPackageName();
    }

    private static String getDeviceModel() {
        return DeviceUtils.getModel();
    }

    private static String getBrand() {
        return DeviceUtils.getBrand();
    }

    private static Context getAppContext() {
        // Looks up the host context through ServiceLocator on every call; the screen size and
        // package name getters depend on it.
        HostEnvironment h_Env = ServiceLocator.get(HostEnvironment.class);

        return h_Env.getContext();
    }
}
