/*
 * Assembles the network request builder for one activation call from the ActivationImpl config.
 * buildRequest picks the base parameter map and the path by type code and merges any caller extras
 * over the base map. It then sets the host, method code 2, the parameters, unsigned mode and a
 * no-cache policy. The caller's callback is wrapped in a RetryCallback with maxRetries, which
 * starts at 3.
 */
package com.ixnobex.feature.activation.request;

import com.ixnobex.feature.activation.impl.ActivationImpl;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.utils.RetryCallback;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder2 {

    // 默认重试次数
    private static int maxRetries = 3;

    /**
     * 构建一个通用请求对象（50000: did, 50001: install, 50002: signin）
     */
    public static ParamsRequest.RequestBuilder2 buildRequest(int activationType,
                                                Map<String, String> extraParams,
                                                final NetworkRequest2.ResponseCallback callback) {
        ActivationImpl activationImpl = ActivationImpl.getInstance();

        // The config must already be set on ActivationImpl; its host becomes the base URL of every
        // activation call.
        ActivationConfig config = activationImpl.getConfig();
        Map<String, String> params = getBaseParams(activationType);
        // Extras are applied last, so they override any base key of the same name; null or empty
        // extras change nothing.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }

        ParamsRequest.RequestBuilder2 requestBuilder = new ParamsRequest.RequestBuilder2<>();
        String baseUrl = config.getApiHost();
        String path = getPathForType(config, activationType);
        requestBuilder.setBaseUrl(baseUrl)
                .setPath(path)
                .setMethod(2)
                .setParams(params)
                .setCallback(new RetryCallback(maxRetries, callback))
                .setSigned(false)
                .setCacheControl(CacheControls.noCacheBuilder());
        return requestBuilder;
    }

    private static String getPathForType(ActivationConfig config, int activationType) {
        // An unknown type code matches no case and returns this initial empty path.
        String path = "";
        switch (activationType) {
            case 50000: {
                path = config.getDidPath();
                break;
            }
            case 50002: {
                path = config.getSigninPath();
                break;
            }
            case 50001: {
                path = config.getInstallPath();
                break;
            }
        }

        return path;
    }

    private static Map<String, String> getBaseParams(int activationType) {
        switch (activationType) {
            case 50000: {
                return CommonParams.getDidParams();
            }
            case 50002: {
                return CommonParams.getSigninParams();
            }
            case 50001: {
                return CommonParams.getInstallParams();
            }
        }
        // Unknown type codes get an empty map, so such a request carries neither common nor extra
        // parameters.
        return new HashMap<>();
    }

}
