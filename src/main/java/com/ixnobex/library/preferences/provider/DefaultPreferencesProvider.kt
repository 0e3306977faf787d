/*
 * Builds NamedPreferences from the stored application context and the settings' name. init must
 * run before create, and settings that ask for multiple processes are rejected.
 */
package com.ixnobex.library.preferences.provider

import android.content.Context
import com.ixnobex.library.preferences.api.Preferences
import com.ixnobex.library.preferences.api.PreferencesSettings
import com.ixnobex.library.preferences.batch.NamedPreferences

open class DefaultPreferencesProvider : PreferencesProvider {
    /**
     * Application context taken in init; null until init runs, and create throws while it is null.
     */
    private var appContext: Context? = null

    override fun init(context: Context) {
        appContext = context.applicationContext
    }

    override fun create(setting: PreferencesSettings, syncApply: Boolean): Preferences {
        val c = appContext ?: throw IllegalStateException("should call init first")
        // Multi-process settings are refused with IllegalArgumentException before any store is
        // built.
        if (setting.multiProcess) {
            throw IllegalArgumentException("multi process not supported")
        }
        return Creator.create(c, setting)
    }

    companion object Creator {
        fun create(c: Context, setting: PreferencesSettings): Preferences {
            return NamedPreferences(c, setting.name)
        }
    }
}
