/*
 * Records uncaught exceptions as log files and, when flagOne is set, offers the logs back through
 * a dialog. install saves the current default handler and puts this object in its place, so only
 * crashes after install are logged. On a crash the log is written first and the saved handler is
 * called afterwards. Each log holds the time, the network params, and the stack traces of the
 * exception and its causes. getCrashDir sets the folder for both writing and reading: external
 * storage when write permission is granted and the folder can be made, otherwise the app cache
 * dir.
 */
package com.lanreza.starhalo.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.network.NetworkManagerImpl
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.utils.AppUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter

/**
 * @Package:        com.lanreza.starhalo.app
 * @ClassName:      CrashHandler
 * @Description:    全局捕获
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * This is the handler that was default before install ran. It is null until install runs, or
     * if no default handler was set.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        Logger.logDebug("DebugCrashCatchHandler", "DebugCrashCatchHandler start")
    }

    fun showCrashTips(activity: Activity) {
        if (!isDebugMode()) return
        // The crash folder is listed on a background thread, and CrashTipsTask posts any dialog
        // back to the main thread.
        ExecutorHolder.runOnBackground(CrashTipsTask(activity))
        Logger.logDebug("DebugCrashCatchHandler", "DebugCrashCatchHandler showTips")
    }

    private fun isDebugMode() = CommonFlags.flagOne

    private class CrashTipsTask(private val activity: Activity) : Runnable {
        override fun run() {
            // listFiles returns null when the folder cannot be listed, and isNullOrEmpty treats
            // that like an empty folder, so no dialog appears.
            val files = getCrashDir(activity).listFiles()
            if (!files.isNullOrEmpty()) {
                ExecutorHolder.runOnMainThread(Runnable {
                    AlertDialog.Builder(activity)
                            .setTitle("Crash Tips")
                            .setMessage("Discover the crash log, which you can copy and send to the developer")
                            .setPositiveButton("copy") { _, _ ->
                                copyLastCrashLog(files, activity)
                            }
                            .setNegativeButton("copy and delete") { _, _ ->
                                copyLastCrashLog(files, activity)
                                // This removes the whole crash folder, including logs other than
                                // the one just copied.
                                getCrashDir(activity).deleteRecursively()
                            }
                            .setNeutralButton("delete") { _, _ ->
                                getCrashDir(activity).deleteRecursively()
                            }
                            .show()
                })
            }
        }
    }

    /**
     * Copies only the most recently modified entry of the array. Callers pass a non-empty
     * array.
     */
    private fun copyLastCrashLog(files: Array<File>, activity: Activity) {
        // Sorting by lastModified in ascending order puts the newest file last: with times 100,
        // 300 and 200, the file at 300 is copied. A file that cannot be read contributes an empty
        // string.
        val buffer = StringBuffer()
                .append(files.sortedBy { it.lastModified() }.last().readFromFile())
        AppUtils.copyToClipboard(activity, buffer.toString())
        ToastUtils.showShort(activity, R.string.copy_successfully)
    }

    override fun uncaughtException(thread: Thread?, e: Throwable?) {
        handleException(e)
        // The result of handleException is not used. The saved handler runs whether or not a log
        // was written, and if none was saved the method just returns.
        defaultHandler?.uncaughtException(thread, e)
    }

    /**
     * 自定义错误处理
     * @return true:处理该异常信息;否则返回false
     */
    private fun handleException(e: Throwable?): Boolean {
        // A null throwable writes no file.
        e ?: return false
        saveException(e)
        return true
    }

    private fun saveException(e: Throwable) {
        val buffer = StringBuffer()
                .append("[DateTime: ${FormatUtils.getCurrentDateTime()}]\n")
                .append("[DeviceInfo: ]\n")
                .append(NetworkManagerImpl.getParams().toString() + "\n")
        val writer = StringWriter()
        val pw = PrintWriter(writer)
        e.printStackTrace(pw)
        // After the top-level trace, each cause in the chain is printed in turn until cause is
        // null.
        var cause = e.cause
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw)
            cause = cause.cause
        }
        pw.close()// 记得关闭
        val result = writer.toString()
        val finalResult = buffer.append("[Excetpion: ]\n")
                .append("${result}")
                .toString()
        // The folder is resolved through the application instance, so no activity is needed at
        // crash time.
        val dir = getCrashDir(StarHaloApplication.getInstance())
        // The name is the current epoch millis plus .log, so later crashes get larger names.
        val path = "${System.currentTimeMillis()}.log"
        writeToFile(finalResult, File(dir, path))
    }

    @JvmStatic
    fun getCrashDir(context: Context): File {
        var crashDir: File
        // External storage is tried only with write permission; otherwise the app cache dir below
        // is used.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            var storagePath: File?
            try {
                storagePath = Environment.getExternalStorageDirectory()
            } catch (e: Exception) {
                storagePath = null
                e.printStackTrace()
            }
            if (storagePath == null) {
                // This path is used when the platform call throws or returns null.
                storagePath = File("/mnt/sdcard")
            }
            crashDir = File("${storagePath.absolutePath}${File.separator}Welike${File.separator}cache${File.separator}crash")
            if (!crashDir.exists()) {
                crashDir.mkdirs()
            }
            // mkdirs can fail, so existence is checked again; if the folder is still missing,
            // control falls through to the cache dir.
            if (crashDir.exists()) {
                return crashDir
            }
        }

        crashDir = File("${AppUtils.getAppCacheDir().absolutePath}${File.separator}crash")
        if (!crashDir.exists()) {
            crashDir.mkdirs()
        }
        // The folder is returned even if mkdirs failed here, so a later write into it may fail and
        // only be logged.
        return crashDir
    }

    private fun writeToFile(text: String, file: File) {
        var writer: OutputStreamWriter? = null
        try {
            // Write errors are logged, not thrown, so a failed write does not stop the saved
            // handler from being called.
            writer = OutputStreamWriter(FileOutputStream(file), "UTF-8")
            writer.write(text)
        } catch (e: Exception) {
            Logger.logException("DebugCrashCatchHandler", "write text to file error！${file.absoluteFile}", e)
        } finally {
            try {
                // Closing the writer also flushes it, and a failure to close is logged separately.
                writer?.close()
            } catch (e: Exception) {
                Logger.logException("DebugCrashCatchHandler", "close file reader error！", e)
            }
        }
    }

    private fun File.readFromFile(): String {
        var text: String
        var reader: InputStreamReader? = null
        try {
            reader = InputStreamReader(FileInputStream(this), "UTF-8")
            // The whole file is read into memory, and any failure yields an empty string.
            text = reader.readText()
        } catch (e: Exception) {
            text = ""
            Logger.logException("DebugCrashCatchHandler", "read text from file error！${this.absoluteFile}", e)
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                Logger.logException("DebugCrashCatchHandler", "close file reader error！", e)
            }
        }
        return text
    }

}
