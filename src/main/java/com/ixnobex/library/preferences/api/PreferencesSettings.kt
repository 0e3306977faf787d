/*
 * Configuration for one store, including an optional legacy SharedPreferences to import.
 */
package com.ixnobex.library.preferences.api

import android.content.SharedPreferences

data class PreferencesSettings(val name: String, val visitMode: VisitMode, val multiProcess: Boolean, var sharedPref: SharedPreferences?)
