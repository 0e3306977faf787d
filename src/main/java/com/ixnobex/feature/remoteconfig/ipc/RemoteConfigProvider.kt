/*
 * Receives fetch requests from other processes. Insert and delete first call
 * ConfigIpcManager.start(), so the hosting process becomes the one that fetches locally and runs
 * the periodic refresher. For a path containing fetch_update, each then posts a refresh to the
 * main handler. query, getType and update return null or 0 and do nothing else.
 */
package com.ixnobex.feature.remoteconfig.ipc

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.remoteconfig.ConfigUtil
import com.ixnobex.feature.remoteconfig.RemoteConfigManager

/**
 * IPC通信层，通过ContentProvider实现
 */
class RemoteConfigProvider : ContentProvider() {

  companion object {}

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
    return null
  }

  override fun getType(uri: Uri): String? {
    return null
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    // Called on every insert, whatever the path; start() runs its setup only once.
    ConfigIpcManager.start()
    Logger.logWarn("config", "--IPC--insert: RemoteConfigProvider")
    if (values != null) {
      // Only logs the caller's process name; no values are stored.
      Logger.logWarn("config", "update request from " + values.get("from_process_name") + " process")
    }

    val path = uri.path
    if (path.isNullOrEmpty()) {
      return null
    }
    if (path!!.contains("fetch_update")) {
      // Posting moves the refresh off the binder thread that delivers the provider call.
      ConfigUtil.mainHandler.post(FetchUpdateOnInsertTask)
    }
    return null
  }

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
    return 0
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    // Reached when a requester's insert threw; it triggers the same refresh as insert.
    ConfigIpcManager.start()
    Logger.logWarn("config", "--IPC--delete: RemoteConfigProvider")

    val path = uri.path
    if (path.isNullOrEmpty()) {
      return 0
    }
    if (path!!.contains("fetch_update")) {
      ConfigUtil.mainHandler.post(FetchUpdateOnDeleteTask)
    }
    return 0
  }

  override fun onCreate(): Boolean {
    Logger.logWarn("config", "--IPC--onCreate: RemoteConfigProvider")
    return true
  }

  /**
   * Two separate tasks with the same body, one each for the insert and the delete route.
   */
  private object FetchUpdateOnInsertTask : Runnable {
    override fun run() {
      RemoteConfigManager.refresh()
    }
  }

  private object FetchUpdateOnDeleteTask : Runnable {
    override fun run() {
      RemoteConfigManager.refresh()
    }
  }
}
