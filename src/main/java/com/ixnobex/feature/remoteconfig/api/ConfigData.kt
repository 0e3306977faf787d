/*
 * Declares what a config entry exposes: content text, version, timestamp, an enabled flag and
 * typed parsing.
 */
package com.ixnobex.feature.remoteconfig.api

import java.lang.reflect.Type

interface ConfigData {

  fun <T> parseAs(classOfT: Class<T>): T?

  fun <T> parseAsType(typeOfT: Type): T?

  fun isEnabled(): Boolean

  val version: Int

  val timestamp: Long

  val content: String

}
