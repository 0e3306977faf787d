/*
 * Sets up the global preferences backend and builds Preferences instances on top of it. initialize
 * hands an initialized provider to LazyPreferences and raises its initialized flag, which
 * isInitialized reports; Builder collects a name and a multi-process flag into PreferencesSettings
 * and wraps them in a LazyPreferences.
 */
package com.ixnobex.library.preferences.builder

import android.content.Context
import android.content.SharedPreferences
import com.ixnobex.library.preferences.api.LazyPreferences
import com.ixnobex.library.preferences.api.Preferences
import com.ixnobex.library.preferences.api.PreferencesSettings
import com.ixnobex.library.preferences.api.VisitMode
import com.ixnobex.library.preferences.provider.PreferencesProvider

/**
 * Preferences 初始化入口。
 */
object PreferencesInitializer {

    /**
     * 初始化存储。
     *
     * @param context Android 上下文。
     * @param factory 以 context 初始化后交给 LazyPreferences 使用的提供者。
     */
    @JvmStatic
    fun initialize(context: Context, factory: PreferencesProvider) {
        factory.init(context)
        // The provider is published only after its init call, and the flag is set last, so
        // isInitialized turns true only once a ready provider is in place.
        LazyPreferences.provider = factory
        LazyPreferences.initialized = true
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return LazyPreferences.initialized
    }

    open class Builder {
        /**
         * No setter in this class touches sharedPreferences or mode, so this class's build always
         * passes null and VisitMode.DEFAULT.
         */
        private var sharedPreferences: SharedPreferences? = null
        private var name: String? = null
        private var mode = VisitMode.DEFAULT
        private var multiProcess = false

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setMultiProcess(multiProcess: Boolean): Builder {
            this.multiProcess = multiProcess
            return this
        }

        @Throws(IllegalArgumentException::class)
        protected open fun validateName() {
            if (name.isNullOrEmpty()) {
                throw IllegalArgumentException("preferences name must not be null or empty")
            }
        }

        open fun build(): Preferences {
            validateName()
            // name!! relies on validateName having already thrown for a null or empty name.
            val settings = PreferencesSettings(name!!, mode, multiProcess, sharedPreferences)
            return LazyPreferences(settings)
        }
    }
}
