/*
 * Wraps a loaded interstitial so the ad mediator can handle it as ad info: init shows the
 * underlying ad, the platform is the network name from YolinkAdFactory, the type is fixed to
 * "interstitial", and title, description and call-to-action are all empty strings.
 */
package com.lanreza.starhalo.ad.yolink

import android.content.Context
import com.ixnobex.feature.ad.mediator.publish.adinfo.ContextualAdInfo
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2
import com.lanreza.starhalo.feedad.yolink.YolinkAdFactory
import com.elravo.api.InterstitialAd

class YolinkAd(private val originalAd: InterstitialAd, private val listener: AdLoader2.Listener?) :
    ContextualAdInfo {

    /**
     * The loader uses this to destroy the wrapped ad once it closes.
     */
    fun getOriginalAd(): InterstitialAd {
        return originalAd
    }

    override fun init(context: Context?) {
        originalAd.show()
    }

    override fun getPlatform(): String {
        return YolinkAdFactory.networkName
    }

    override fun getAdType(): String {
        return "interstitial"
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getDescription(): String {
        return ""
    }

    override fun getCallToAction(): String {
        return ""
    }
}
