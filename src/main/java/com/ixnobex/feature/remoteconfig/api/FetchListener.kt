/*
 * Callback for when a fetch finishes, carrying a Boolean outcome.
 */
package com.ixnobex.feature.remoteconfig.api

interface FetchListener {
  fun onFinish(result: Boolean)
}
