/*
 * Builds and holds process-wide request settings for the network layer. configureNetLog stores the
 * config and host services in static fields, precomputes the app and device fields in baseParams,
 * and prepares the cache. It also installs a client configurator that sets TLS, hostname checking
 * and the config's interceptors on the OkHttp builder passed to it. getParams and getHeaders then
 * either return the provider's headers or combine baseParams with per-call values. All state is
 * static, so configureNetLog must run before getParams, and a later call replaces the earlier
 * settings.
 */
package com.ixnobex.feature.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixnobex.feature.base.host.AppInfo;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.manager.RequestParams;
import com.ixnobex.feature.network.request.netlog.NetLogConfig;
import com.ixnobex.feature.network.request.netlog.NetLogParams;
import com.ixnobex.feature.network.okhttp.ClientConfigurator;
import com.ixnobex.feature.network.okhttp.RequestUtils;
import com.ixnobex.feature.network.okhttp.cache.CacheManager;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;
import com.ixnobex.library.base.util.DeviceUtils;
import com.lanreza.starhalo.utils.NetworkUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.github.prototypez.appjoint.AppJoint;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class NetworkManagerImpl implements RequestParams {

    /**
     * Set only by configureNetLog; getConfig throws until then.
     */
    private static NetLogConfig config;
    private static Map<String, String> baseParams;
    private static int bucket;
    private static UserService hostAccount;
    private static Context context;
    private static AppInfo hostAppInfo;

    @Override
    public void configureNetLog(final NetLogConfig config) {
        NetworkManagerImpl.config = config;
        hostAccount = AppJoint.service(UserService.class);
        context = ServiceLocator.get(HostEnvironment.class).getContext();
        hostAppInfo = AppJoint.service(AppInfo.class);

        // Must come after the assignments above, because initBaseParams reads config, context and
        // hostAppInfo.
        initBaseParams();
        RequestUtils.setSignSecret("YOUR_SIGN_SECRET");
        CacheManager.getInstance().initCache();
        List<String> apiKeys = config.getApiKeys();
        // Api keys, when given, are passed to the cache as excluded params; a null list skips the
        // call.
        if (apiKeys != null) {
            CacheManager.getInstance().setExcludedParams(apiKeys);
        }
        RequestUtils.setClientConfigurator(new ClientConfigurator() {
            @Override
            public void configure(OkHttpClient.Builder builder) {
                if (builder == null) {
                    return;
                }
                // If the TLS factory cannot be built, the error is printed and the builder keeps
                // its previous socket factory and hostname verifier. Interceptors are still added
                // either way.
                try {
                    TLSSocketFactory factory = new TLSSocketFactory();
                    builder.sslSocketFactory(factory, factory.getTrustManager());
                    builder.hostnameVerifier(new NemoHostnameVerifier());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // Reads the config passed to this call, and does so each time configure runs.
                if (config.getInterceptors() != null) {
                    for (Interceptor interceptor : config.getInterceptors()) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
        });
    }

    @Override
    public Map<String, String> getHeaders() {
        // Request headers are exactly the map that getParams builds.
        return getParams();
    }

    public static NetLogConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Need Call NetworkManager initNetwork first");
        }
        return config;
    }

    // Headers from the provider are used as they are; otherwise the defaults are extended with the provider's values.
    public static Map<String, String> getParams() {
        if (config == null || config.getParamProvider() == null) {
            return buildDefaultParams();
        } else {
            NetLogParams provider = config.getParamProvider();
            Map<String, String> headers = provider.getHeaders();
            // A null or empty header map falls back to the defaults. For example, a provider with
            // empty headers, a non-empty channel and no common params yields the defaults plus
            // reg. Common params are added last, so they overwrite any default of the same name.
            if (headers == null || headers.isEmpty()) {
                Map<String, String> params = buildDefaultParams();
                String lan = provider.getAppVersion();
                if (!TextUtils.isEmpty(lan)) {
                    params.put("lan", lan);
                }
                String sty = provider.getDeviceId();
                if (!TextUtils.isEmpty(sty)) {
                    params.put("sty", sty);
                }
                String reg = provider.getChannel();
                if (!TextUtils.isEmpty(reg)) {
                    params.put("reg", reg);
                }
                Map<String, String> commonParams = provider.getCommonParams();
                if (commonParams != null) {
                    params.putAll(commonParams);
                }
                return params;
            } else {
                return headers;
            }
        }
    }

    private static Map<String, String> buildDefaultParams() {
        // Copies baseParams so that per-call values never touch the shared map; baseParams exists
        // only after configureNetLog. A fresh random uuid is added on each call.
        Map<String, String> params = new HashMap<>(baseParams);
        params.put("uuid", UUID.randomUUID().toString());
        // uid is added only for a logged-in user whose uid is non-empty.
        if (hostAccount != null && hostAccount.isLoggedIn()) {
            UserEntity userInfo = hostAccount.getUser();
            if (userInfo != null) {
                String uid = userInfo.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    params.put("uid", uid);
                }
            }
        }
        // Without AppInfo the result stops here, with no host app fields and no net entry.
        if (hostAppInfo == null) {
            return params;
        }
        params.put("sid", hostAppInfo.getChannel());
        params.put("did", hostAppInfo.getDeviceId());
        params.put("aid", hostAppInfo.getRegion());
        params.put("gaid", hostAppInfo.getLanguage());
        params.put("cha", hostAppInfo.getAppId());
        params.put("sub", hostAppInfo.getAppKey());
        params.put("abslot", hostAppInfo.getCountry());
        // Read on each call, so it reflects the connection at the time of the request.
        params.put("net", NetworkUtils.getNetworkTypeName());
        return params;
    }

    private static void initBaseParams() {
        baseParams = new HashMap<>();
        baseParams.put("anm", config.getApiKey());
        baseParams.put("ver", DeviceUtils.getVersionName(context));
        baseParams.put("verc", String.valueOf(DeviceUtils.getVersionCode(context)));
        baseParams.put("cou", DeviceUtils.getCountryCode(context));
        baseParams.put("slan", DeviceUtils.getSystemLanguage());
        baseParams.put("pf", "android");
        baseParams.put("os", String.valueOf(Build.VERSION.SDK_INT));
        baseParams.put("brd", DeviceUtils.getBrand());
        baseParams.put("mod", DeviceUtils.getModel());
        baseParams.put("isp", DeviceUtils.getOperatorName(context));
        baseParams.put("isp", DeviceUtils.getOperatorName(context));
        baseParams.put("pkg", context.getPackageName());
        // Bucket in 0..99 derived from a stable device identifier.
        if (hostAppInfo == null) {
            bucket = DeviceUtils.getAndroidId(context).hashCode() % 100;
        } else {
            // When AppInfo is present, the bucket comes from getRegion() rather than from the
            // Android id.
            bucket = hostAppInfo.getRegion().hashCode() % 100;
        }
        // Java's remainder keeps the sign, so the result is made positive. Example: a hashCode of
        // -237 gives -237 % 100 = -37, which becomes 37.
        bucket = Math.abs(bucket);
        baseParams.put("bucket", String.valueOf(bucket));
    }

}
