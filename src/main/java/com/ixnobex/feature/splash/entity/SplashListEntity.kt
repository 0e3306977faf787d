/*
 * Serializable wrapper around a nullable list of splash items.
 */
package com.ixnobex.feature.splash.entity

import java.io.Serializable

data class SplashListEntity(
    val items: List<SplashEntity>?
) : Serializable {
    companion object {
        private const val serialVersionUID = -2176720838529163140L
    }
}
