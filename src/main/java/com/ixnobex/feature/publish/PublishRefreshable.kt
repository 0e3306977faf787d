/*
 * Single-method contract for anything that can be told to refresh.
 */
package com.ixnobex.feature.publish

interface PublishRefreshable {
    fun refresh()
}
