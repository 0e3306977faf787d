/*
 * What an HttpClient returns: status code, headers, and the body as stream, bytes or text.
 */
package com.elravo.api.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpResponse {

    int getStatusCode();

    String getHeader(String key);

    Map<String, List<String>> getHeaders();

    InputStream getStream();

    byte[] getBytes();

    String getText();

}
