package com.ixnobex.library.base.log;

/**
 * How much LogManager writes: FULL writes everything, WARN only warnings and errors.
 */
public enum LogLevel {
    FULL(android.util.Log.VERBOSE),
    WARN(android.util.Log.WARN);

    final int minPriority;

    LogLevel(int minPriority) {
        this.minPriority = minPriority;
    }
}
