/*
 * Adapts an Android SharedPreferences to the Preferences contract and adds long, float and double
 * access plus contains and remove. Each write opens its own editor and finishes through
 * commitEditor, which chooses commit or apply from syncApply. With a null SharedPreferences, reads
 * return their default, contains returns false, and writes return false.
 */
package com.ixnobex.library.preferences.batch

import android.content.SharedPreferences
import com.ixnobex.library.preferences.api.PreferenceBatch
import com.ixnobex.library.preferences.api.Preferences

open class SharedPreferencesStore(
    protected val sharedPref: SharedPreferences?,
    private var syncApply: Boolean = false
) : Preferences {
    override fun getInt(key: String, defValue: Int) = sharedPref?.getInt(key, defValue) ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = sharedPref?.getBoolean(key, defValue) ?: defValue
    override fun getString(key: String, defValue: String) = sharedPref?.getString(key, defValue) ?: defValue
    fun getLong(key: String, defValue: Long) = sharedPref?.getLong(key, defValue) ?: defValue
    fun getFloat(key: String, defValue: Float) = sharedPref?.getFloat(key, defValue) ?: defValue

    // Doubles are kept as strings; unparsable or missing values yield the default.
    fun getDouble(key: String, defValue: Double): Double = sharedPref?.run {
        // A missing or empty string counts as absent; "3.5" gives 3.5, while "abc" falls back to
        // defValue.
        getString(key, "").takeUnless { it.isNullOrEmpty() }?.run safe@ {
            try {
                this@safe.toDouble()
            } catch (e: NumberFormatException) {
                defValue
            }
        }
    } ?: defValue

    override fun putInt(key: String, value: Int): Boolean {
        return sharedPref?.run {
            // Each put is its own edit, so N puts mean N separate commits or applies.
            edit().run {
                putInt(key, value)
                commitEditor(this)
            }
        } ?: false
    }

    override fun putBoolean(key: String, value: Boolean): Boolean {
        return sharedPref?.run {
            edit().run {
                putBoolean(key, value)
                commitEditor(this)
            }
        } ?: false
    }

    override fun putString(key: String, value: String): Boolean {
        return sharedPref?.run {
            edit().run {
                putString(key, value)
                commitEditor(this)
            }
        } ?: false
    }

    override fun putLong(key: String, value: Long): Boolean {
        return sharedPref?.run {
            edit().run {
                putLong(key, value)
                commitEditor(this)
            }
        } ?: false
    }

    override fun putFloat(key: String, value: Float): Boolean {
        return sharedPref?.run {
            edit().run {
                putFloat(key, value)
                commitEditor(this)
            }
        } ?: false
    }

    override fun putDouble(key: String, value: Double): Boolean {
        return sharedPref?.run {
            edit().run {
                // Stored in its toString form, e.g. 0.1 becomes "0.1", which getDouble parses
                // back.
                putString(key, value.toString())
                commitEditor(this)
            }
        } ?: false
    }

    fun contains(key: String) = sharedPref?.contains(key) ?: false

    fun remove(key: String): Boolean {
        return sharedPref?.run {
            edit().run {
                remove(key)
                commitEditor(this)
            }
        } ?: false
    }

    /**
     * The batch gets a fresh store over the same SharedPreferences with the batch's own syncApply,
     * so this store's mode is unchanged.
     */
    override fun batch(syncApply: Boolean): PreferenceBatch = PreferenceBatchImpl(SharedPreferencesStore(this.sharedPref, syncApply))

    /**
     * commit writes synchronously and returns whether it succeeded, while apply updates memory now
     * and disk later, so that branch reports true without a result.
     */
    private fun commitEditor(editor: SharedPreferences.Editor): Boolean {
        return if (syncApply) {
            editor.commit()
        } else {
            editor.apply()
            true
        }
    }
}
