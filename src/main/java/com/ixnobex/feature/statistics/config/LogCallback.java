/*
 * Callback that takes a common string plus a map of string attributes for one log event.
 */
package com.ixnobex.feature.statistics.config;

import java.util.HashMap;

public interface LogCallback {
    void logEvent(String common, HashMap<String, String> attribute);
}
