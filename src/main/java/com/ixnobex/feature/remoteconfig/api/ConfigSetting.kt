/*
 * Holds the settings for remote config: a context, server host and path, a fetch interval and a
 * signature-key provider. A fluent Builder collects the values, and build() hands the builder to
 * the private constructor. That constructor checks the values and then copies them, so an instance
 * exists only after build() runs those checks.
 */
package com.ixnobex.feature.remoteconfig.api

import android.content.Context
import com.ixnobex.feature.remoteconfig.ConfigUtil
import com.ixnobex.feature.remoteconfig.SignatureKeyGenerator

class ConfigSetting private constructor(builder: Builder) {

  /**
   * Runs before the properties below are assigned, so it reads the builder directly; it hands
   * checkCondition each fault: a missing or empty host or path, or an interval of zero or less.
   */
  init {
    ConfigUtil.checkCondition(builder.serverHost.isNullOrEmpty(), "serverHost can't empty!")
    ConfigUtil.checkCondition(builder.serverPath.isNullOrEmpty(), "serverPath can't empty!")
    ConfigUtil.checkCondition(builder.fetchIntervalInSeconds <= 0, "ConfigSetting fetchIntervalInSeconds need > 0")
  }

  /**
   * Only the application context is kept, since this setting is stored in process-wide singletons.
   */
  val context: Context = builder.context.applicationContext
  val serverHost: String? = builder.serverHost
  val serverPath: String? = builder.serverPath
  val fetchIntervalInSeconds: Long = builder.fetchIntervalInSeconds
  /**
   * When the builder got no provider, a SignatureKeyGenerator built on the application context is
   * used.
   */
  val updateSignatureKeyProvider: UpdateSignatureKeyProvider = builder.updateSignatureKeyProvider ?: SignatureKeyGenerator(context)

  class Builder {
    val context: Context
    var serverHost: String? = null
      private set
    var serverPath: String? = null
      private set
    // 30 * 60 gives 1800 seconds; a value of zero or less set through the setter is checked when
    // build() runs.
    var fetchIntervalInSeconds: Long = 30 * 60 //default 30 min
      private set
    var updateSignatureKeyProvider: UpdateSignatureKeyProvider? = null
      private set

    fun setServerHost(host: String): Builder {
      this.serverHost = host
      return this
    }

    fun setServerPath(path: String): Builder {
      this.serverPath = path
      return this
    }

    fun setFetchIntervalInSeconds(intervalInSeconds: Long): Builder {
      this.fetchIntervalInSeconds = intervalInSeconds
      return this
    }

    fun setUpdateSignatureKeyProvider(updateSignatureKeyProvider: UpdateSignatureKeyProvider): Builder {
      this.updateSignatureKeyProvider = updateSignatureKeyProvider
      return this
    }

    constructor(context: Context) {
      this.context = context
    }

    fun build(): ConfigSetting {
      return ConfigSetting(this)
    }
  }

}
