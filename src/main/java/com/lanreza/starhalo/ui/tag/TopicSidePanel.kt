/*
 * Adds a side panel with a dimming mask on top of an Activity's content and lists topic categories
 * in it. The panel is attached once, when it is constructed, and after that it is only toggled.
 * show slides the side view in and fades the mask in, while hide slides the side view out by its
 * width, fades the mask out and makes the whole panel GONE when the slide ends. Tapping the mask
 * hides the panel; tapping a row reports the item and its position to the listener, then hides the
 * panel.
 */
package com.lanreza.starhalo.ui.tag

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper

class TopicSidePanel(activity: Activity, callback: OnTopicSelectListener) {

    private val panelView: View = LayoutInflater.from(activity).inflate(R.layout.view_topic_side, null)
    private val sideView = panelView.findViewById<View>(R.id.llSide)
    private val maskView = panelView.findViewById<View>(R.id.vMask)
    private val recyclerView = panelView.findViewById<RecyclerView>(R.id.recyclerView)
    private val adapter = TopicSideAdapter(R.layout.view_item_side_text)

    init {
        // Added to android.R.id.content at full size, so the panel overlays the whole screen above
        // the existing layout.
        activity.findViewById<FrameLayout>(android.R.id.content).addView(panelView, MATCH_PARENT, MATCH_PARENT)
        maskView.setOnClickListener { hide() }
        if (StatusBarHelper.isTranslucent()) {
            // With a translucent status bar, the side view's content starts below the status bar
            // height.
            sideView.setPadding(0, ScreenUtil.getStatusBarHeight(activity), 0, 0)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            callback.onTopicSelected(adapter.getItem(position)!!, position)
            hide()
        }
        recyclerView.adapter = adapter
    }

    private fun hide() {
        // The end listener set here stays on the view's animator, which is why show clears it with
        // setListener(null) before sliding in.
        sideView.animate().translationX(sideView.width.toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                panelView.visibility = View.GONE
            }
        }).start()
        maskView.animate().alpha(0f).start()
    }

    fun show(data: List<TopicCateEntity>) {
        panelView.visibility = View.VISIBLE
        // Starts off-screen by the layout-param width, then slides to 0.
        sideView.translationX = sideView.layoutParams.width.toFloat()
        sideView.animate().translationX(0f).setListener(null).start()
        maskView.alpha = 0f
        maskView.animate().alpha(1f).start()
        adapter.setNewData(data)
    }

    class TopicSideAdapter(resId: Int) : BaseQuickAdapter<TopicCateEntity, BaseViewHolder>(resId) {
        override fun convert(helper: BaseViewHolder?, item: TopicCateEntity?) {
            bindItem(helper, item)
        }

        protected fun bindItem(helper: BaseViewHolder?, item: TopicCateEntity?) {
            helper ?: return
            item ?: return
            (helper.itemView as TextView).text = item.category
        }
    }

    interface OnTopicSelectListener {
        fun onTopicSelected(item: TopicCateEntity, position: Int)
    }

}
