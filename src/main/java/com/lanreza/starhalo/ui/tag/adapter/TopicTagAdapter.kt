/*
 * Lists topic categories as cards, each with a title, a three-column grid of its tags and a "more"
 * button that loads further tags. Each outer holder builds its own grid adapter once, when it is
 * created. bindTagCard then feeds that adapter the category's topics and stores the category on
 * the grid so tag clicks can report it. Pressing more marks the category as loading and asks the
 * presenter for the next page. The result is appended to the category's list, and the row is
 * refreshed.
 */
package com.lanreza.starhalo.ui.tag.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.utils.ScreenUtil
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.widget.GradientBorderDrawable
import com.lanreza.starhalo.R
import com.lanreza.starhalo.getColorCompat
import com.lanreza.starhalo.setBackgroundCompat
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.tag.TopicCateContract
import com.lanreza.starhalo.ui.tag.TopicHomeFragment

class TopicTagAdapter(private val topicPresenter: TopicCateContract.TopicCatePresenter, private val pageReferer: String) : BaseQuickAdapter<TopicCateEntity, BaseViewHolder>(R.layout.view_trending_tag_item) {
    private val statsProvider: StatKeyProvider

    init {
        setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Setting loading before notifyItemChanged makes the rebind show the progress bar
                // in place of the more button.
                if (view.id == R.id.flMore) {
                    val item = getItem(position)
                    item?.loading = true
                    requestMore(item, position)
                    notifyItemChanged(position)
                }
            }
        })
        // The key and source are empty; only the referer carries the page referer.
        statsProvider = object : StatKeyProvider {
            override fun getStatKey(): String {
                return ""
            }

            override fun getStatSource(): String {
                return ""
            }

            override fun getStatReferer(): String {
                return referer
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: TopicCateEntity) {
        bindTagCard(holder, item)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder = super.onCreateDefViewHolder(parent, viewType)
        val recyclerView = holder.getView<RecyclerView>(R.id.subRecyclerView)
        // Created once per outer holder, so a recycled card keeps its grid adapter and only gets
        // new data when it is rebound.
        recyclerView.setLayoutManager(GridLayoutManager(mContext, 3))
        // One listener serves every tag card in this grid. It reads the tag from the view tag and
        // the category from view_tag_id_1, and uses an empty category type when that is not a
        // TopicCateEntity.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val tag = v.tag
                val cate = v.getTag(R.id.view_tag_id_1)
                if (tag is TagChildEntity) {
                    TopicHomeFragment.openTopicHome(v.context, tag, referer)
                    val categoryType = if (cate is TopicCateEntity) cate.category else ""
                    FeedReporter().reportTagClickWithType("", "", "", referer, tag.taghash, tag.tag_en, "topic_tag", categoryType)
                }
            }
        }
        object : BaseQuickAdapter<TagChildEntity, BaseViewHolder>(R.layout.item_topic_tag_sub_view) {
            override fun convert(holder: BaseViewHolder, item: TagChildEntity) {
                bindSubTag(holder, item)
            }

            protected fun bindSubTag(helper: BaseViewHolder, item: TagChildEntity) {
                helper.setText(R.id.tvTag, item.tag)
                val imageView = helper.getView<ImageView>(R.id.imageView)
                ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(mContext, imageView, item.img, R.drawable.icon_tag_default_cover)
                val cardView = helper.getView<View>(R.id.cardView)
                cardView.setOnClickListener(listener)
                cardView.tag = item
                // The grid's tag is the TopicCateEntity set by bindTagCard, copied onto each card
                // for the click listener.
                cardView.setTag(R.id.view_tag_id_1, recyclerView.tag)
            }
        }.bindToRecyclerView(recyclerView)
        return holder
    }

    protected fun bindTagCard(helper: BaseViewHolder, item: TopicCateEntity) {
        val recyclerView = helper.getView<RecyclerView>(R.id.subRecyclerView)
        val subAdapter: BaseQuickAdapter<TagChildEntity, BaseViewHolder> = recyclerView.getAdapter() as BaseQuickAdapter<TagChildEntity, BaseViewHolder>
        subAdapter?.setNewData(item.topics)
        helper.setText(R.id.tvTitle, item.category)
        // Registers flMore for the child click handled in init.
        helper.addOnClickListener(R.id.flMore)
        recyclerView.tag = item
        // With more pages, setGone shows either the progress bar or the button, depending on
        // loading. With no more pages, both are removed.
        if (item.hasMore()) {
            helper.setGone(R.id.progressbar, item.loading)
            helper.setGone(R.id.flMore, !item.loading)
            val moreView = helper.getView<View>(R.id.flMore)
            val startColor = moreView.resources.getColorCompat(R.color.login_gradient_start)
            val endColor = moreView.resources.getColorCompat(R.color.login_gradient_end)
            moreView.setBackgroundCompat(GradientBorderDrawable(startColor, endColor, ScreenUtil.dpToPx(mContext, 2f)))
        } else {
            helper.setGone(R.id.flMore, false)
            helper.setGone(R.id.progressbar, false)
        }
    }

    private fun requestMore(cate: TopicCateEntity?, position: Int) {
        if (cate == null) return
        topicPresenter.loadCates(cate, object : TopicCateContract.TopicCateCallback {
            override fun onCatesLoaded(result: TopicCateEntity?) {
                if (result == null) return
                // New topics are appended to the existing list in place. For example, 6 shown tags
                // plus a page of 6 gives 12, four rows of the three-column grid. If the category
                // has no list, nothing is added, but cursor and next are still replaced.
                val existTopics = cate.topics
                existTopics?.addAll(result.topics ?: emptyList())
                cate.loading = false
                cate.cursor = result.cursor
                cate.next = result.next
                // The position is the one captured at click time.
                notifyItemChanged(position)
            }

            override fun onCatesFailed(msg: String?) {
                // Shows the message, or the load_failed text when it is null, and clears loading
                // so the more button comes back.
                ToastUtils.showShortAsync(msg ?: mContext.getString(R.string.load_failed))
                cate.loading = false
                notifyItemChanged(position)
            }
        })
    }

    /**
     * Shared by the stats provider and the tag click report.
     */
    val referer: String
        get() {
            return pageReferer
        }
}
