/*
 * Shared helpers for the config code: a main-thread Handler used for scheduling, a precondition
 * check, and UTF-8 file read and write. The file helpers do not pass exceptions to the caller;
 * they log each one and report a config_file_io_exception event.
 */
package com.ixnobex.feature.remoteconfig

import android.os.Handler
import android.os.Looper
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.log.Logger
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object ConfigUtil {

/**
 * It is bound to the main looper, so anything posted here runs on the main thread;
 * PeriodicRefresher schedules its runs through it.
 */
internal val mainHandler = Handler(Looper.getMainLooper())

// Throws AssertionError when obj is null, a true Boolean or an empty String.
internal fun checkCondition(obj: Any?, message: String) {
    when {
        // A false Boolean or a non-empty String passes, and so does any other non-null object.
        obj is Boolean && obj -> throw AssertionError(message)
        obj is String && obj.isEmpty() -> throw AssertionError(message)
        null == obj -> throw AssertionError(message)
    }
}

fun writeText(text: String, file: File) {
    var write: OutputStreamWriter? = null
    try {
        write = OutputStreamWriter(file.outputStream(), "UTF-8")
        write.write(text)
    } catch (e: Exception) {
        Logger.logException("config", "write text to file error！${file.absoluteFile}", e)
        EventLogger.event("config_file_io_exception").put("item_type", "write_file").put("reason", "$e").report()
    } finally {
        try {
            write?.close()
        } catch (ex: Exception) {
            Logger.logException("config", "close file reader error！", ex)
        }
    }
}

fun readText(file: File): String {
    var text = ""
    var reader: InputStreamReader? = null
    try {
        reader = InputStreamReader(file.inputStream(), "UTF-8")
        text = reader.readText()
    } catch (e: Exception) {
        Logger.logException("config", "read text from file error！${file.absoluteFile}", e)
        EventLogger.event("config_file_io_exception").put("item_type", "read_file").put("reason", "$e").report()
        // On any failure the caller gets an empty string, so a missing file and an empty file look
        // the same.
        text = ""
    } finally {
        try {
            reader?.close()
        } catch (ex: Exception) {
            Logger.logException("config", "close file reader error！", ex)
        }
    }
    return text
}
}
