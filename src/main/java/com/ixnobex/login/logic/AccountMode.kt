/*
 * Names two account modes, each holding a lowercase string in methodStr.
 */
package com.ixnobex.login.logic

enum class AccountMode(val methodStr: String) {
    NEW_IF_EXIST("new_if_exist"),
    BIND_IF_EXIST("bind_if_exist")
}
