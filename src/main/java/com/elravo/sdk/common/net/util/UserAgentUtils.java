package com.elravo.sdk.common.net.util;

/**
 * The User-Agent the SDK sends: the system's http.agent.
 */
public final class UserAgentUtils {
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
