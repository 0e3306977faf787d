/*
 * Holds the login module's settings: profile extras, debug flag, skip flag, country dialing codes,
 * terms and privacy links, and an SMS hash. They are built through a fluent Builder whose setters
 * each return the same builder for chaining. build() copies the builder's values into a fresh
 * config and fills in a one-entry country list when none was set.
 */
package com.ixnobex.login.api

import com.ixnobex.login.R
import com.ixnobex.login.logic.ProfileExtras

/**
 * The private constructor forces creation through Builder, but the fields are public vars, so a
 * built config can still be changed afterwards.
 */
class LoginConfig private constructor() {
    var dataCompat: ProfileExtras? = null
    var debugMode: Boolean = false
    var showSkip: Boolean = false
    var countryCodes: ArrayList<CountryPhoneCode>? = null
    var termsOfUseUrl: String = ""
    var privacyPolicyUrl: String = ""
    var smsHash: String = "1"

    /**
     * code is the numeric dialing prefix, for example 91, and flagRes is a drawable resource id
     * for the flag icon.
     */
    data class CountryPhoneCode(val code: Int, val countryName: String, val flagRes: Int)

    class Builder {
        private var dataCompat: ProfileExtras? = null
        private var debugMode: Boolean = false
        /**
         * No Builder method writes this field, so it stays null and build() always substitutes the
         * default list.
         */
        private var countryCodes: ArrayList<CountryPhoneCode>? = null
        private var termsOfUseUrl: String = ""
        private var privacyPolicyUrl: String = ""
        private var showSkip: Boolean = false
        private var smsHash: String = "1"

        fun setDebugMode(debugMode: Boolean): Builder {
            this.debugMode = debugMode
            return this
        }

        fun setDataCompat(dataCompat: ProfileExtras): Builder {
            this.dataCompat = dataCompat
            return this
        }

        fun setShowSkip(showSkip: Boolean): Builder {
            this.showSkip = showSkip
            return this
        }

        fun setTermsOfUseUrl(termsOfUseUrl: String): Builder {
            this.termsOfUseUrl = termsOfUseUrl
            return this
        }

        fun setPrivacyPolicyUrl(privacyPolicyUrl: String): Builder {
            this.privacyPolicyUrl = privacyPolicyUrl
            return this
        }

        fun setSmsHash(smsHash: String): Builder {
            this.smsHash = smsHash
            return this
        }

        fun build(): LoginConfig {
            val loginConfig = LoginConfig()
            loginConfig.dataCompat = this.dataCompat
            loginConfig.debugMode = this.debugMode
            loginConfig.countryCodes = this.countryCodes
            // A null list becomes a single entry for code 91 with the India flag drawable, so
            // consumers always get at least one country code.
            if (loginConfig.countryCodes == null) {
                loginConfig.countryCodes = arrayListOf<LoginConfig.CountryPhoneCode>(
                    LoginConfig.CountryPhoneCode(91, "India", R.drawable.login_india_icon),
                )
            }
            loginConfig.termsOfUseUrl = this.termsOfUseUrl
            loginConfig.privacyPolicyUrl = this.privacyPolicyUrl
            loginConfig.showSkip = this.showSkip
            loginConfig.smsHash = this.smsHash
            return loginConfig
        }
    }
}
