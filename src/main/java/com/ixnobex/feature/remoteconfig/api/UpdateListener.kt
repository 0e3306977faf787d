/*
 * Callback receiving a section key, a config key and a getter for that entry.
 */
package com.ixnobex.feature.remoteconfig.api

interface UpdateListener {
  fun onUpdate(sectionKey: String, configKey: String, configGetter: ConfigGetter)
}
