/*
 * Read view of a request an HttpClient sends: url, method, headers, body, timeouts and retry flag,
 * plus setters for headers and caching.
 */
package com.elravo.api.http;

import java.util.List;
import java.util.Map;

public interface HttpRequest {

    String getUrl();

    String getHeader(String key);

    void setHeader(String key, String value);

    void setCacheEnabled(boolean enabled);

    String getMethod();

    boolean isRetry();

    long getConnectTimeout();

    long getReadTimeout();

    Map<String, List<String>> getHeaders();

    byte[] getBody();

}
