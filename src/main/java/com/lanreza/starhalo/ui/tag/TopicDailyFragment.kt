/*
 * Shows one topic tag's daily score progress. The tag arrives as the "tag" Parcelable argument,
 * and onViewCreated fills the name and header image from it. It then starts a
 * TopicDailyScorePresenter with the tag's taghash and lang, giving it this fragment as its view,
 * so the result comes back through showDailyScore or showError. Two buttons close the activity,
 * one of them after posting the tag on the "FinishRankPageEvent" bus channel. A third opens the
 * rules page through WebUrlHelper.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.setStatusBarOffset
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.entity.TopicDailyScoreEntity
import com.lanreza.starhalo.helper.WebUrlHelper
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.tag.event.TagChildWrapper
import com.lanreza.starhalo.ui.widget.GradientTextButton
import java.util.Date
import java.util.Locale

class TopicDailyFragment : PageTrackFragment(), TopicDailyScoreContract.TopicDailyScoreView {

    private var tagEntity: TagChildEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_daily, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tagEntity = arguments?.getParcelable("tag")

        // Without the argument the page keeps its layout defaults and no score is loaded, though
        // the buttons are still wired below.
        if (tagEntity != null) {
            requireView().findViewById<TextView>(R.id.tvTopicName).text = tagEntity!!.tag

            ImageLoaderHolder.getInstance().imageLoader.displayPlaceholder(this,
                requireView().findViewById(R.id.ivTop),
                tagEntity!!.img,
                R.drawable.bg_user_top)


            TopicDailyScorePresenter(this, tagEntity!!.taghash, tagEntity!!.lang).loadDailyScore()
        }

        requireView().findViewById<TextView>(R.id.tvGetScore).setOnClickListener {
            val entity = tagEntity
            if (entity != null) {
                // Posted only when a tag was loaded; the activity finishes either way.
                LiveEventBus.get().with("FinishRankPageEvent").setValue(TagChildWrapper(entity))
            }
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<GradientTextButton>(R.id.tvRule).setOnClickListener {
            WebUrlHelper.openInAppPage(activity, "https://topicdetail.example/topic-rule", referer)
        }

        setStatusBarOffset(view,
            requireView().findViewById<View>(R.id.ivBack))
    }

    override fun showDailyScore(entity: TopicDailyScoreEntity?) {
        // A null result leaves every field as the layout or an earlier call set it.
        if (entity == null) {
            return
        }

        // updated is treated as seconds since the epoch and multiplied into milliseconds, so 1,000
        // becomes 1,000,000 ms. Zero or less hides the line, and INVISIBLE keeps its space in the
        // layout.
        if (entity.updated > 0) {
            requireView().findViewById<TextView>(R.id.tvUpdateTime).text = String.format(Locale.ENGLISH, "%s: %s", getString(R.string.update_time), FormatUtils.formatDate(Date(entity.updated * 1000), "yyyy.MM.dd HH:mm:ss"))
        } else {
            requireView().findViewById<TextView>(R.id.tvUpdateTime).visibility = View.INVISIBLE
        }





        // Total progress reads as count over limit, so 3 of 10 gives "3/10".
        requireView().findViewById<TextView>(R.id.tvAllCount).text  = String.format("%d/%d", entity.getAllCount(), entity.getAllCountLimit())

        // Each of the four rows below follows one rule. A count at or above its limit shows the
        // completed text and disables the view; otherwise the row shows count/limit and is
        // enabled. For example, post 2 with post_limit 5 gives "2/5" enabled, while post 5 or 6
        // gives completed. Both branches set isEnabled, so a later call can switch a row back.
        val complete = getString(R.string.completed)
        if (entity.post >= entity.post_limit) {
            requireView().findViewById<TextView>(R.id.tvPostStatus).text = complete
            requireView().findViewById<TextView>(R.id.tvPostStatus).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.tvPostStatus).text = String.format("%d/%d", entity.post, entity.post_limit)
            requireView().findViewById<TextView>(R.id.tvPostStatus).isEnabled = true
        }

        if (entity.comment >= entity.comment_limit) {
            requireView().findViewById<TextView>(R.id.tvCommentStatus).text = complete
            requireView().findViewById<TextView>(R.id.tvCommentStatus).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.tvCommentStatus).text = String.format("%d/%d", entity.comment, entity.comment_limit)
            requireView().findViewById<TextView>(R.id.tvCommentStatus).isEnabled = true
        }

        if (entity.like_on_post >= entity.like_on_post_limit) {
            requireView().findViewById<TextView>(R.id.tvLpostStatus).text = complete
            requireView().findViewById<TextView>(R.id.tvLpostStatus).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.tvLpostStatus).text = String.format("%d/%d", entity.like_on_post, entity.like_on_post_limit)
            requireView().findViewById<TextView>(R.id.tvLpostStatus).isEnabled = true
        }

        if (entity.like_on_comment >= entity.like_on_comment_limit) {
            requireView().findViewById<TextView>(R.id.tvLcommentStatus).text = complete
            requireView().findViewById<TextView>(R.id.tvLcommentStatus).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.tvLcommentStatus).text = String.format("%d/%d", entity.like_on_comment, entity.like_on_comment_limit)
            requireView().findViewById<TextView>(R.id.tvLcommentStatus).isEnabled = true
        }

    }

    /**
     * Falls back to the load_failed string when message is null.
     */
    override fun showError(message: String?) {
        ToastUtils.showShortAsync(message ?: getString(R.string.load_failed))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Builds the fragment through newInstance, so the tag and referer arguments are set, then
         * hosts it in FragmentContainerActivity.
         */
        fun start(activity: FragmentActivity, tagChildEntity: TagChildEntity, referer: String) {
            val fragment = newInstance(tagChildEntity, referer)
            FragmentContainerActivity.start(activity,
                fragment,
                "",
                false,
                false, 0, true, true)
        }

        /**
         * @param referer 上一页面的url，不能为空
         */
        fun newInstance(tagChildEntity: TagChildEntity, referer: String): TopicDailyFragment {
            val args = Bundle()
            PageTrackFragment.setPrePageReferer(args, referer)
            // This key must match the one onViewCreated reads back; the entity is stored as a
            // Parcelable.
            args.putParcelable("tag", tagChildEntity)
            val fragment = TopicDailyFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
