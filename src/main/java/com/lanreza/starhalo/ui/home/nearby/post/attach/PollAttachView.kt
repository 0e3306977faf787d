/*
 * Renders a poll attached to a post and lets a logged-in user vote on it. bindView runs from init
 * and sets up the text views and a PollItemAdapter. bindData stores the post and fills in the
 * options, view count, total score and remaining time from its first attachment. Tapping an option
 * sends its 1-based number to TopicRepository.loadPoll. A successful reply goes through
 * applyPollResult, which copies each option's score and poll flag into the stored post and has the
 * adapter reveal the results.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.R
import com.ixnobex.feature.base.publish.EventLogger
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.entity.AttachmentEntity
import com.lanreza.starhalo.entity.PollResultEntity
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PollAttachView(
    context: Context, parentView: ViewGroup,
    statKeyProvider: StatKeyProvider,
    postCallbacks: PostActionListener?
) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks),
    BaseQuickAdapter.OnItemClickListener {

    lateinit var recyclerView: RecyclerView
    lateinit var tvTimeLeft: TextView
    lateinit var tvViewCount: TextView
    lateinit var tvPollData: TextView

    lateinit var adapter: PollItemAdapter

    override fun getLayoutResId(): Int = com.lanreza.starhalo.R.layout.post_item_poll_layout

    private var postEntity: PostEntity? = null

    init {
        bindView(rootView)
    }

    fun bindView(v: View) {
        recyclerView = v.findViewById(R.id.recyclerView)

        tvTimeLeft = v.findViewById(com.lanreza.starhalo.R.id.time_left)

        tvViewCount = v.findViewById(com.lanreza.starhalo.R.id.view_count)
        tvPollData = v.findViewById(com.lanreza.starhalo.R.id.poll_data)

        val s: String = statKeyProvider.getReferer()
        adapter = PollItemAdapter(s)
        adapter.bindToRecyclerView(recyclerView)

        adapter.setOnItemClickListener(this)
    }

    fun bindData(post: PostEntity?) {
        postEntity = post
        val attachmentEntity = post?.attachments?.getOrNull(0)
        if (attachmentEntity == null) {
            rootView.visibility = View.GONE
            return
        }
        rootView.visibility = View.VISIBLE

        adapter.setAttachment(attachmentEntity)
        tvViewCount.text = FormatUtils.formatCount(post!!.getView().toLong())

        showTotalScore(attachmentEntity)

        tvTimeLeft.text = formatTimeLeft(attachmentEntity)
    }

    // effective_time is in seconds
    private fun formatTimeLeft(item: AttachmentEntity): String {
        // The -1 marker is checked before any subtraction, because -1 minus the current time would
        // read as closed.
        if (item.effective_time == NEVER_END) {
            return "Never"
        } else {
            // Seconds remaining, measured against the current epoch seconds. Months count as 30
            // days and every unit uses integer division. For example, 90,000 s passes the 86,400
            // test but not the 172,800 test, giving "1 day left". Anything of 5,184,000 s or more
            // uses the plural month form.
            var timeLeft = item.effective_time - System.currentTimeMillis() / 1000
            return if (timeLeft <= 0) {
                "Close"
            } else if (timeLeft >= 60 * 60 * 24 * 30 * 2) {
                "" + timeLeft / (60 * 60 * 24 * 30) + " months left"
            } else if (timeLeft >= 60 * 60 * 24 * 30) {
                "" + timeLeft / (60 * 60 * 24 * 30) + " month left"
            } else if (timeLeft >= 60 * 60 * 24 * 2) {
                "" + timeLeft / (60 * 60 * 24) + " days left"
            } else if (timeLeft >= 60 * 60 * 24) {
                "" + timeLeft / (60 * 60 * 24) + " day left"
            } else if (timeLeft >= 60 * 60 * 2) {
                "" + timeLeft / (60 * 60) + " hours left"
            } else if (timeLeft >= 60 * 60) {
                "" + timeLeft / (60 * 60) + " hour left"
            } else if (timeLeft >= 60 * 2) {
                "" + timeLeft / (60) + " minutes left"
            } else {
                "" + timeLeft /60+ " minute left"
            }
        }
    }

    /**
     * Called from bindData and again from applyPollResult once the scores are updated.
     */
    private fun showTotalScore(item: AttachmentEntity) {
        var total = item.pollTotalScore
        tvPollData.text = FormatUtils.formatCount(total.toLong())
    }

    fun applyPollResult(result: PollResultEntity?) {
        // The reply is dropped when it is null, when no post is bound, or when its item_id
        // differs, as happens if bindData switched posts while the request was pending.
        val data = result ?: return
        val item = postEntity ?: return
        if (data.item_id != item.item_id) {
            return
        }
        val attachmentEntity = item.attachments?.getOrNull(0)
        attachmentEntity?.opt?.let {
            // Options are matched by index. If the reply has fewer options than the post, the
            // return leaves applyPollResult entirely, so the adapter refresh and the total below
            // are skipped. Extra reply options are ignored.
            for ((i, pollOption) in it.withIndex()) {
                (data.opt.getOrNull(i) ?: return).let { dataOpt ->
                    pollOption.score = dataOpt.score
                    pollOption.poll_flag = dataOpt.poll_flag
                }
            }
        }
        //更新数据
        adapter.revealResult()
        attachmentEntity?.let { showTotalScore(it) }
    }

    /**
     * True from the loadPoll call until either callback runs, so taps in between go to
     * onContentClick instead of sending a second vote.
     */
    private var isVoting = false

    companion object {
        const val NEVER_END = -1L
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val attachmentEntity: AttachmentEntity? = postEntity?.attachments?.getOrNull(0)
        val userService = ServiceLocator.get(UserService::class.java)
        // A logged-out user gets the UserService init call with this context and referer, and no
        // vote is sent.
        if (!userService.isLoggedIn) {
            userService.init(context, statKeyProvider.getReferer())
            return
        }
        // The order matters here: a closed poll shows the toast even while a vote is pending.
        // Pending votes, missing data and isPollAdd polls fall back to the normal content click.
        if (attachmentEntity?.isPollOverdue == true) {
            ToastUtils.showShortAsync(com.lanreza.starhalo.R.string.poll_closed_tip)
            return
        } else if (isVoting
            || postEntity == null
            || attachmentEntity == null
            || attachmentEntity.isPollAdd
        ) {
            postCallbacks?.onContentClick(view!!, false)
            return
        }
        val post: PostEntity = postEntity!!
        // 发请求
        val optPosition = position + 1
        EventLogger.event("poll_feed_item_click")
            .addParam("referer", statKeyProvider.getReferer())
            .addParam("item_id", post.item_id)
            .addParam("item_fmt", optPosition.toString())
            .send()

        val repository = TopicRepository.instance
        isVoting = true
        repository.loadPoll(
            post.getItemId(), optPosition,
            object : Callback<BaseRequestEntity<PollResultEntity?>?> {
                override fun onResponse(
                    call: Call<BaseRequestEntity<PollResultEntity?>?>,
                    response: Response<BaseRequestEntity<PollResultEntity?>?>
                ) {
                    isVoting = false
                    // Success needs both an HTTP success and isSuccess in the body. Otherwise the
                    // body's msg is shown, or "Voting failed" when there is none.
                    if (response.isSuccessful
                        && response.body()?.isSuccess == true
                    ) {
                        applyPollResult(response.body()?.data)
                    } else {
                        ToastUtils.showShortAsync(response.body()?.msg ?: "Voting failed")
                    }
                }

                override fun onFailure(
                    call: Call<BaseRequestEntity<PollResultEntity?>?>,
                    t: Throwable
                ) {
                    // A network failure also clears isVoting, so the user can tap again.
                    isVoting = false
                    ToastUtils.showShortAsync("Voting failed")
                }
            })
        // Runs as soon as the request is issued, not after the reply.
        postCallbacks?.onPlayStateChanged(false)
    }
}
