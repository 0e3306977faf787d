/*
 * Interface for a splash view controller that also provides a fragment. A factory builds it from a
 * page name and a SplashConfig, and it reports events to the SplashCallback passed to setListener.
 */
package com.ixnobex.feature.splash.publish

import com.ixnobex.feature.base.publish.ui.FragmentProvider

/**
 * define a view controller of splash.
 */
interface SplashController: FragmentProvider {

    interface ControllerFactory {
        fun create(pageName: String, config: SplashConfig): SplashController
    }

    interface SplashCallback {
        fun onActionClicked(action: String?)
        fun onSkipped(isClick: Boolean)
        fun onFinished(hasShow: Boolean, phase: Int)
        fun onStatusChanged(status: Int)
        fun onTimeChanged(time: Long)
    }

    fun setListener(listener: SplashCallback)

    companion object
}
