/*
 * Builds a SplashScreenFragment as the SplashController and packs the pre-page referer and the
 * given SplashConfig into its arguments bundle.
 */
package com.ixnobex.feature.splash.ui

import android.os.Bundle

import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.splash.publish.SplashConfig
import com.ixnobex.feature.splash.publish.SplashController

class SplashFragmentFactory : SplashController.ControllerFactory {
    override fun create(prePageReferer: String, config: SplashConfig): SplashController {
        val bundle = Bundle()
        PageTrackFragment.setPrePageReferer(bundle, prePageReferer)
        val fragment = SplashScreenFragment()
        // Stored under the "config" key, which SplashScreenFragment.readConfig reads back in
        // onCreateView.
        config?.let { bundle.putParcelable("config", it)}
        fragment.arguments = bundle
        return fragment
    }
}
