package com.ixnobex.library.base.log;

/**
 * Where LogManager prints a line when one is set; otherwise it goes to android.util.Log.
 */
public interface LogPrinter {
    void println(int priority, String tag, String msg);
}
