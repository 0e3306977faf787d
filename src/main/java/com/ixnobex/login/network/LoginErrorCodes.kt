/*
 * Holds numeric login error codes. Only currentCode is readable from outside; it starts at 4005
 * and can only be set inside this object.
 */
package com.ixnobex.login.network

object LoginErrorCodes {
    private const val CODE_4000 = 4000
    private const val CODE_4001 = 4001
    private const val CODE_4002 = 4002
    private const val CODE_4003 = 4003
    private const val CODE_4004 = 4004
    var currentCode = 4005
        private set
    private const val CODE_4006 = 4006
    private const val CODE_4008 = 4008
}
