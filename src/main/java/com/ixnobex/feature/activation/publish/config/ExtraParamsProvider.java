/*
 * Supplies caller-defined extra string parameters, one map each for the did, install and signin
 * requests.
 */
package com.ixnobex.feature.activation.publish.config;

import java.util.Map;

public interface ExtraParamsProvider {

    Map<String, String> getDidParams();
    Map<String, String> getInstallParams();
    Map<String, String> getSigninParams();

}
