/*
 * Recycler view holder that shows a native ad inside a status detail list. create inflates the
 * item layout without attaching it to the parent. The constructor looks up the ad view and the
 * choices container once. bindAd then fills them on each bind and reports the show.
 */
package com.lanreza.starhalo.ui.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.ad.mediator.publish.NativeAdView
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo
import com.lanreza.starhalo.R
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.feedad.AdLoaderHelper
import com.lanreza.starhalo.ui.home.FeedReporter

class StatusDetailAdHolder constructor(view: View) :
    BaseViewHolder(view) {

    private var adView: NativeAdView? = null
    private var choicesContainer: View? = null

    init {
        bindViews(view)
    }

    private fun bindViews(view: View) {
        adView = view.findViewById(R.id.nv_ad_view)
        choicesContainer = view.findViewById(R.id.ad_choices_container)
    }

    /**
     * A null ad hides the whole ad view and skips the show report. A real ad sets the ad view
     * back to visible.
     */
    fun bindAd(context: Context, nativeAd: NativeAdInfo?) {
        if (nativeAd == null) {
            adView?.visibility = View.GONE
            return
        }
        // Visibility is reset here because a recycled holder may still be hidden from an earlier
        // null bind.
        adView?.visibility = View.VISIBLE
        choicesContainer?.visibility = View.GONE
        nativeAd.bindView(context, adView)

        // The show is reported with slot value 5, and only after a real ad has been bound.
        FeedReporter().reportAdFeedsShow(
            AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).isNewUser(),
            "suc", 5,
            "", ""
        )
    }

    companion object {

        @JvmStatic
        fun create(context: Context, parent: ViewGroup): StatusDetailAdHolder {
            return StatusDetailAdHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_status_detail_ad_holder, parent, false)
            )
        }
    }

}
