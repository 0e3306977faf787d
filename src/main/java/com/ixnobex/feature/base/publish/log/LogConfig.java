/*
 * Collects logging settings through a chained Builder and turns them into a LogConfig, whose
 * package-private fields Logger.initialize reads. build() fills any gaps: an empty process name is
 * looked up through ProcessUtils, and an empty log directory falls back to a plog folder under app
 * storage. The level starts at WARN and the file limit at 2 unless the setters change them.
 */
package com.ixnobex.feature.base.publish.log;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.library.base.log.LogLevel;
import com.ixnobex.library.base.log.LogPrinter;

import java.io.File;

public class LogConfig {
  LogLevel level;
  String processName;
  String logDir;
  boolean fileEnabled;
  int maxLogFiles;
  LogPrinter printer;
  public static class Builder {
    Context context;
    String processName;
    String logDir;
    LogLevel level = LogLevel.WARN;
    int maxLogFiles = 2;
    boolean fileEnabled;
    LogPrinter printer;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setLevel(LogLevel level) {
      this.level = level;
      return this;
    }

    public Builder enableFileOutput() {
      this.fileEnabled = true;
      return this;
    }

    public Builder setMaxLogFiles(int logFiles) {
      maxLogFiles = logFiles;
      return this;
    }

    public Builder setLogDir(String logDir) {
      this.logDir = logDir;
      return this;
    }

    /**
     * Each call resolves the process name and directory again from the builder's current fields,
     * so build() can run more than once.
     */
    public LogConfig build() {
      LogConfig config = new LogConfig();
      config.processName = resolveProcessName(processName);
      config.logDir = resolveLogDir(logDir);
      config.level = level;
      config.maxLogFiles = maxLogFiles;
      config.fileEnabled = fileEnabled;
      config.printer = printer;
      return config;
    }

    /**
     * External app storage is tried first; if the call throws or returns null, the internal files
     * dir is used, and the result then ends in plog.
     */
    private String resolveLogDir(String logDir) {
      if (TextUtils.isEmpty(logDir)) {

        File file = null;
        try {
          file = context.getExternalFilesDir(null);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (file == null) {
          file = context.getFilesDir();
        }
        file = new File(file, "plog");
        return file.getPath();
      }
      return logDir;
    }

    /**
     * A non-empty name given to the builder wins; otherwise the running process is looked up, e.g.
     * main for the app's default process.
     */
    private String resolveProcessName(String processName) {
      if (TextUtils.isEmpty(processName)) {
        return ProcessUtils.getProcessName(context);
      }
      return processName;
    }
  }
}
