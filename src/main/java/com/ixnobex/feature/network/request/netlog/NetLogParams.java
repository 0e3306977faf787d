/*
 * Supplies headers, common parameters and device, version and channel values for net logging.
 */
package com.ixnobex.feature.network.request.netlog;

import java.util.Map;

public interface NetLogParams {

    Map<String, String> getHeaders();

    Map<String, String> getCommonParams();

    String getDeviceId();

    String getAppVersion();

    String getChannel();
}
