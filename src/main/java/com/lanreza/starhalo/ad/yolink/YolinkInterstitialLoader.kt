/*
 * Each load call builds a fresh Request2, which asks the network for an interstitial by placeId
 * and turns its callbacks into mediator listener calls. When an ad loads, the raw ad is wrapped in
 * YolinkAd, kept in the ad field and delivered as a one-item list. Later shown, clicked and closed
 * callbacks reuse that field, so they pass null if no ad was wrapped. On close the underlying ad
 * is destroyed, and errors are forwarded with their code and message.
 */
package com.lanreza.starhalo.ad.yolink

import android.app.Activity
import android.content.Context
import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2
import com.ixnobex.feature.ad.mediator.publish.loader.AdRequest2
import com.lanreza.starhalo.utils.LogUtils
import com.elravo.api.AdError2
import com.elravo.api.InterstitialAd

class YolinkInterstitialLoader: AdLoader2 {
    override fun load(
        context: Context,
        adRequestInfo: AdRequest2,
        listener: AdLoader2.Listener?
    ) {
        val request = Request2(context, adRequestInfo, listener)
        request.requestAd()
    }


    class Request2(
        private val context: Context,
        private val adRequestInfo: AdRequest2,
        private val listener: AdLoader2.Listener?
    ) {
        private val tag = "InterstitialAdLoader"
        /**
         * Stays null until onAdLoaded wraps a non-null ad with a non-null listener.
         */
        var  ad: YolinkAd? = null
        fun requestAd() {
            LogUtils.debug(
                tag,
                "yolinkS interstitial requestAd== unitid=" + adRequestInfo.placeId+" placeId="+adRequestInfo.unitId
            )
            // The context must be an Activity; any other Context makes this cast throw before the
            // request is sent.
            InterstitialAd.load(context as Activity, adRequestInfo.placeId, object : InterstitialAd.Listener {
                override fun onVideoStart(rawAd: InterstitialAd?) {

                }

                override fun onAdClicked(rawAd: InterstitialAd?) {
                    LogUtils.debug(tag, "yolinkS interstitial onAdClicked")
                    listener?.onAdReady(ad)
                }

                override fun onAdShown(rawAd: InterstitialAd?) {
                    LogUtils.debug(tag, "yolinkS interstitial onAdShown")
                    listener?.onLoaded(ad)
                }

                override fun onVideoEnd(rawAd: InterstitialAd?) {

                }

                override fun onAdLoaded(rawAd: InterstitialAd?) {
                    LogUtils.debug(tag, "yolinkS interstitial onAdLoaded")
                    // A null raw ad is reported as error 303 and nothing is wrapped.
                    if (rawAd == null) {
                        listener?.onError(303, "ad is null")
                    }
                    // Both checks are needed before wrapping: with a null listener no YolinkAd is
                    // kept, so the close callback has nothing to destroy.
                    if (rawAd != null && listener != null) {
                        ad = YolinkAd(rawAd, listener)
                        val adInfos: MutableList<AdInfo> = ArrayList<AdInfo>()
                        adInfos.add(ad!!)
                        listener!!.onLoadedList(adInfos)
                    }
                }

                override fun onAdClosed(rawAd: InterstitialAd?) {
                    LogUtils.debug(tag, "yolinkS interstitial onAdClosed")
                    // The safe calls mean nothing is destroyed when no ad was wrapped; the
                    // mediator is still told through onLoaded(ad, false).
                    ad?.getOriginalAd()?.destroy()
                    listener?.onLoaded(ad,false)
                }

                override fun onAdError(error: AdError2?) {
                    LogUtils.info(tag, "yolinkS interstitial error code :"+error?.errorCode+" message :"+error?.errorMessage)
                    // A null error is only logged, so in that case the listener gets no callback.
                    if (error != null) {
                        listener?.onError(error.errorCode,error.errorMessage)
                    }
                }

            })
        }
    }

}
