/*
 * Wraps a store that a shared provider builds on first use, and forwards every get, put and batch
 * call to it. The first forwarded call creates the target under a lock, passing the settings and
 * the current initialized flag. It then moves any legacy SharedPreferences values into the new
 * store. The provider lives in the companion, so it must be assigned before any instance is used.
 */
package com.ixnobex.library.preferences.api

import android.util.Log
import com.ixnobex.library.preferences.provider.PreferencesProvider

open class LazyPreferences(private val settings: PreferencesSettings) : Preferences {
    /**
     * SYNCHRONIZED makes concurrent first calls wait for a single creation. If provider is null,
     * the IllegalStateException escapes, and Kotlin lazy tries the initializer again on the next
     * access.
     */
    private val lazyTarget by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        (provider ?: throw IllegalStateException("should call init first"))
            .create(settings, initialized).apply {
                importSharedPreferences(this)
            }
    }

    // Copies the legacy SharedPreferences values into the new store once, then clears them.
    protected open fun importSharedPreferences(newPref: Preferences) {
        // In multi-process mode the import waits until initialized is true, and
        // settings.sharedPref is kept rather than dropped.
        if (settings.multiProcess && !initialized) {
            return
        }
        val sharedPref = settings.sharedPref
        if (sharedPref == null) {
            return
        }
        // The marker lives in the new store, so a later run against the same store skips the copy
        // and only drops the legacy reference.
        if (!isImported(newPref)) {
            val oldValues = sharedPref.all
            if (oldValues == null) {
                return
            }
            // Types without a branch, such as string sets, are logged and not copied, but they are
            // still cleared below.
            oldValues.forEach { (key, value) ->
                @Suppress("IMPLICIT_CAST_TO_ANY")
                when (value) {
                    is Int -> newPref.putInt(key, value)
                    is String -> newPref.putString(key, value)
                    is Boolean -> newPref.putBoolean(key, value)
                    is Long -> newPref.putLong(key, value)
                    is Float -> newPref.putFloat(key, value)
                    is Double -> newPref.putDouble(key, value)
                    else -> Log.w("Preferences", "import type error")
                }
            }
            // The marker is written only after every value is copied and before the old file is
            // cleared, so an interruption before this point repeats the copy next time.
            markImported(newPref)
            sharedPref.edit()?.clear()?.apply()
        }
        settings.sharedPref = null
    }

    /**
     * The marker is a boolean under a fixed key; subclasses can override this method and
     * markImported to record it differently.
     */
    protected open fun isImported(pref: Preferences): Boolean {
        return pref.getBoolean("_shared_pref_imported", false)
    }

    protected open fun markImported(pref: Preferences) {
        pref.putBoolean("_shared_pref_imported", true)
    }

    /**
     * Every forwarded call goes through target, so whichever comes first triggers creation and
     * import.
     */
    override fun getInt(key: String, defValue: Int) = target.getInt(key, defValue)
    override fun getBoolean(key: String, defValue: Boolean) = target.getBoolean(key, defValue)
    override fun getString(key: String, defValue: String) = target.getString(key, defValue)

    override fun putInt(key: String, value: Int) = target.putInt(key, value)
    override fun putBoolean(key: String, value: Boolean) = target.putBoolean(key, value)
    override fun putString(key: String, value: String) = target.putString(key, value)
    override fun putLong(key: String, value: Long) = target.putLong(key, value)
    override fun putFloat(key: String, value: Float) = target.putFloat(key, value)
    override fun putDouble(key: String, value: Double) = target.putDouble(key, value)

    override fun batch(syncApply: Boolean) = target.batch(syncApply)

    private val target: Preferences
        get() {
            return lazyTarget
        }

    /**
     * Shared by all instances: provider is read when each instance first touches its target, and
     * initialized is passed to create as its syncApply argument.
     */
    companion object ProviderHolder {
        @Volatile
        var initialized = false
            internal set
        var provider: PreferencesProvider? = null
    }
}
