/*
 * Coordinates remote config across app processes through a content provider and a shared cache
 * file. A process that has run start() fetches for itself and runs the periodic refresher; the
 * provider calls start() on each insert or delete. Other processes ask that process to fetch by
 * inserting into the fetch_update URI. saveUpdate writes fetched data to the cache file and
 * notifies update_succ, and ConfigObservers in other processes read the file back and apply it.
 * The lazy URIs are built from the stored setting, so init must run before any of them is used.
 */
package com.ixnobex.feature.remoteconfig.ipc

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.remoteconfig.ConfigUtil
import com.ixnobex.feature.remoteconfig.PeriodicRefresher
import com.ixnobex.feature.remoteconfig.RemoteConfigManager
import com.ixnobex.feature.remoteconfig.api.ConfigSetting
import com.ixnobex.library.base.util.ExecutorHolder
import java.io.File

object ConfigIpcManager {

  private var configUpdater: PeriodicRefresher? = null
  private var observer: ConfigObserver = ConfigObserver(ConfigUtil.mainHandler)
  private var cacheFile: File? = null
  private var observerRegistered: Boolean = false
  private var ipcReady: Boolean = false
  private var initialized: Boolean = false  //start
  @SuppressLint("StaticFieldLeak")
  private var configSetting: ConfigSetting? = null

  private val fetchUpdateUri: Uri by lazy { buildUri("fetch_update") }
  private val updateSuccUri: Uri by lazy { buildUri("update_succ") }
  private val updateFailUri: Uri by lazy { buildUri("update_fail") }
  private val resetConfigUri: Uri by lazy { buildUri("reset_config") }

  fun init(setting: ConfigSetting) {
    this.configSetting = setting
    val context = setting.context
    cacheFile = createCacheFile(context)
    // Observers are registered once per process; a repeated init still replaces the setting and
    // cache file.
    if (!observerRegistered) {
      observerRegistered = true
      val resolver = context.contentResolver
      resolver.registerContentObserver(updateSuccUri, true, observer)
      resolver.registerContentObserver(updateFailUri, true, observer)
      resolver.registerContentObserver(resetConfigUri, true, observer)

      // configUpdater exists here only if start() ran before init, when no interval was known yet.
      configUpdater?.start(setting.fetchIntervalInSeconds)
    }
  }

  fun start() {
    // Guarded so repeated provider calls create one PeriodicRefresher; ipcReady then routes
    // requestFetch to a local refresh.
    if (initialized) {
      return
    }
    initialized = true
    ipcReady = true
    configUpdater = PeriodicRefresher()
    configSetting?.run {
      configUpdater?.start(fetchIntervalInSeconds)
    }
  }

  fun saveUpdate(data: String) {
    // The file is written before the notification, because receivers read it as soon as
    // update_succ arrives.
    cacheFile?.run {
      ConfigUtil.writeText(data, this)
    }
    configSetting?.run {
      val context = this.context
      ExecutorHolder.BackgroundExecutor.runTask(Runnable {
        try {
          val resolver = context.contentResolver
          // Passing observer marks this process as the origin, so its own observer skips the
          // change and only other processes react.
          resolver.notifyChange(updateSuccUri, observer)
        } catch (e: Exception) {
        }
      })
    }
  }

  fun notifyUpdateFail() {
    configSetting?.run {
      val context = this.context
      ExecutorHolder.BackgroundExecutor.runTask(Runnable {
        try {
          val resolver = context.contentResolver
          resolver.notifyChange(updateFailUri, observer)
        } catch (e: Exception) {
        }
      })
    }
  }

  fun requestFetch() {
    // True only in a process that ran start(); it refreshes directly instead of going through the
    // provider.
    if (ipcReady) {
      RemoteConfigManager.refresh()
    } else {
      configSetting?.run {
        val context = this.context
        try {
          // The provider's insert starts ConfigIpcManager and posts a refresh in the process that
          // hosts it.
          context.contentResolver.insert(fetchUpdateUri, ContentValues())
        } catch (e: Exception) {
          EventLogger.event("config_ipc_exception")
              .put("item_type", "ipc_insert")
              .put("reason", e.toString())
              .send()

          try {
            // Second route to the same refresh, tried only when insert throws.
            context.contentResolver.delete(fetchUpdateUri, null, null)
          } catch (e2: Exception) {
            // If both routes throw, only the main process starts and refreshes itself; other
            // processes just log.
            if (isInMainProcess(context)) {
              start()
              RemoteConfigManager.refresh()
            }
            EventLogger.event("config_ipc_exception")
                .put("item_type", "ipc_delete")
                .put("reason", e2.toString())
                .send()
          }
        }
      }
    }
  }

  fun notifyResetConfig() {
    // The local cache is cleared directly, because this process's observer skips its own
    // notification.
    RemoteConfigManager.clearCache()
    configSetting?.run {
      val context = this.context
      ExecutorHolder.BackgroundExecutor.runTask(Runnable {
        try {
          val resolver = context.contentResolver
          resolver.notifyChange(resetConfigUri, observer)
        } catch (e: Exception) {
        }
      })
    }
  }

  private fun buildUri(path: String): Uri {
    if (configSetting == null) {
      ConfigUtil.checkCondition(true, "please call init first!")
    } else {
      if (configSetting!!.context == null) {
        ConfigUtil.checkCondition(true, "please call init first!")
      }
    }
    val context = configSetting!!.context
    return Uri.parse("content://" + context.packageName + ".RemoteConfigProvider/" + path)
  }

  private fun createCacheFile(context: Context): File {
    val rootFile: File
    // Uses app-specific external storage, falling back to internal files when it is null or the
    // call throws.
    rootFile = try {
      context.getExternalFilesDir(null) ?: context.filesDir
    } catch (e: Exception) {
      e.printStackTrace()
      context.filesDir
    }
    val configFile = File(rootFile, "config")
    if (!configFile.exists()) {
      configFile.mkdirs()
    }
    // Only the config directory is created here, not the cache file.
    return File(configFile, "conf_ipc_update_cache")
  }

  /**
   * Treats the process named after the package as the main one; any exception, such as a null
   * process list, yields false.
   */
  private fun isInMainProcess(context: Context): Boolean {
    try {
      val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      val runningAppProcesses = manager.runningAppProcesses
      val pid = android.os.Process.myPid()
      val mainProcessName = context.packageName
      for (processInfo in runningAppProcesses) {
        if (processInfo.pid == pid && mainProcessName == processInfo.processName) {
          return true
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return false
  }

  /**
   * Receives changes on ConfigUtil.mainHandler's thread and dispatches by URI, moving the file
   * read to an IO task.
   */
  class ConfigObserver internal constructor(handler: Handler?) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
      super.onChange(selfChange, uri)
      // Changes this process sent itself are ignored, so only those sent from other processes are
      // handled.
      if (selfChange) {
        return
      }
      Logger.logWarn("config", "uri = $uri selfChange = $selfChange")

      if (uri == updateSuccUri) {
        ExecutorHolder.BackgroundExecutor.runIoTask(ReadCacheTask)
      } else if (uri == updateFailUri) {
        RemoteConfigManager.notifyFetchFailure()
      } else if (uri == resetConfigUri) {
        RemoteConfigManager.clearCache()
      }
    }

    private object ReadCacheTask : Runnable {
      override fun run() {
        // Nothing is applied when cacheFile is unset or readText gives null.
        val data = cacheFile?.run {
          ConfigUtil.readText(this)
        }
        if (data != null) {
          RemoteConfigManager.applyRemoteConfig(data)
        }
      }
    }

  }
}
