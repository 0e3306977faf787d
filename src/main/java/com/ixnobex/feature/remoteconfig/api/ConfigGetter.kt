/*
 * Declares typed lookups of config values by key; each takes a caller-supplied default, and only
 * getString has one preset.
 */
package com.ixnobex.feature.remoteconfig.api

import java.lang.reflect.Type

interface ConfigGetter {
  fun getString(configName: String, defaultVal: String = ""): String

  fun getInt(paramKey: String, defaultValue: Int): Int

  fun getLong(paramKey: String, defaultValue: Long): Long

  /**
   * The object lookups take a nullable default and return a nullable result, so callers must
   * handle null.
   */
  fun <T : Any> getObject(paramKey: String, clazz: Class<T>, defaultValue: T?): T?

  fun <T : Any> getObjectByType(paramKey: String, type: Type, defaultValue: T?): T?

  fun getBoolean(paramKey: String, defaultValue: Boolean): Boolean
}
