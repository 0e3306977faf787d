/*
 * Shows topic banners in an endlessly scrolling list. It reports a huge item count and maps each
 * position back onto the data by remainder. Each card carries its banner as a view tag, so one
 * shared click handler can open the banner's deep link and log the click with the page referer.
 */
package com.lanreza.starhalo.ui.tag.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.TopicBannerEntity
import com.lanreza.starhalo.helper.DeepLinkDispatcher
import com.lanreza.starhalo.utils.AppUtils

class TopicBannerAdapter(private val fragment: PageTrackFragment, private val pageReferer: String) : BaseQuickAdapter<TopicBannerEntity, BaseViewHolder>(R.layout.view_topic_banner), View.OnClickListener {
    override fun convert(holder: BaseViewHolder?, item: TopicBannerEntity?) {
        bindBanner(holder, item)
    }
    
    /**
     * Goes through getBannerAt so the base adapter's lookups by position also wrap instead of
     * running past the data.
     */
    override fun getItem(position: Int): TopicBannerEntity? {
        return getBannerAt(position)
    }

    override fun onClick(v: View?) {
        // The banner comes from the tag set in bindBanner; a view without one is ignored.
        val banner = v?.tag as TopicBannerEntity? ?: return
        val deepLink = banner.deepLink
        if (!deepLink.isNullOrEmpty()) {
            DeepLinkDispatcher.dispatchUri(v!!.context, deepLink)
        }
        
        // The click is logged even when there is no deep link to open.
        EventLogger.event("topic_banner_click")
                .put("item_id", banner.id)
                .put("item_fmt", banner.deepLink)
                .put("referer", pageReferer)
                .log()
    }

    protected fun bindBanner(holder: BaseViewHolder?, banner: TopicBannerEntity?) {
        if (holder == null) return
        val imageView = holder.getView<ImageView>(R.id.imageView)
        if (imageView == null) return
        // The placeholder color depends on the row's layout position.
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(fragment, imageView, banner?.image ?: "", AppUtils.getLightThumbBgColor(holder.layoutPosition))
        val cardView = holder.getView<View>(R.id.cardView)
        cardView.tag = banner
        cardView.setOnClickListener(this)
    }

    // Positions wrap around the data so the banner can loop endlessly
    fun getBannerAt(position: Int): TopicBannerEntity {
        // Example: with 3 banners, position 7 gives 7 % 3 = 1, the second banner. An empty list
        // would divide by zero, but getItemCount then returns 0, so no position is asked for.
        val firstPosition = position % data.size
        return data[firstPosition]
    }

    override fun getItemViewType(position: Int): Int {
        // Returns the default type for every position. This skips the base adapter's header,
        // footer and loading checks, which compare the position with the data size.
        return getDefItemViewType(position)
    }
    
    override fun getItemCount(): Int {
        // Int.MAX_VALUE means scrolling never reaches an end. With no data there is nothing to bind.
        return if (data.isEmpty()) 0 else Int.MAX_VALUE
    }
}
