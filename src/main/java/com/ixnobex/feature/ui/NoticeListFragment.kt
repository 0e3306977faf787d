/*
 * Displays one kind of notice list, chosen by the notice type in the fragment arguments, and keeps
 * it in step with MessagePresenter. initData reads the arguments and subscribes changeObserver to
 * the presenter's LiveData for that type. Each update replaces the adapter's data and marks
 * received or cached notices read. Loading more goes through the LoadingView from createPresenter
 * and stops once the presenter reports the end. While the fragment is visible, it gives
 * NotificationPresenter a chat id derived from the notice type.
 */
package com.ixnobex.feature.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.privatemessage.ChatMessageSource
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.NotificationPresenter
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.ui.chatlist.ChatArguments
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView

class NoticeListFragment: BaseListFragment<NoticeEntity>(), ChatArguments {

    companion object {
        /**
         * Argument key for the empty-list hint text, which is used when the notice type has no
         * dedicated empty view.
         */
        private var errorHintKey = "ERROR_HINT"
    }

    private lateinit var noticeType: NoticeListType
    /**
     * Set from the presenter's end flag; once it is true, load-more is switched off again after
     * every data update.
     */
    var loadMoreDisabled = false
    private var emptyHint = ""

    lateinit var presenter: MessagePresenter
    private lateinit var notifyPresenter: NotificationPresenter
    lateinit var messageListAdapter: NoticeListAdapter

    override fun createAdapter(): BaseQuickAdapter<NoticeEntity, BaseViewHolder> {
        // Throws if the fragment has no context when the adapter is created.
        messageListAdapter = context?.let {NoticeListAdapter(it, referer)}!!
        messageListAdapter.setEmptyView(getEmptyView())
        return messageListAdapter
    }

    override fun createPresenter(): LoadingView {
        return object : LoadingView{
            override fun setLoading(loading: Boolean) {
                // Every setLoading call starts a load, whether the flag is true or false.
                loadNotices()
            }

            override fun showLoading() {
            }
        }
    }

    override fun getFragment(): Fragment {
        return this
    }

    private fun loadNotices() {
        presenter.loadNoticeListMore(noticeType, "", object : ChatMessageSource.MessageResultCallback {
            // Stops the refresh spinner; when bookEnd is true, load-more stays disabled for the
            // rest of the fragment's life.
            override fun onResult(bookEnd: Boolean) {
                refreshLayout.setRefreshing(false)
                loadMoreDisabled = bookEnd
                if (loadMoreDisabled) {
                    messageListAdapter.setEnableLoadMore(false)
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    override fun initData(bundle: Bundle?) {
        val args = arguments
        if (args != null) {
            // Precondition: the arguments must hold the notice type under
            // ChatArguments.noticeTypeKey, or noticeType stays uninitialized and the observe call
            // below throws.
            noticeType = args.get(ChatArguments.noticeTypeKey) as NoticeListType
            emptyHint = args.getString(errorHintKey, "")
        }
        presenter = MessagePresenter.instance
        notifyPresenter = NotificationPresenter.instance
        // Observation is tied to the fragment's lifecycle, so updates stop once the fragment is
        // destroyed.
        presenter.observeNoticeList(noticeType).observe(this, changeObserver)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The chat id is derived from the notice type and is set as the presenter's current chat
        // and passed to onChatRemoved each time the list becomes visible.
        val chatId = MessageIds.noticeListTypeName(noticeType)
        notifyPresenter.setChatId(chatId)
        notifyPresenter.onChatRemoved(chatId)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Resets the chat id set in onSupportVisible.
        notifyPresenter.setChatId("")
    }

    private val changeObserver = Observer<ChatMessageSource.NoticeDataWrapper> {
        if (it != null) {
            // Only Receive and LoadCache changes mark this type's notices read; other change types
            // just refresh the list.
            if (it.type == ChangeType.Receive || it.type == ChangeType.LoadCache) {
                presenter.setNoticeRead(noticeType)
            }
            messageListAdapter.setNewData(it.data)
            // Reapplied after each setNewData so that a list which reached its end keeps load-more
            // off.
            if (loadMoreDisabled) {
                messageListAdapter.setEnableLoadMore(false)
            }
        }
    }

    override fun getEmptyView(): View {
        var emptyHintResId = R.drawable.base_img_empty
        var text = emptyHint
        // COMMENT, LIKE and FOLLOW replace both the image and the text; any other type keeps
        // base_img_empty with the hint from the arguments, which is empty when none was given.
        when(noticeType) {
            NoticeListType.COMMENT -> {
                emptyHintResId = R.drawable.comment_empty
                text = getString(R.string.comment_empty_string)
            }
            NoticeListType.LIKE-> {
                emptyHintResId = R.drawable.like_empty
                text = getString(R.string.like_empty_string)
            }
            NoticeListType.FOLLOW -> {
                emptyHintResId = R.drawable.follow_empty
                text = getString(R.string.follow_empty_string)
            }
            else -> {}
        }
        return CommonEmptyView(activity, emptyHintResId, text)
    }

    override fun getReferrerSuffix(): String {
        return "notify_$noticeType"
    }

    /**
     * Pull-to-refresh is off, so new data arrives only through changeObserver and load-more.
     */
    override fun isRefreshEnabled(): Boolean {
        return false
    }
}
