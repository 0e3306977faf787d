/*
 * Shows a topic card as a title, an optional "see all" link and a horizontal list of
 * TagChildEntity tiles. bind stores the card, refills the inner adapter and scrolls back to the
 * start. Tile taps go through one shared listener that reads the entity stored in each card view's
 * tag. "see all" posts a tab change on the event bus and logs the click.
 */
package com.lanreza.starhalo.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.entity.TopicCardEntity
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.tag.TopicHomeFragment

class TopicCardHolder private constructor(view: View, private val statKeyProvider: StatKeyProvider) :
    BaseViewHolder(view) {
    private var items: List<TagChildEntity>? = null
    private var topicCard: TopicCardEntity? = null
    private val layoutManager: LinearLayoutManager

    /**
     * convert reads itemWidth, the paddings and listener, which are declared further down. This is
     * safe because the adapter is empty at construction and only binds rows after bind has filled
     * it.
     */
    private val adapter = object : BaseQuickAdapter<TagChildEntity,BaseViewHolder>(R.layout.item_topic_tag_sub_view) {
        override fun convert(helper: BaseViewHolder, item: TagChildEntity) {
            // Every tile gets the same fixed width and side padding, whatever its content.
            helper.itemView.layoutParams.width = itemWidth
            helper.itemView.setPadding(horizontalPadding, helper.itemView.paddingTop, horizontalPadding, bottomPadding)
            helper.setText(R.id.tvTag, item.tag)

            val imageView = helper.getView<ImageView>(R.id.imageView)
            ImageLoaderHolder.getInstance().loader.displayPlaceholder(mContext,imageView,item.img,R.drawable.icon_tag_default_cover)

            helper.getView<View>(R.id.cardView).apply {
                setOnClickListener(listener)
                // The tile's entity is stored in the view tag so the shared listener can find it
                // without a position lookup.
                tag = item
            }
        }
    }

    init {
        val recyclerView: RecyclerView = getView(com.ixnobex.login.R.id.recyclerView)
        layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        // Only the left padding is set, to dp_10, so the first tile starts inset while the other
        // sides keep their layout values.
        recyclerView.setPadding(
            view.resources.getDimensionPixelOffset(R.dimen.dp_10),
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            recyclerView.paddingBottom
        )
        recyclerView.adapter = adapter

        getView<View>(R.id.see_all).setOnClickListener {
            // Posts 1 on "KEY_TO_CHANGE_TAB" and logs the card's cate, which may be null if no
            // card has been bound.
            LiveEventBus.get().with("KEY_TO_CHANGE_TAB").postValue(1)
            EventLogger.event("trend_rcm_card_more_click")
                .addParam("referer", statKeyProvider.getStatKey())
                .addParam("item_type", "topic_card")
                .addParam("item_name", topicCard?.cate)
                .send()
        }
    }

    fun bind(topicCardEntity: TopicCardEntity, adjustRef: String?) {
        topicCard = topicCardEntity
        items = topicCardEntity.items
        updateItems(items ,adjustRef)
        setText(R.id.tvCardTitle, topicCardEntity.cate)
        // "see all" shows only when need_more is exactly "yes"; any other value or null hides it.
        setVisible(R.id.see_all, topicCardEntity.need_more == "yes")
    }

    private fun updateItems(list: List<TagChildEntity>?, adjustRef: String?) {
        // Clears the data in place before adding, so a null list leaves the row empty rather than
        // showing the previous card's tiles.
        adapter.data.clear()
        list?.let { adapter.data.addAll(it) }
        adapter.notifyDataSetChanged()
        // A recycled holder would otherwise keep the scroll offset of the card it last showed.
        layoutManager.scrollToPosition(0)
    }

    companion object Factory {
        fun create(parent: ViewGroup, statKeyProvider: StatKeyProvider) =
            TopicCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_post_card_layout, parent, false), statKeyProvider)
    }

    /**
     * as? skips views whose tag is not a TagChildEntity, so such taps do nothing.
     */
    private val listener = View.OnClickListener { v ->
        (v.tag as? TagChildEntity)?.let { TopicHomeFragment.openTopicCard(v.context, it, statKeyProvider.getStatKey(), topicCard?.cate) }
    }

    private val horizontalPadding = view.resources.getDimensionPixelOffset(R.dimen.dp_2)
    private val bottomPadding = view.resources.getDimensionPixelOffset(R.dimen.dp_12)
    private val itemWidth = view.resources.getDimensionPixelOffset(R.dimen.trend_topic_card_item_width)
}
