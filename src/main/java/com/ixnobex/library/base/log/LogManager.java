/*
 * One process-wide logger. withLogDir returns the singleton, and the chained setters configure it.
 * The static level methods format a message and pass it to write. write drops lines below the
 * level, prints the rest, and with file output on queues each line for one background thread. That
 * thread appends to the file named for the line's day and prunes older files.
 */
package com.ixnobex.library.base.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The program's log: lines at or above the level go to the printer (android.util.Log by default)
 * and, with file output on, to one file a day under the log dir, keeping the newest maxLogFiles
 * (0: all of them).
 */
public final class LogManager {

    private static final LogManager INSTANCE = new LogManager();
    /**
     * One daemon thread runs file writes in the order they were queued, off the caller's thread,
     * without keeping the process alive.
     */
    private static final ExecutorService FILE_WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "log-writer");
        t.setDaemon(true);
        return t;
    });

    /**
     * Volatile because setters and logging calls may run on different threads; write reads each
     * field without a lock.
     */
    private volatile String logDir;
    private volatile int maxLogFiles = 2;
    private volatile LogLevel level = LogLevel.WARN;
    private volatile boolean fileEnabled;
    private volatile LogPrinter printer;
    private volatile String processName = "";

    private LogManager() {
    }

    public static LogManager withLogDir(String dir) {
        INSTANCE.logDir = dir;
        return INSTANCE;
    }

    /**
     * Pruning runs only for a count above 0, so 0 or a negative number keeps every file.
     */
    public LogManager setMaxLogFiles(int count) {
        maxLogFiles = count;
        return this;
    }

    public LogManager setLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    public LogManager setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
        return this;
    }

    public LogManager setPrinter(LogPrinter printer) {
        this.printer = printer;
        return this;
    }

    public LogManager setProcessName(String name) {
        // Null becomes an empty string, so the file line never contains "null" as the process
        // name.
        processName = name == null ? "" : name;
        return this;
    }

    public static void verbose(String tag, String msg, Object... args) {
        INSTANCE.write(Log.VERBOSE, tag, format(msg, args));
    }

    public static void debug(String tag, String msg, Object... args) {
        INSTANCE.write(Log.DEBUG, tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        INSTANCE.write(Log.WARN, tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        INSTANCE.write(Log.ERROR, tag, format(msg, args));
    }

    public static void exception(String tag, String msg, Throwable tr, Object... args) {
        // The stack trace goes on the lines after the formatted message, in both the printer and
        // the file.
        INSTANCE.write(Log.ERROR, tag, format(msg, args) + '\n' + Log.getStackTraceString(tr));
    }

    private static String format(String msg, Object... args) {
        // Without arguments the message is used as is, so a literal '%' is not taken as a format;
        // a null message becomes "null".
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            // A format that does not match its arguments still logs, e.g. "id=%d" with "x" gives
            // "id=%d [x]".
            return msg + ' ' + Arrays.toString(args);
        }
    }

    private void write(int priority, String tag, String msg) {
        // With WARN, minPriority is Log.WARN (5), so verbose (2) and debug (3) are dropped and
        // warn (5) and error (6) pass. FULL lets all of them through.
        if (priority < level.minPriority) {
            return;
        }
        LogPrinter p = printer;
        if (p != null) {
            p.println(priority, tag, msg);
        } else {
            Log.println(priority, tag, msg);
        }
        if (fileEnabled && logDir != null) {
            // The time is taken on the caller's thread, so the line's stamp and its file's day
            // reflect the call, not when the writer runs.
            final long now = System.currentTimeMillis();
            // SimpleDateFormat must not be shared between threads, so one is made for each line.
            final String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now))
                    + ' ' + processName + ' ' + tag + ": " + msg + '\n';
            FILE_WRITER.execute(() -> appendToFile(now, line));
        }
    }

    private void appendToFile(long now, String line) {
        File dir = new File(logDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // One file per calendar day in the default time zone, named yyyyMMdd.log.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now)) + ".log");
        // Checked before the append, so pruning runs once, when a day's first line creates its
        // file.
        boolean isNew = !file.exists();
        try (Writer w = new FileWriter(file, true)) {
            w.write(line);
        } catch (IOException e) {
            // Reported straight to android.util.Log, not through write, so the failure is not
            // queued for another file write.
            Log.w("LogManager", "log file write failed", e);
            return;
        }
        if (isNew) {
            // Every .log file in the directory counts toward the limit.
            File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
            if (files != null && maxLogFiles > 0 && files.length > maxLogFiles) {
                // yyyyMMdd names sort in date order, so the first files.length - maxLogFiles are
                // the oldest. With three files and a limit of 2, one file is deleted.
                Arrays.sort(files);
                for (int i = 0; i < files.length - maxLogFiles; i++) {
                    files[i].delete();
                }
            }
        }
    }
}
