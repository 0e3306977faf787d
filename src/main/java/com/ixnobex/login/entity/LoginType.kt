/*
 * Maps the identity-type strings used in requests and responses to login kinds, with NOT_LOGIN as
 * the fallback.
 */
package com.ixnobex.login.entity

enum class LoginType(
    val identityType: String
) {
    NOT_LOGIN(
        "not_login"
    ),
    GUEST(
        "guest"
    ),
    PHONE(
        "phone"
    ),
    FACEBOOK(
        "facebook"
    ),
    GOOGLE(
        "google"
    );

    companion object {
        @JvmStatic
        fun fromIdentityType(identityType: String?): LoginType {
            if (!identityType.isNullOrEmpty()) {
                for (type in values()) {
                    if (type.identityType == identityType) {
                        return type
                    }
                }
            }
            return NOT_LOGIN
        }
    }
}
