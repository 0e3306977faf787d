/*
 * Factory contract that LazyPreferences calls: init receives a Context, and create builds a store
 * from settings and a syncApply flag.
 */
package com.ixnobex.library.preferences.provider

import android.content.Context
import com.ixnobex.library.preferences.api.Preferences
import com.ixnobex.library.preferences.api.PreferencesSettings

interface PreferencesProvider {
    fun create(setting: PreferencesSettings, syncApply: Boolean): Preferences
    fun init(context: Context)
}
