/*
 * Static front for LogManager: initialize copies a LogConfig onto LogManager's chained setters,
 * and each log method forwards its tag, message and arguments unchanged.
 */
package com.ixnobex.feature.base.publish.log;

import com.ixnobex.library.base.log.LogManager;

public class Logger {

  private static boolean initialized;

  /**
   * Initialize with specified log dir, log level and max file count
   */
  public static void initialize(LogConfig config) {
    // The directory starts the chain, and the other settings are applied in the order shown to the
    // object it returns.
    LogManager.withLogDir(config.logDir)
        .setMaxLogFiles(config.maxLogFiles)
        .setLevel(config.level)
        .setFileEnabled(config.fileEnabled)
        .setPrinter(config.printer)
        .setProcessName(config.processName);
    initialized = true;
  }

  public static void logVerbose(String tag, String msg, Object... args) {
    LogManager.verbose(tag, msg, args);
  }

  public static void logDebug(String tag, String msg, Object... args) {
    LogManager.debug(tag, msg, args);
  }

  public static void logWarn(String tag, String msg, Object... args) {
    LogManager.warn(tag, msg, args);
  }

  public static void logError(String tag, String msg, Object... args) {
    LogManager.error(tag, msg, args);
  }

  /**
   * The throwable sits between the message and its arguments, so it is never taken as a format
   * argument.
   */
  public static void logException(String tag, String msg, Throwable tr, Object... arg) {
    LogManager.exception(tag, msg, tr, arg);
  }
}
