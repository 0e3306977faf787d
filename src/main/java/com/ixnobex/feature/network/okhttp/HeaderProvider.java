package com.ixnobex.feature.network.okhttp;

import java.util.Map;

/**
 * Headers for server api
 */
public interface HeaderProvider {
    /**
     * 网络header
     */
    Map<String, String> getHeaders(String path);
}
