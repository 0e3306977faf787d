/*
 * Public entry point for remote config; each call forwards to ConfigIpcManager or
 * RemoteConfigManager. fetch, getConfig and resetConfig first pass
 * RemoteConfigManager.getSettings() to checkCondition with an init reminder, so init should come
 * first. The listener methods forward without that check.
 */
package com.ixnobex.feature.remoteconfig.api

import com.ixnobex.feature.remoteconfig.ConfigUtil
import com.ixnobex.feature.remoteconfig.RemoteConfigManager
import com.ixnobex.feature.remoteconfig.ipc.ConfigIpcManager

object RemoteConfig {
  fun init(configSetting: ConfigSetting) {
    // ConfigIpcManager gets the setting before RemoteConfigManager.
    ConfigIpcManager.init(configSetting)
    RemoteConfigManager.init(configSetting)
  }

  fun fetch() {
    ConfigUtil.checkCondition(RemoteConfigManager.getSettings(), "please call init method first")
    // Either refreshes in this process or asks the provider's process to refresh, depending on
    // whether ConfigIpcManager has started here.
    ConfigIpcManager.requestFetch()
  }

  fun getConfig(sectionKey: String, functionKey: String): ConfigGetter {
    ConfigUtil.checkCondition(RemoteConfigManager.getSettings(), "please call init method first")
    return RemoteConfigManager.getFunction(sectionKey, functionKey)
  }

  fun resetConfig() {
    ConfigUtil.checkCondition(RemoteConfigManager.getSettings(), "please call init method first")
    // Clears this process's cache and tells other processes to clear theirs.
    ConfigIpcManager.notifyResetConfig()
  }

  fun addFetchListener(fetchListener: FetchListener) {
    RemoteConfigManager.addFetchListener(fetchListener)
  }

  fun removeFetchListener(fetchListener: FetchListener) {
    RemoteConfigManager.removeFetchListener(fetchListener)
  }

  fun addUpdateListener(sectionKey: String, functionKey: String, updateListener: UpdateListener) {
    RemoteConfigManager.addUpdateListener(sectionKey, functionKey, updateListener)
  }
}
