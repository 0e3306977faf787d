/*
 * Contract through which the host supplies app context, debug flag and identifiers.
 */
package com.ixnobex.feature.common

import android.content.Context

interface AppInfoProvider {
    fun isDebug():Boolean
    fun getContext():Context
    fun getAppName():String
    fun getToken():String
    fun getChannel():String
    fun getDeviceId():String
}
