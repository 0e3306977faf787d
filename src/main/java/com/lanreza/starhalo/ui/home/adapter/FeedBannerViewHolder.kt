/*
 * View holder for a feed banner slot that can show either an ad or a trending banner. The click
 * listener is set once in init and reads adEntity and bannerEntity at click time, so it follows
 * whatever the latest bindAd or bindBanner call stored. An ad click goes through AdRouter, and a
 * banner click opens its deeplink with the stat key appended. bindBanner also records each display
 * in the local database.
 */
package com.lanreza.starhalo.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.db.AppDatabase
import com.lanreza.starhalo.db.TrendingBannerRecord
import com.lanreza.starhalo.entity.AdEntity
import com.lanreza.starhalo.entity.TrendingBannerEntity
import com.lanreza.starhalo.entity.VideoEntity
import com.lanreza.starhalo.helper.AdRouter
import com.lanreza.starhalo.helper.DeepLinkDispatcher
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.utils.AppUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedBannerViewHolder constructor(
        view: View?,
        statKeyProvider : StatKeyProvider)
    : BaseViewHolder(view) {

    init {
        getView<View>(R.id.imageView).setOnClickListener { view ->
            val adEntity = this.adEntity
            // An ad takes precedence over a banner, and bindBanner clears adEntity so that a
            // recycled holder opens the banner instead.
            if (adEntity != null) {
                AdRouter.handleAdClick(
                    AppUtils.findActivity(view),
                    adEntity,
                    statKeyProvider.statKey
                )
            } else if (this.bannerEntity != null) {
                val bannerEntity = this.bannerEntity
                DeepLinkDispatcher.dispatchUri(
                    view.context,
                    DeepLinkDispatcher.appendReferer(bannerEntity!!.deeplink, statKeyProvider.statKey)
                )
            }
        }
    }

    var adEntity: AdEntity? = null
        private set
    var bannerEntity: TrendingBannerEntity? = null
        private set

    fun bindAd(entity: VideoEntity?) {
        // Non-ad entities and null input leave the holder unchanged.
        if (entity == null || !VideoEntity.isAdType(entity)) {
            return
        }
        adEntity = entity.adEntity
        if (adEntity == null) {
            return
        }
        val bgView = getView<ImageView>(R.id.imageView)
        // The placeholder colour is picked from the adapter position while the picture loads.
        ImageLoaderHolder.getInstance().loader.displayPlaceholder(
            itemView.context,
            bgView,
            adEntity!!.picture,
            AppUtils.getLightThumbBgColor(this.adapterPosition)
        )
        val title = adEntity!!.title
        setGone(R.id.tvTitle, !(title == null || title.isEmpty()))
        setText(R.id.tvTitle, adEntity!!.title)
        // In dev mode the id is shown as, for example, id{42}. Otherwise the field is blanked so a
        // recycled holder shows no stale id.
        setText(
            R.id.tvItemId,
            if (CommonFlags.devMode) String.format("id{%s}", adEntity!!.adid) else ""
        )
    }

    fun bindBanner(banner: TrendingBannerEntity?) {
        if (banner == null) {
            return
        }
        this.bannerEntity = banner
        this.adEntity = null
        val bgView = getView<ImageView>(R.id.imageView)
        ImageLoaderHolder.getInstance().loader.displayPlaceholder(
            itemView.context,
            bgView,
            banner.picture ?: "",
            AppUtils.getLightThumbBgColor(this.adapterPosition)
        )
        setVisible(R.id.tvTitle, !TextUtils.isEmpty(banner.title))
        setText(R.id.tvTitle, banner.title)
        setText(
            R.id.tvItemId,
            if (CommonFlags.devMode) String.format("id{%s}", banner.id) else ""
        )
        // The show record is written off the main thread in a coroutine. The stored count is one
        // more than the banner's realShowCount (for example, 2 becomes 3), and the time is stored
        // in seconds.
        GlobalScope.launch {
            // Banners without an id are not recorded.
            if (banner.id == null) {
                return@launch
            }
            AppDatabase.getInstance(itemView.context)
                .trendingBannerRecord()
                .insertOrUpdate(TrendingBannerRecord(
                    banner.id!!, banner.realShowCount + 1, System.currentTimeMillis() / 1000))
        }
    }

    companion object {
        @JvmStatic
        fun create(
                parent: ViewGroup,
                statKeyProvider : StatKeyProvider
        ): FeedBannerViewHolder {
            // The layout is inflated without attaching it to the parent, which leaves that to the
            // RecyclerView.
            return FeedBannerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_ad_video_feed, parent, false),
                statKeyProvider
            )
        }
    }
}
