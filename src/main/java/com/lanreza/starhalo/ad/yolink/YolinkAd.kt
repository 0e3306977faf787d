package com.lanreza.starhalo.ad.yolink

import android.content.Context
import com.ixnobex.feature.ad.mediator.publish.adinfo.ContextualAdInfo
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2
import com.lanreza.starhalo.ad.yolink.YolinkAdadapterFactory
import com.elravo.api.c

/**
 * Wraps the interstitial ad object passed to the mediator. The listener is stored here but not
 * read by anything in this class.
 */
class YolinkAd(private val originalAd: c, private val listener: AdLoader2.Listener?) :
    ContextualAdInfo {

    fun getOriginalAd(): c {
        return originalAd
    }

    override fun init(context: Context) {
        originalAd.d()
    }

    override fun getPlatform(): String {
        return YolinkAdadapterFactory.PLATFORM_NAME
    }

    /**
     * Always reports "interstitial"; the title, description and call to action below are always
     * empty strings.
     */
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
