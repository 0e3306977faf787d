package com.ixnobex.feature.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixnobex.feature.account.AccountService
import com.ixnobex.feature.base.host.FragmentLauncher
import com.ixnobex.feature.base.publish.Analytics
import com.ixnobex.feature.base.publish.FeatureRegistry
import com.ixnobex.feature.base.publish.ui.BaseFragment
import com.ixnobex.feature.emoji.EmojiHelper
import com.ixnobex.feature.emoji.data.ActivityEmojiGroup
import com.ixnobex.feature.emoji.data.Emoji
import com.ixnobex.feature.emoji.data.EmojiGroup
import com.ixnobex.feature.emoji.data.FlagEmojiGroup
import com.ixnobex.feature.emoji.data.FoodEmojiGroup
import com.ixnobex.feature.emoji.data.NatureEmojiGroup
import com.ixnobex.feature.emoji.data.ObjectEmojiGroup
import com.ixnobex.feature.emoji.data.PeopleEmojiGroup
import com.ixnobex.feature.emoji.data.SymbolEmojiGroup
import com.ixnobex.feature.emoji.data.TravelEmojiGroup
import com.ixnobex.feature.emoji.recent.DefaultRecentEmojiStore
import com.ixnobex.feature.emoji.view.EmojiClickListener
import com.ixnobex.feature.emoji.view.EmojiPagerAdapter
import com.ixnobex.feature.picture.loader.LocalMedia
import com.ixnobex.feature.picture.publish.PictureSelector
import com.ixnobex.feature.picture.publish.SelectConfig
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.NotificationPresenter
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.chat.LoadCallback
import com.ixnobex.feature.privatemessage.chat.MessageChange
import com.ixnobex.feature.privatemessage.core.user.NoticeKeyResolver
import com.ixnobex.feature.privatemessage.core.user.UserInfoRepository
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.ui.event.PhotoSelectEvent
import com.ixnobex.feature.ui.host.FragmentHost
import com.ixnobex.feature.ui.service.MessageService
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ToastUtils

import java.util.Comparator

import kotlinx.android.synthetic.main.message_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageFragment : BaseFragment(), View.OnClickListener, FragmentHost {

    override fun getPageTag(): String {
        return "msg"
    }

    lateinit var adapter: MessageListAdapter

    var userInfo: UserInfo? = null

    lateinit var messagePresenter: MessagePresenter
    lateinit var notificationPresenter: NotificationPresenter

    lateinit var chatId: String

    private var layoutChangeListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var firstSend: Boolean = true

    private val userInfoListener = object : UserInfoRepository.UserInfoListener {

        override fun onUserInfoRemoved(userInfo: UserInfo) {

        }

        override fun onUserInfoChanged(userInfo: UserInfo) {
            this@MessageFragment.userInfo = userInfo
            // In selection mode the title shows the selected count, so the toolbar is rebuilt only
            // outside it. The new userInfo is still stored for later.
            if (!adapter.isSelectionMode()) {
                setupToolbar()
            }
        }
    }

    private val messageObserver = Observer<MessageChange> { messageData ->

        if (messageData != null) {
            val oldData = adapter.data
            // isOldDataEmpty is read before setNewData, because afterwards adapter.data already
            // holds the new list and the first-load check below could never be true.
            val isOldDataEmpty = oldData == null || oldData.isEmpty()
            adapter.setNewData(messageData.messages)

            if (messageData.changeType == ChangeType.Receive ||
                    messageData.changeType == ChangeType.LoadCache) {
                // Received messages and cache loads are shown on screen, so the chat's unread
                // state is refreshed.
                messagePresenter.refreshUnread(chatId)
            }

            // 对于新对话的空界面提供提示
            if (messageData.changeType == ChangeType.LoadCache) {
                val data = messageData.messages
                if (data == null || data.isEmpty()) {
                    // Prefills the hint as real text in an empty new chat, with the cursor at the
                    // end so that typing continues it.
                    input_edit.setText(R.string.chat_hint)
                    input_edit.setSelection(input_edit.text.length)
                    input_edit.requestFocus()
                }
            }

            when (messageData.changeType) {
                ChangeType.Send -> {
                    scrollToLatest()
                }
                ChangeType.Receive -> {
                    // canScrollVertically(1) is false only when the list cannot move further down.
                    // A received message therefore scrolls only when the user is already at the
                    // end, and does not pull them away from older messages they are reading.
                    val atBottom = recyclerView.canScrollVertically(1)
                    if (!atBottom) { // 在底部时滚动到最新消息
                        scrollToLatest()
                    }
                }
                ChangeType.LoadCache -> {
                    // Only the first cache load scrolls to the newest message. A reload into a
                    // non-empty list, such as one from pull to refresh, keeps the user's position.
                    if (isOldDataEmpty) {
                        scrollToLatest()
                    }
                }
                ChangeType.BlockUpdate -> {
                    setBlockedState(userInfo?.isBlocked() == true)
                }
            }

            // Deleting the last message reloads history, so the empty-chat path above runs again.
            if (messageData.changeType == ChangeType.Delete) {
                if (adapter.data.isNullOrEmpty()) {
                    loadMessages()
                }
            }
        }
    }

    private val blockObserver = Observer<Boolean> { result ->
        val ctx = context ?: return@Observer
        // Only an explicit false shows the failure toast. A null result is ignored.
        if (result != null && !result) {
            ToastUtils.show(ctx, R.string.block_operation_fail)
        }
    }

    private val reportObserver = Observer<Boolean> { result ->
        val ctx = context ?: return@Observer
        if (result == true) {
            ToastUtils.show(ctx, R.string.report_operation_success)
        }
    }

    /**
     * Selection mode is on exactly while the set is non-empty. The whole list is rebound so every
     * row updates its selection state. The set is assumed never to be emitted as null.
     */
    private val selectedObserver = Observer<Set<BaseMessageEntity>> { selected ->
        adapter.setSelectionMode(selected!!.size > 0)
        adapter.notifyDataSetChanged()
        refreshSelectionMode()
    }

    private fun scrollToLatest() {
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    private fun refreshSelectionMode() {
        // In selection mode the title shows the number of selected messages and its profile click
        // is removed. Leaving the mode restores the nickname, the menu and the profile click.
        val selectionMode = adapter.isSelectionMode()
        if (selectionMode) {
            delete.visibility = View.VISIBLE
            tv_title.text = "${adapter.selectedSet.value!!.size}"
            vip.visibility = View.GONE
            menu.visibility = View.GONE
            tv_title.setOnClickListener(null)

            // 选中了图片消息时不显示复制
            val images = adapter.selectedSet.value?.filterIsInstance<ImageMessageEntity>()
            copy.visibility = if (!images.isNullOrEmpty()) View.GONE else View.VISIBLE
        } else {
            setupToolbar()
            menu.visibility = View.VISIBLE
            menu.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showMoreMenuAt(menu)
                }
            })
            delete.visibility = View.GONE
            copy.visibility = View.GONE
            tv_title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val messageService = FeatureRegistry.getService(MessageService::class.java)
                    val ctx = context
                    if (ctx != null) {
                        // Before userInfo has loaded, chatId is used as the uid for the profile.
                        messageService.openUserProfile(ctx, userInfo?.uid ?: chatId, curPageReferer)
                    }
                }
            })
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        } else if (v.id == R.id.delete) {
            showDeleteDialog()
        } else if (v.id == R.id.copy) {
            copySelectedMessages()
        } else if (v.id == R.id.submit_btn) {
            val value = input_edit.text.toString()
            // 输入特定指令时切换调试开关
            if (DebugSwitch.isToggleCommand(value.trim())) {
                DebugSwitch.setEnabled(!DebugSwitch.isEnabled())
                input_edit.setText("")
                adapter.notifyDataSetChanged()
                return
            }

            messagePresenter.sendTextMessage(chatId, chatId, input_edit.text.toString())

            // firstSend is shared with the image path in the PHOTO_SELECT_KEY observer.
            // chat_send_click is therefore sent once per fragment instance, for whichever kind of
            // message goes out first.
            if (firstSend) {
                firstSend = false
                val uid = FeatureRegistry.getService(AccountService::class.java).getCurrentUser().uid
                val ids = listOf(uid, chatId)
                // item_id is resolved from the current user's uid together with chatId, so it
                // identifies the pair rather than either side.
                val itemId = NoticeKeyResolver.resolve(ids)
                Analytics.event("chat_send_click").put("referer", prePageReferer).put("item_type", "text")
                        .put("item_src", chatId).put("item_id", itemId).send()
            }

            // Clearing the text also disables the send button through the TextWatcher.
            input_edit.setText("")
        } else if (v.id == R.id.img_btn) {
            val selectMedia = FeatureRegistry.getService(PictureSelector.Factory::class.java)
            val selectConfig = SelectConfig.Builder().isGif(true).build()
            val config = selectMedia.create(
                    curPageReferer, selectConfig, null)

            val intentArgs = FragmentLauncher.Options()
            intentArgs.title = getString(R.string.select_image_or_gif)
            // 1004 must match the check in onActivityResult.
            intentArgs.requestCode = 1004
            intentArgs.showToolbar = true

            FeatureRegistry.getService(FragmentLauncher::class.java)
                    .startFragmentForResult(this, config.getFragment(), "", intentArgs)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Cancelled picks are ignored. An OK result for 1004 is expected to carry extras.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 1004) {
            val result = data!!.getParcelableExtra<LocalMedia>("extra_result_media")
            // The picked image goes to a preview screen and is not sent directly.
            sendImage(result)
        }
    }

    private fun showDeleteDialog() {
        val activity = this.context ?: return
        AlertDialog.Builder(activity)
                .setTitle(R.string.sure_delete)
                .setPositiveButton(R.string.delete, object :
                        DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The ids are copied into a new list before clearSelection empties the
                        // selected set that they come from.
                        messagePresenter.deleteMessages(chatId,
                                adapter.selectedSet.value!!.map { it.msgId }.toMutableList())
                        adapter.clearSelection()
                    }
                })
                .setNegativeButton(R.string.cancel, DismissListener)
                .show()
    }

    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Messages are sorted by msgId, so the copied text follows message order and not the order
     * they were tapped in. For example, "hi" and "ok" become "hi\n--------------\nok".
     */
    private fun copySelectedMessages() {
        val copyString = adapter.selectedSet.value
                ?.sortedWith(MessageIdComparator())
                ?.joinToString(separator = "\n--------------\n", transform = MessageSummaryFunction)

        if (!copyString.isNullOrEmpty()) {
            val clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (copyString != null) {
                val label = copyString.trim()
                if (!TextUtils.isEmpty(label)) {
                    clipboardManager.setPrimaryClip(
                            ClipData.newPlainText(copyString.hashCode().toString(), label))
                }
            }
            ToastUtils.showShort(R.string.copy_successfully)
        }

        // This event is sent even when nothing was copied. total_num is read before the selection
        // is cleared.
        Analytics.event("content_copy").put("referer", curPageReferer)
                .put("item_type", "message").put("total_num", adapter.selectedSet.value?.size?.toString()
                ?: "0").send()

        adapter.clearSelection()
    }

    /**
     * The generic parameter only lets this fit sortedWith. Each element is cast to
     * BaseMessageEntity and compared by msgId's natural order.
     */
    private class MessageIdComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as BaseMessageEntity).msgId.compareTo((o2 as BaseMessageEntity).msgId)
        }
    }

    private object MessageSummaryFunction : (BaseMessageEntity) -> CharSequence {
        override fun invoke(it: BaseMessageEntity): CharSequence {
            // Images are shown as "[image]" and unknown kinds as "unknown", so every selected
            // message adds one block.
            return when (it) {
                is TextMessageEntity -> it.getContent()
                is ImageMessageEntity -> "[image]"
                else -> "unknown"
            }
        }
    }

    override fun asFragment(): Fragment {
        return this
    }

    /**
     * EmojiHelper is set up here, before initInput asks isSupported, using the application
     * context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            EmojiHelper.init(context.applicationContext)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.message_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ADJUST_RESIZE shrinks the window for the keyboard, so the input bar and list stay
        // visible above it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Order matters: initArguments sets chatId and both presenters, and initView and the
        // observers below use them.
        initArguments(savedInstanceState)

        initView()

        // 聊天界面数据
        val p2pData = messagePresenter.getChatData(chatId)
        p2pData.observe(this, messageObserver)

        // 屏蔽结果
        this.messagePresenter.getBlockResult().observe(this, blockObserver)
        // 举报结果
        messagePresenter.getReportResult().observe(this, reportObserver)

        // 消息选择
        adapter.selectedSet.observe(this, selectedObserver)

        UserInfoRepository.addListener(userInfoListener)

        // 获取UserInfo
        GlobalScope.launch {

            userInfo = UserInfoRepository.getUserInfo(chatId)

            withContext(Dispatchers.Main) {
                // UI
                setupToolbar()

                val shouldBlock = userInfo?.isBlocked() ?: false
                setBlockedState(shouldBlock)
            }
        }
    }

    private fun showMoreMenuAt(view: View) {
        val info = userInfo
        // An unknown user is treated as not blocked, so the menu offers Block. The choice is fixed
        // when the menu opens.
        val shouldBlock = if (info != null) !info.isBlocked() else true

        val wrapper = ContextThemeWrapper(context, R.style.ImMoreMenu)

        val popup = PopupMenu(wrapper, view)
        popup.inflate(R.menu.im_more)

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                if (item!!.itemId == R.id.block) {
                    if (shouldBlock) {
                        messagePresenter.blockUser(chatId)
                    } else {
                        messagePresenter.unblockUser(chatId, "more")
                    }
                } else if (item.itemId == R.id.report) {
                    val fm = this@MessageFragment.fragmentManager
                    if (fm != null) {
                        val dialog = ReportUserDialog()
                        val args = Bundle()
                        args.putString(ReportUserDialog.chatIdKey, chatId)
                        dialog.arguments = args
                        dialog.a(fm, "ReportUserDialog")
                    }
                }
                return false
            }
        })

        val items = popup.menu
        val title = if (shouldBlock) {
            R.string.menu_item_block
        } else {
            R.string.menu_item_unblock
        }
        val titleItem = items.findItem(R.id.block)
        titleItem.setTitle(title)

        popup.show()
    }

    private fun setBlockedState(shouldBlock: Boolean) {
        // This can run after the view is gone, from the coroutine above or from a LiveData
        // callback, so it returns early before requireView() would throw.
        if (this.isViewDestroyed) {
            return
        }

        if (shouldBlock) {
            requireView().findViewById<RelativeLayout>(R.id.unblock_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.input_layout).visibility = View.GONE
            hideEmojiPanel()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.unblock_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.input_layout).visibility = View.VISIBLE
        }
    }

    private fun hideEmojiPanel() {
        // The synthetic views are null once the view is destroyed, so each one is checked.
        val emojiPanel: KPSwitchPanelLinearLayout? = empji_layout
        if (emojiPanel != null) {
            val activity = this@MessageFragment.activity

            if (activity != null) {
                val window = activity.window
                if (window != null) {
                    cn.dreamtobe.kpswitch.b.a.b(window, emojiPanel)
                }
            }
        }

        val emojiSwitcher: CheckBox? = keyboard_switch_btn
        if (emojiSwitcher != null) {
            emojiSwitcher.setChecked(false)
        }
    }

    private fun initView() {
        adapter = MessageListAdapter(curPageReferer)
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = object : DefaultItemAnimator() {
            override fun h(): Long {
                // 关闭该项动画时长
                return 0
            }
        }

        toolbar.title = ""

        initInput()

        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                hideEmojiPanel()
                return false
            }
        })

        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                recyclerView.post(object : Runnable {
                    override fun run() {
                        if (this@MessageFragment.isAdded && bottom < oldBottom) {
                            adapter
                        }
                    }
                })
            }
        })

        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadMessages()
            }
        })

        // History is loaded only when getChatData holds nothing for this chat yet. Otherwise the
        // observer renders the data it already has.
        val data = messagePresenter.getChatData(chatId).value
        if (data == null || data.messages.isNullOrEmpty()) {
            loadMessages()
        }

        delete.setOnClickListener(this)
        copy.setOnClickListener(this)

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val entity = this@MessageFragment.adapter.getItem(position) as BaseMessageEntity?
                if (view!!.id == R.id.retry) {
                    // 失败后重试
                    if (entity != null) {
                        messagePresenter.resend(entity)
                    }
                } else if (view.id == R.id.progress) {
                    // 点击终止发送
                    if (entity != null) {
                        messagePresenter.cancelSend(chatId, entity.msgId)
                    }
                }
            }
        })

        input_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSendButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Send stays disabled until the TextWatcher sees non-blank text.
        submit_btn.isEnabled = false

        unblock_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                messagePresenter.unblockUser(chatId, "button")
            }
        })

        // 监听图片发送
        LiveEventBus.get().with("PHOTO_SELECT_KEY", PhotoSelectEvent::class.java).observe(this, Observer { event ->
            if (event != null) {
                MessagePresenter.ChatPresenterFactory.getInstance().sendImageMessage(chatId, chatId, event.image)

                if (firstSend) {
                    firstSend = false
                    val uid = FeatureRegistry.getService(AccountService::class.java).getCurrentUser().uid
                    val ids = listOf(uid, chatId)
                    val itemId = NoticeKeyResolver.resolve(ids)
                    Analytics.event("chat_send_click").put("referer", prePageReferer).put("item_type", "pic")
                            .put("item_src", chatId).put("item_id", itemId).send()
                }
            }
        })
    }

    private fun setupToolbar() {
        if (userInfo != null) {
            tv_title.text = userInfo!!.nickname

            // verified 1 or 5 shows the blue badge, 4 the yellow one, and any other value none.
            if ((userInfo!!.verified == 1) || (userInfo!!.verified == 5)) {
                vip.visibility = View.VISIBLE
                vip.setImageResource(com.ixnobex.library.base.R.drawable.base_icon_vip_blue)
            } else if (userInfo!!.verified == 4) {
                vip.visibility = View.VISIBLE
                vip.setImageResource(com.ixnobex.library.base.R.drawable.base_icon_vip_yellow)
            } else {
                vip.visibility = View.GONE
            }
        } else {
            tv_title.text = chatId
            vip.visibility = View.GONE
        }

        // This assumes the host activity is an AppCompatActivity. The cast throws otherwise.
        val actionBar = activity as AppCompatActivity
        actionBar.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun loadMessages() {
        messagePresenter.loadHistory(chatId, Long.MAX_VALUE,
                object : LoadCallback {
                    override fun onLoaded(empty: Boolean) {
                        // The callback can arrive after the view is gone, hence the null check.
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false)
                        }

                        if (empty) {
                            // An empty page turns off load-more, so no further history is
                            // requested.
                            adapter.setEnableLoadMore(false)
                        }
                    }
                })
    }

    /**
     * Back first closes the emoji panel, then leaves selection mode, and only then finishes the
     * activity.
     */
    override fun onBackPressed(): Boolean {
        val emojiPanel: KPSwitchPanelLinearLayout? = empji_layout
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            hideEmojiPanel()
            return true
        }

        if (adapter.isSelectionMode()) {
            adapter.clearSelection()
            return true
        }

        activity?.finish()
        return super.onBackPressed()
    }

    private fun initInput() {
        val supportEmoji = EmojiHelper.isSupported()
        // The emoji panel is built only when EmojiHelper supports it and the API level is at least
        // KITKAT. Otherwise the plain input layout is used and the switch is hidden.
        val hasEmoji = supportEmoji && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        if (hasEmoji) {
            editTextStub.setLayoutResource(R.layout.message_edittext_emoji_compat)

            val groups = arrayOf<EmojiGroup>(PeopleEmojiGroup(), NatureEmojiGroup(),
                    FoodEmojiGroup(),
                    ActivityEmojiGroup(), TravelEmojiGroup(),
                    ObjectEmojiGroup(),
                    SymbolEmojiGroup(),
                    FlagEmojiGroup()
            )
            // The recent-emoji store needs an activity. Without one, the pager gets a null store.
            val store = if (activity != null) DefaultRecentEmojiStore(activity!!) else null
            val pagerAdapter = EmojiPagerAdapter(childFragmentManager, store, groups, object : EmojiClickListener {
                override fun onEmojiClick(emoji: Emoji) {
                    insertEmoji(input_edit, emoji)
                }

                private fun insertEmoji(editText: EditText, emoji: Emoji?) {
                    if (emoji == null) {
                        return
                    }

                    // selectionStart is -1 when the field has no cursor, so the emoji is appended.
                    // Otherwise it replaces the selection. min and max are used because a
                    // selection can run backwards: with "abc", start 3 and end 1, "bc" is
                    // replaced.
                    val start = editText.selectionStart
                    val end = editText.selectionEnd
                    if (start < 0) {
                        editText.append(emoji.unicode)
                    } else {
                        editText.text.replace(Math.min(start, end), Math.max(start, end),
                                emoji.unicode, 0, emoji.unicode.length)
                    }

                    Analytics.event("emoji_click").put("item_name", emoji.unicode)
                            .put("referer", curPageReferer).send()
                }
            })

            emoji_view_pager.adapter = pagerAdapter
            emoji_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // Page 0 is the recent page. It is refreshed on selection so emojis used since
                    // it was built appear.
                    if (position == 0) {
                        pagerAdapter.refreshRecent()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
            emoji_tab_layout.setupWithViewPager(emoji_view_pager)
            emoji_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    Analytics.event("emoji_tab_switch")
                            .put("referer", curPageReferer)
                            .put("item_type", tab.tag.toString())
                            .send()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })

            // Page 0 is the recent tab and has no entry in groups, so tab i shows groups[i - 1].
            // Tags are 1 for recent and i + 1 for the others, for example 2 for the People tab.
            // The tags are sent as item_type in emoji_tab_switch.
            var recentTab: TabLayout.Tab? = emoji_tab_layout.getTabAt(0)
            if (recentTab != null) {
                recentTab.setIcon(R.drawable.comment_icon_recent)
                recentTab.tag = 1
            }

            for (i in 1 until emoji_tab_layout.tabCount) {
                val tab = emoji_tab_layout.getTabAt(i)
                tab!!.setIcon(groups[i - 1].icon)
                tab.tag = i + 1
            }

            delete_image_view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (input_edit != null) {
                        // This sends a DEL key to the field, so a tap acts like the soft
                        // keyboard's backspace.
                        val event = KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
                                0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
                        input_edit.dispatchKeyEvent(event)
                    }
                }
            })

            // The panel opens on the first emoji group, not the recent page.
            emoji_view_pager.currentItem = 1
        } else {

            editTextStub.setLayoutResource(R.layout.message_edittext)

            keyboard_switch_btn.visibility = View.GONE
        }

        // input_edit exists only after the stub is inflated, so its listeners are attached
        // afterwards.
        editTextStub.inflate()

        submit_btn.setOnClickListener(this)
        img_btn.setOnClickListener(this)

        layoutChangeListener = cn.dreamtobe.kpswitch.b.c.a(
                activity,
                empji_layout,
                object : cn.dreamtobe.kpswitch.b.c.b {
                    override fun a(keyboardShowing: Boolean) {
                        if (this@MessageFragment.isViewDestroyed) {
                            return
                        }

                        // When the keyboard appears, the emoji switch is unchecked, the list jumps
                        // to the newest message and the cursor moves to the end.
                        if (keyboardShowing) {
                            keyboard_switch_btn.isChecked = false
                            scrollToLatest()
                            input_edit.setSelection(input_edit.length())
                        }
                    }
                }
        )

        cn.dreamtobe.kpswitch.b.a.a(
                activity?.window,
                empji_layout,
                keyboard_switch_btn,
                input_edit,
                object : cn.dreamtobe.kpswitch.b.a.a {
                    override fun a(switchToPanel: View?, isPanel: Boolean) {
                        if (this@MessageFragment.isViewDestroyed) {
                            return
                        }

                        // With the emoji panel shown, the field gives up focus. Switching back
                        // gives it focus again.
                        if (isPanel) {
                            input_edit.clearFocus()
                            scrollToLatest()

                            Analytics.event("emoji_keyboard_show")
                                    .put("referer", curPageReferer)
                                    .send()
                        } else {
                            input_edit.requestFocus()
                        }
                    }
                })
    }

    private fun initArguments(savedInstanceState: Bundle?) {
        // A UserInfo argument takes precedence, and chatId is its uid. Otherwise chatId comes from
        // ID_KEY, or is empty when neither argument is given.
        val parcelableUser: Parcelable? = arguments?.getParcelable<Parcelable>(FragmentHost.USER_KEY)
        if (parcelableUser != null) {
            userInfo = parcelableUser as UserInfo
            chatId = userInfo!!.uid
        } else {
            chatId = arguments?.getString(FragmentHost.ID_KEY) ?: ""
            userInfo = null
        }

        initMessagePresenter()
        initNotificationPresenter()
    }

    private fun initMessagePresenter(): MessagePresenter {
        messagePresenter = MessagePresenter.ChatPresenterFactory.getInstance()
        return messagePresenter
    }

    private fun initNotificationPresenter(): NotificationPresenter {
        notificationPresenter = NotificationPresenter.getInstance()
        return notificationPresenter
    }

    override fun onVisible() {
        super.onVisible()

        // While this chat is visible it is marked as current and its pending notification is
        // removed. onInvisible clears the mark with an empty id.
        notificationPresenter.setCurrentChat(chatId)
        notificationPresenter.cancelNotification(chatId)
    }

    override fun onInvisible() {
        super.onInvisible()

        notificationPresenter.setCurrentChat("")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {

        // Detaches the user-info listener added in onViewCreated, and the keyboard layout
        // listener.
        UserInfoRepository.removeListener(userInfoListener)

        if (layoutChangeListener != null) {
            val activity = this@MessageFragment.activity
            if (activity != null) {
                cn.dreamtobe.kpswitch.b.c.a(activity, layoutChangeListener)
            }
        }

        super.onDestroyView()
    }

    private fun sendImage(media: LocalMedia) {
        val path = media.path

        val image = Image()
        // The same local path serves as both the large and the normal image.
        image.setImg_big(path)
        image.setImg(path)

        val params = FragmentLauncher.Options()
        params.fullScreen = true

        FeatureRegistry.getService(FragmentLauncher::class.java).startFragment(context,
                ImageSendFragment.newInstance(image, chatId, prePageReferer), "", params)
    }

    private fun updateSendButton() {

        val symbol = submit_btn
        val input = input_edit.text

        val matchString = input.toString()
        // Whitespace and control characters do not count, so "  \n" keeps send disabled.
        if (matchString.trim { it <= ' ' }.isNotEmpty()) {
            symbol.isEnabled = true
        } else {
            symbol.isEnabled = false
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)

        cn.dreamtobe.kpswitch.b.a.a(isInMultiWindowMode)
    }
}
