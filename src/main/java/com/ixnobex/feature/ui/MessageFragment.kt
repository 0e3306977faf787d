/*
 * Shows a one-to-one chat with a peer identified by chatId. The user can send text, emoji and
 * images, select messages to copy or delete, and use a block/unblock and report menu.
 * onViewCreated sets things up in a fixed order: initArguments sets chatId, userInfo and the
 * presenter singletons, then initView builds the adapter and input area, and only then are the
 * presenter's LiveData streams and the adapter's selection set observed, because registering and
 * running those observers needs both adapter and messagePresenter. Message changes arrive through
 * messageObserver, which replaces the adapter data and chooses a scroll, read-mark or reload
 * action by ChangeType. Peer details come from a background coroutine and from UserModel
 * callbacks, and both feed setupToolbar; onDestroyView removes the listener, cancels the job and
 * detaches the keyboard hook.
 */
package com.ixnobex.feature.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.comment.logic.loader.LocalMedia
import com.ixnobex.feature.emoji.EmojiManager
import com.ixnobex.feature.emoji.model.ActivityCategory
import com.ixnobex.feature.emoji.model.AnimalsNatureCategory
import com.ixnobex.feature.emoji.model.Emoji
import com.ixnobex.feature.emoji.model.EmojiCategory
import com.ixnobex.feature.emoji.model.FlagsCategory
import com.ixnobex.feature.emoji.model.FoodDrinkCategory
import com.ixnobex.feature.emoji.model.ObjectsCategory
import com.ixnobex.feature.emoji.model.SmileysPeopleCategory
import com.ixnobex.feature.emoji.model.SymbolsCategory
import com.ixnobex.feature.emoji.model.TravelPlacesCategory
import com.ixnobex.feature.emoji.panel.EmojiPanelContext
import com.ixnobex.feature.emoji.picker.EmojiPagerAdapter
import com.ixnobex.feature.emoji.picker.EmojiSelectListener
import com.ixnobex.feature.picture.publish.MediaPublishView
import com.ixnobex.feature.picture.publish.SelectConfig
import com.ixnobex.feature.privatemessage.ChatMessageSource
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.NotificationPresenter
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.ui.callback.ISPMessage
import com.ixnobex.feature.ui.chatlist.ChatArguments
import com.ixnobex.feature.ui.event.PhotoSelectEvent
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ToastUtils
import java.util.Comparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements ChatArguments by returning itself from getFragment. Clicks on the delete, copy,
 * submit and image buttons all go to the single onClick below and are told apart by view id.
 */
class MessageFragment : PageTrackFragment(), View.OnClickListener, ChatArguments {

    override fun getReferrerSuffix(): String {
        return "msg"
    }

    /**
     * Created in initView. Any observer or listener that touches it before initView has run would
     * throw UninitializedPropertyAccessException, which is why onViewCreated registers the
     * observers after initView.
     */
    lateinit var adapter: MessageListAdapter

    /**
     * Peer details. Null until the arguments carry a UserInfo or the coroutine in onViewCreated
     * returns one, and setupToolbar shows chatId while it is null. It is written both from that
     * coroutine and from UserModel callbacks.
     */
    var userInfo: UserInfo? = null

    // The page's views (looked up in message_fragment and its inflated input stub).
    private val input_edit: EditText get() = requireView().findViewById(R.id.input_edit)
    /**
     * Each getter calls findViewById on every access, so it throws IllegalStateException once the
     * view is gone; callbacks that may run late check view for null before using these.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    private val delete: View get() = requireView().findViewById(R.id.delete)
    private val tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
    private val vip: ImageView get() = requireView().findViewById(R.id.vip)
    private val menu: View get() = requireView().findViewById(R.id.menu)
    private val copy: View get() = requireView().findViewById(R.id.copy)
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val swipeLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeLayout)
    private val submit_btn: View get() = requireView().findViewById(R.id.submit_btn)
    private val img_btn: View get() = requireView().findViewById(R.id.img_btn)
    private val unblock_button: View get() = requireView().findViewById(R.id.unblock_button)
    /**
     * ViewStub removes itself from the hierarchy when inflated, so this lookup only finds it until
     * initInput calls inflate().
     */
    private val editTextStub: ViewStub get() = requireView().findViewById(R.id.editTextStub)
    private val keyboard_switch_btn: CheckBox get() = requireView().findViewById(R.id.keyboard_switch_btn)
    private val emoji_view_pager: ViewPager get() = requireView().findViewById(R.id.emoji_view_pager)
    private val emoji_tab_layout: TabLayout get() = requireView().findViewById(R.id.emoji_tab_layout)
    private val delete_image_view: View get() = requireView().findViewById(R.id.delete_image_view)
    /**
     * Panel holding the emoji pager. Its visibility is what onBackPressedSupport checks to decide
     * whether Back only closes the panel.
     */
    private val empji_layout: KPSwitchPanelLinearLayout get() = requireView().findViewById(R.id.empji_layout)

    /**
     * Both point at the presenter singletons assigned in initArguments, and they must be set
     * before initView, which already calls messagePresenter.
     */
    lateinit var messagePresenter: MessagePresenter
    lateinit var notificationPresenter: NotificationPresenter

    /**
     * The peer's uid. It comes from the UserInfo argument when present, otherwise from the
     * chatIdKey string, and is empty if neither is given; it is passed as both leading arguments
     * of each send call.
     */
    lateinit var chatId: String

    /**
     * Returned by KeyboardUtil.attach in initInput and handed back to KeyboardUtil.detach in
     * onDestroyView.
     */
    private var layoutChangeListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Limits the chat_send_click event to the first text or image sent by this fragment instance;
     * a recreated fragment starts at true again.
     */
    private var firstSend: Boolean = true

    /**
     * Coroutine started in onViewCreated and cancelled in onDestroyView. withContext checks for
     * cancellation when switching to the main thread, so a job cancelled before that point skips
     * the UI block.
     */
    private var userInfoJob: Job? = null

    /**
     * Registered in onViewCreated and removed in onDestroyView. onUserBlocked has an empty body;
     * the block state reaches the page through ChangeType.BlockUpdate in messageObserver instead.
     */
    private val userInfoListener = object : UserModel.UserChangeListener {

        override fun onUserBlocked(userInfo: UserInfo) {

        }

        override fun onUserUpdated(userInfo: UserInfo) {
            // The user model reports every user; only this chat's peer changes the page.
            if (userInfo.uid != chatId) return
            this@MessageFragment.userInfo = userInfo
            // While messages are selected, the title shows the selection count, so the toolbar is
            // rebuilt only outside selection mode; refreshSelectionMode restores it when the
            // selection ends.
            if (!adapter.isSelectionMode()) {
                setupToolbar()
            }
        }
    }

    /**
     * Runs on every emission of the chat LiveData and replaces the whole list each time.
     * isOldDataEmpty is captured before the replacement so that a first cache load can be told
     * apart from later ones.
     */
    private val messageObserver = Observer<ChatMessageSource.MessageDataWrapper> { messageData ->

        if (messageData != null) {
            val oldData = adapter.data
            val isOldDataEmpty = oldData == null || oldData.isEmpty()
            adapter.setNewData(messageData.data.toMutableList())

            // Incoming messages and the initial cache load mark the chat read; the other change
            // types do not.
            if (messageData.type == ChangeType.Receive ||
                    messageData.type == ChangeType.LoadCache) {
                messagePresenter.setChatMessageRead(chatId)
            }

            // 对于新对话的空界面提供提示
            if (messageData.type == ChangeType.LoadCache) {
                val data = messageData.data
                if (data == null || data.isEmpty()) {
                    // Puts the hint in as real text with the cursor at its end, so tapping send
                    // without editing sends it as it is. setText also fires the TextWatcher, which
                    // enables the send button.
                    input_edit.setText(R.string.chat_hint)
                    input_edit.setSelection(input_edit.text.length)
                    input_edit.requestFocus()
                }
            }

            when (messageData.type) {
                ChangeType.Send -> {
                    scrollToLatest()
                }
                ChangeType.Receive -> {
                    // canScrollVertically(1) is true while content remains below the viewport. A
                    // received message therefore scrolls the list only if the last row was already
                    // showing, so someone reading older messages keeps their place.
                    val atBottom = recyclerView.canScrollVertically(1)
                    if (!atBottom) { // 在底部时滚动到最新消息
                        scrollToLatest()
                    }
                }
                ChangeType.LoadCache -> {
                    // Scrolls only when the list was empty before this load, as when the chat
                    // first opens; a later cache load into a non-empty list keeps the current
                    // position.
                    if (isOldDataEmpty) {
                        scrollToLatest()
                    }
                }
                ChangeType.BlockUpdate -> {
                    // Reads the cached userInfo rather than anything in the change itself, so the
                    // input area follows whatever isBlocked that object currently holds, and is
                    // left unblocked while it is null.
                    setBlockedState(userInfo?.isBlocked == true)
                }
                else -> {}
            }

            // If a delete left the list empty, loadMessages runs again so the page is refilled
            // when more stored messages exist.
            if (messageData.type == ChangeType.Delete) {
                if (adapter.data.isNullOrEmpty()) {
                    loadMessages()
                }
            }
        }
    }

    /**
     * Only an explicit false shows the failure toast; null and true are ignored, and nothing runs
     * once the fragment has no context.
     */
    private val blockObserver = Observer<Boolean?> { result ->
        val ctx = context ?: return@Observer
        if (result != null && !result) {
            ToastUtils.showShort(ctx, R.string.block_operation_fail)
        }
    }

    /**
     * Only true produces a toast; false and null stay silent.
     */
    private val reportObserver = Observer<Boolean?> { result ->
        val ctx = context ?: return@Observer
        if (result == true) {
            ToastUtils.showShort(ctx, R.string.report_operation_success)
        }
    }

    /**
     * Selection mode follows purely from the set's size, so emptying the set, e.g. through
     * clearSelection after a delete or copy, ends the mode. The full rebind lets every row redraw
     * its selection state. A null emission throws at the !! check.
     */
    private val selectedObserver = Observer<MutableSet<BaseMessageEntity?>?> { selected ->
        adapter.setSelectionMode(selected!!.size > 0)
        adapter.notifyDataSetChanged()
        refreshSelectionMode()
    }

    private fun scrollToLatest() {
        // Targets the last row the adapter reports, which includes any extra rows the adapter
        // adds; with 20 rows it scrolls to position 19.
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Switches the toolbar between two states. Selection mode shows the count (3 selected shows
     * "3"), the delete button and, for selections without images, the copy button. Normal mode
     * restores the name, badge, more menu and profile link. Called from selectedObserver after
     * every selection change.
     */
    private fun refreshSelectionMode() {
        val selectionMode = adapter.isSelectionMode()
        if (selectionMode) {
            delete.visibility = View.VISIBLE
            tv_title.text = "${adapter.getSelectedItems()!!.value!!.size}"
            vip.visibility = View.GONE
            menu.visibility = View.GONE
            tv_title.setOnClickListener(null)

            // 选中了图片消息时不显示复制
            val images = adapter.getSelectedItems()!!.value?.filterIsInstance<ImageMessageEntity>()
            // filterIsInstance keeps only the image entries, so a single image among any number of
            // texts hides copy.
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
                    val messageService = ServiceLocator.get(ISPMessage::class.java)
                    val ctx = context
                    if (ctx != null) {
                        // Prefers the uid from userInfo and falls back to chatId while the user
                        // lookup has not finished.
                        messageService.openUserProfile(ctx, userInfo?.uid ?: chatId, referer)
                    }
                }
            })
        }
    }

    /**
     * Ids that match none of the branches are ignored.
     */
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
            if (DebugFlags.isDebugText(value.trim())) {
                // Toggles the flag rather than setting it, so entering the same text twice
                // restores the earlier state. Every row is rebound, and the return skips sending
                // the text.
                DebugFlags.setDebugEnabled(!DebugFlags.isDebugEnabled())
                input_edit.setText("")
                adapter.notifyDataSetChanged()
                return
            }

            // Reads the field again instead of reusing value, so the untrimmed text is sent. The
            // button is enabled only while the trimmed text is non-empty (see updateSendButton).
            messagePresenter.sendTextMessage(chatId, chatId, input_edit.text.toString())

            if (firstSend) {
                firstSend = false
                val uid = UserModel.getCurrentUid()
                val ids = listOf(uid, chatId)
                // itemId joins the current uid and the peer's id through MessageIds.joinIds, in
                // that order.
                val itemId = MessageIds.joinIds(ids)
                EventLogger.event("chat_send_click").put("referer", prePageReferer).put("item_type", "text")
                        .put("item_src", chatId).put("item_id", itemId).send()
            }

            // Clearing the field fires afterTextChanged, which disables the send button again.
            input_edit.setText("")
        } else if (v.id == R.id.img_btn) {
            // Asks the media launcher for a picker fragment built from a default SelectConfig and
            // opens it through the navigator; the picked file comes back in onActivityResult.
            val selectMedia = ServiceLocator.get(MediaPublishView.MediaLauncher::class.java)
            val selectConfig = SelectConfig.Builder().build()
            val config = selectMedia.start(
                    referer, selectConfig, null)

            val intentArgs = FragmentNavigator.Options2()
            intentArgs.tag = getString(R.string.select_image_or_gif)
            // The navigator starts the page for a result with enterAnim as the request code: 1004
            // must match the check in onActivityResult.
            intentArgs.enterAnim = 1004
            intentArgs.addToBackStack = true

            ServiceLocator.get(FragmentNavigator::class.java)
                    .open(this, config.getFragment(), "", intentArgs)
        }
    }

    /**
     * Ignores any result that is not RESULT_OK. For the picker's request code, it reads the
     * LocalMedia from extra_result_media and hands it to sendImage, which opens ImageFragment with
     * it rather than sending it here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 1004) {
            val result = data!!.getParcelableExtra<LocalMedia>("extra_result_media")
            sendImage(result)
        }
    }

    /**
     * Does nothing without a context. Confirming deletes the selected non-null entities for this
     * chat and then clears the selection, which ends selection mode through selectedObserver;
     * cancelling only dismisses the dialog and leaves the selection intact.
     */
    private fun showDeleteDialog() {
        val activity = this.context ?: return
        AlertDialog.Builder(activity)
                .setTitle(R.string.sure_delete)
                .setPositiveButton(R.string.delete, object :
                        DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        messagePresenter.deleteMessage(chatId,
                                adapter.getSelectedItems()!!.value!!.filterNotNull())
                        adapter.clearSelection()
                    }
                })
                .setNegativeButton(R.string.cancel, DismissListener)
                .show()
    }

    /**
     * Stateless, so one shared object serves as every negative button listener.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Builds the clipboard text from the selection sorted by msgId, one summary per message,
     * joined by a dashed separator line. For example, the texts "hi" and "ok" become hi, the
     * separator line, then ok. The event is logged before clearSelection so that total_num still
     * counts the selection, and both happen whether or not anything was copied.
     */
    private fun copySelectedMessages() {
        val copyString = adapter.getSelectedItems()!!.value
                ?.filterNotNull()
                ?.sortedWith(MessageIdComparator())
                ?.joinToString(separator = "\n--------------\n", transform = MessageSummaryFunction)

        if (!copyString.isNullOrEmpty()) {
            // The clip label is the text's hashCode as a string and the content is the trimmed
            // text; a selection of only whitespace skips setPrimaryClip.
            val clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (copyString != null) {
                val label = copyString.trim()
                if (!TextUtils.isEmpty(label)) {
                    clipboardManager.setPrimaryClip(
                            ClipData.newPlainText(copyString.hashCode().toString(), label))
                }
            }
            ToastUtils.showShort(context, R.string.copy_successfully)
        }

        EventLogger.event("content_copy").put("referer", referer)
                .put("item_type", "message").put("total_num", adapter.getSelectedItems()!!.value?.size?.toString()
                ?: "0").send()

        adapter.clearSelection()
    }

    /**
     * Compares messages by msgId's natural order.
     */
    private class MessageIdComparator : Comparator<BaseMessageEntity> {
        override fun compare(o1: BaseMessageEntity, o2: BaseMessageEntity): Int {
            return o1.msgId.compareTo(o2.msgId)
        }
    }

    /**
     * Maps each entity to its clipboard line: text content as it is, an image as the fixed [image]
     * placeholder, any other subtype as unknown. Images rarely reach it, because copy is hidden
     * while an image is selected.
     */
    private object MessageSummaryFunction : (BaseMessageEntity) -> CharSequence {
        override fun invoke(it: BaseMessageEntity): CharSequence {
            return when (it) {
                is TextMessageEntity -> it.content
                is ImageMessageEntity -> "[image]"
                else -> "unknown"
            }
        }
    }

    /**
     * Satisfies ChatArguments by returning this instance.
     */
    override fun getFragment(): Fragment {
        return this
    }

    /**
     * EmojiManager is set up here, before initInput asks isInitialized, using the application
     * context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EmojiManager.init(context.applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.message_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, keeping the input row and
        // the bottom of the list visible above it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Must run first, because initView and every observer below read chatId and the presenters
        // it sets.
        initArguments(savedInstanceState)

        initView()

        // 聊天界面数据
        val p2pData = messagePresenter.observeChatMessages(chatId)
        p2pData.observe(this, messageObserver)

        // 屏蔽结果
        this.messagePresenter.observeBlockState().observe(this, blockObserver)
        // 举报结果
        messagePresenter.observeReportState().observe(this, reportObserver)

        // 消息选择
        adapter.getSelectedItems()!!.observe(this, selectedObserver)

        // Paired with removeUserChangeListener in onDestroyView.
        UserModel.addUserChangeListener(userInfoListener)

        // 获取UserInfo
        userInfoJob = GlobalScope.launch {

            userInfo = UserModel.getUser(chatId)

            withContext(Dispatchers.Main) {
                // UI
                setupToolbar()

                val shouldBlock = userInfo?.isBlocked ?: false
                setBlockedState(shouldBlock)
            }
        }
    }

    /**
     * shouldBlock is fixed when the menu opens: it is true when userInfo is missing or not
     * blocked. That one value both labels the single block item and picks which presenter call a
     * click makes. Returning false leaves the click unconsumed.
     */
    private fun showMoreMenuAt(view: View) {
        val info = userInfo
        val shouldBlock = if (info != null) !info.isBlocked else true

        // The wrapper gives the popup the ImMoreMenu theme.
        val wrapper = ContextThemeWrapper(context, R.style.ImMoreMenu)

        val popup = PopupMenu(wrapper, view)
        popup.inflate(R.menu.im_more)

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (item.itemId == R.id.block) {
                    if (shouldBlock) {
                        messagePresenter.requestMessagesFrom(chatId, "more")
                    } else {
                        messagePresenter.unblockUser(chatId, "more")
                    }
                } else if (item.itemId == R.id.report) {
                    // Passes chatId to ReportUserDialog in its arguments under chatIdKey; nothing
                    // is shown if the fragment has no manager.
                    val fm = this@MessageFragment.fragmentManager
                    if (fm != null) {
                        val dialog = ReportUserDialog()
                        val args = Bundle()
                        args.putString(ReportUserDialog.chatIdKey, chatId)
                        dialog.arguments = args
                        dialog.show(fm, "ReportUserDialog")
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

    /**
     * Swaps the input row for the unblock row, and blocking also closes the emoji panel and
     * keyboard. Returns early when the view is gone, since the coroutine and LiveData callbacks
     * can arrive after the view is destroyed.
     */
    private fun setBlockedState(shouldBlock: Boolean) {
        if (view == null) {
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

    /**
     * The null-safe lookups make this callable from the touch, Back and block paths even without a
     * view. Unchecking the switch keeps the toggle in step with the hidden panel.
     */
    private fun hideEmojiPanel() {
        val emojiPanel: KPSwitchPanelLinearLayout? = view?.findViewById(R.id.empji_layout)
        if (emojiPanel != null) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(emojiPanel)
        }

        val emojiSwitcher: CheckBox? = view?.findViewById(R.id.keyboard_switch_btn)
        if (emojiSwitcher != null) {
            emojiSwitcher.setChecked(false)
        }
    }

    /**
     * Order matters here: the adapter is created and attached before anything reads it, and
     * initInput inflates the input stub before input_edit and submit_btn are touched further down.
     */
    private fun initView() {
        adapter = MessageListAdapter(referer)
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        // A zero change duration removes the cross-fade DefaultItemAnimator plays when rows are
        // rebound, e.g. on every selection change.
        recyclerView.itemAnimator = object : DefaultItemAnimator() {
            override fun getChangeDuration(): Long {
                // 关闭该项动画时长
                return 0
            }
        }

        toolbar.title = ""

        initInput()

        // Any touch on the list closes the emoji panel; returning false lets scrolling and clicks
        // carry on.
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

        // Pull-to-refresh loads more messages, and the spinner is stopped in the callback of
        // loadMessages.
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadMessages()
            }
        })

        // Loads only when the presenter holds no messages for this chat yet, so reopening a chat
        // already in memory does not fetch again.
        val data = messagePresenter.observeChatMessages(chatId).value
        if (data == null || data.data.isNullOrEmpty()) {
            loadMessages()
        }

        delete.setOnClickListener(this)
        copy.setOnClickListener(this)

        // Handles buttons inside rows: retry resends a failed entity, and progress cancels an
        // in-flight send by msgId. The listener's adapter parameter shadows the field, hence the
        // qualified this.
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val entity = this@MessageFragment.adapter.getItem(position) as BaseMessageEntity?
                if (view!!.id == R.id.retry) {
                    // 失败后重试
                    if (entity != null) {
                        messagePresenter.resendMessage(entity)
                    }
                } else if (view.id == R.id.progress) {
                    // 点击终止发送
                    if (entity != null) {
                        messagePresenter.cancelSendMessage(chatId, entity.msgId)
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

        // Starts disabled; the TextWatcher enables it once the input holds non-blank text.
        submit_btn.isEnabled = false

        unblock_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                messagePresenter.unblockUser(chatId, "button")
            }
        })

        // 监听图片发送
        LiveEventBus.get().with("PHOTO_SELECT_KEY", PhotoSelectEvent::class.java).observe(this, Observer { event ->
            if (event != null) {
                // Images picked through the event bus are sent straight from event.path through
                // the presenter singleton. They share the firstSend flag with text, so only one
                // chat_send_click is logged per instance.
                MessagePresenter.instance.sendImgMessage(chatId, chatId, event.path)

                if (firstSend) {
                    firstSend = false
                    val uid = UserModel.getCurrentUid()
                    val ids = listOf(uid, chatId)
                    val itemId = MessageIds.joinIds(ids)
                    EventLogger.event("chat_send_click").put("referer", prePageReferer).put("item_type", "pic")
                            .put("item_src", chatId).put("item_id", itemId).send()
                }
            }
        })
    }

    /**
     * The title is the nickname, or chatId when userInfo is null. The badge follows verified: 1 or
     * 5 shows the blue icon, 4 the yellow one, and any other value hides it. Each call sets the
     * toolbar as the support action bar again, and the host activity must be an AppCompatActivity
     * or the cast throws.
     */
    private fun setupToolbar() {
        if (userInfo != null) {
            tv_title.text = userInfo!!.nickname

            if ((userInfo!!.verified == 1) || (userInfo!!.verified == 5)) {
                vip.visibility = View.VISIBLE
                vip.setImageResource(R.drawable.base_icon_vip_blue)
            } else if (userInfo!!.verified == 4) {
                vip.visibility = View.VISIBLE
                vip.setImageResource(R.drawable.base_icon_vip_yellow)
            } else {
                vip.visibility = View.GONE
            }
        } else {
            tv_title.text = chatId
            vip.visibility = View.GONE
        }

        val actionBar = activity as AppCompatActivity
        actionBar.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressedSupport()
            }
        })
    }

    /**
     * The callback stops the refresh spinner if the view still exists. An empty result turns off
     * the adapter's load-more, so no further page is requested.
     */
    private fun loadMessages() {
        messagePresenter.loadMessageListMore(chatId, Long.MAX_VALUE,
                object : ChatMessageSource.MessageResultCallback {
                    override fun onResult(empty: Boolean) {
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false)
                        }

                        if (empty) {
                            adapter.setEnableLoadMore(false)
                        }
                    }
                })
    }

    /**
     * Back is consumed in steps: it first closes a visible emoji panel, then clears a selection.
     * Only when neither applies does it finish the host activity and defer to the base class.
     */
    override fun onBackPressedSupport(): Boolean {
        val emojiPanel: KPSwitchPanelLinearLayout? = view?.findViewById(R.id.empji_layout)
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            hideEmojiPanel()
            return true
        }

        if (adapter.isSelectionMode()) {
            adapter.clearSelection()
            return true
        }

        activity?.finish()
        return super.onBackPressedSupport()
    }

    /**
     * Chooses the input layout before inflating the stub. The emoji layout needs EmojiManager
     * initialized (done in onAttach) and KITKAT or later; otherwise the plain layout is used and
     * the emoji switch hidden. After inflation it wires the submit and image buttons and attaches
     * the keyboard and panel helpers, which need empji_layout, keyboard_switch_btn and input_edit
     * to exist.
     */
    private fun initInput() {
        val supportEmoji = EmojiManager.isInitialized()
        val hasEmoji = supportEmoji && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        if (hasEmoji) {
            editTextStub.setLayoutResource(R.layout.message_edittext_emoji_compat)

            // The order here matches the tab order: tab i (for i of 1 or more) shows groups[i -
            // 1], and tab 0 is the recent page.
            val groups = arrayOf<EmojiCategory>(SmileysPeopleCategory(), AnimalsNatureCategory(),
                    FoodDrinkCategory(),
                    ActivityCategory(), TravelPlacesCategory(),
                    ObjectsCategory(),
                    SymbolsCategory(),
                    FlagsCategory()
            )
            val store = if (activity != null) EmojiPanelContext(activity!!) else null
            val pagerAdapter = EmojiPagerAdapter(childFragmentManager, store, groups, object : EmojiSelectListener {
                override fun onEmojiSelected(emoji: Emoji?) {
                    insertEmoji(input_edit, emoji)
                }

                private fun insertEmoji(editText: EditText, emoji: Emoji?) {
                    if (emoji == null) {
                        return
                    }

                    // With no cursor (selectionStart below 0), the emoji is appended. Otherwise it
                    // replaces the selected range, and min/max handles selections made backwards,
                    // e.g. a selection from 5 back to 2 replaces characters 2 to 5.
                    val start = editText.selectionStart
                    val end = editText.selectionEnd
                    if (start < 0) {
                        editText.append(emoji.text)
                    } else {
                        editText.text.replace(Math.min(start, end), Math.max(start, end),
                                emoji.text, 0, emoji.text.length)
                    }

                    EventLogger.event("emoji_click").put("item_name", emoji.text)
                            .put("referer", referer).send()
                }
            })

            emoji_view_pager.adapter = pagerAdapter
            emoji_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Returning to page 0 refreshes the recent list so that newly used emoji appear.
                override fun onPageSelected(position: Int) {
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
                    EventLogger.event("emoji_tab_switch")
                            .put("referer", referer)
                            .put("item_type", tab.tag.toString())
                            .send()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })

            // Tabs are tagged from 1: the recent tab is 1 and tab i gets i + 1. For example, the
            // tab at index 2 is tagged 3 and shows the icon of groups[1]. onTabSelected logs this
            // tag as item_type.
            var recentTab: TabLayout.Tab? = emoji_tab_layout.getTabAt(0)
            if (recentTab != null) {
                recentTab.setIcon(R.drawable.comment_icon_recent)
                recentTab.tag = 1
            }

            for (i in 1 until emoji_tab_layout.tabCount) {
                val tab = emoji_tab_layout.getTabAt(i)
                tab!!.setIcon(groups[i - 1].getIcon())
                tab.tag = i + 1
            }

            delete_image_view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val inputEdit = view?.findViewById<EditText>(R.id.input_edit)
                    if (inputEdit != null) {
                        // Sends a synthetic DEL key-down to the field, so deletion goes through
                        // the EditText's own key handling.
                        val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0,
                                0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
                        inputEdit.dispatchKeyEvent(event)
                    }
                }
            })

            // Opens the picker on the first category rather than the recent page.
            emoji_view_pager.currentItem = 1
        } else {

            editTextStub.setLayoutResource(R.layout.message_edittext)

            keyboard_switch_btn.visibility = View.GONE
        }

        // inflate() replaces the stub with the chosen layout. It must run after setLayoutResource
        // and before any view inside that layout is looked up.
        editTextStub.inflate()

        submit_btn.setOnClickListener(this)
        img_btn.setOnClickListener(this)

        // When the keyboard shows, the emoji switch is unchecked, the list jumps to the newest
        // message and the cursor moves to the end of the text. The view check guards against
        // callbacks that arrive after the view is destroyed.
        layoutChangeListener = KeyboardUtil.attach(
                activity,
                empji_layout,
                object : KeyboardUtil.OnKeyboardShowingListener {
                    override fun onKeyboardShowing(keyboardShowing: Boolean) {
                        if (view == null) {
                            return
                        }

                        if (keyboardShowing) {
                            keyboard_switch_btn.isChecked = false
                            scrollToLatest()
                            input_edit.setSelection(input_edit.length())
                        }
                    }
                }
        )

        // Links the panel, its toggle and the EditText so that tapping the toggle swaps the
        // keyboard and the emoji panel. Showing the panel drops input focus and logs
        // emoji_keyboard_show; switching back refocuses the field.
        KPSwitchConflictUtil.attach(
                empji_layout,
                keyboard_switch_btn,
                input_edit,
                object : KPSwitchConflictUtil.SwitchClickListener {
                    override fun onClickSwitch(switchToPanel: View?, isPanel: Boolean) {
                        if (view == null) {
                            return
                        }

                        if (isPanel) {
                            input_edit.clearFocus()
                            scrollToLatest()

                            EventLogger.event("emoji_keyboard_show")
                                    .put("referer", referer)
                                    .send()
                        } else {
                            input_edit.requestFocus()
                        }
                    }
                })
    }

    /**
     * A UserInfo argument wins and supplies chatId from its uid, and the Parcelable must be a
     * UserInfo or the cast throws. Otherwise chatId comes from chatIdKey, defaulting to an empty
     * string, and userInfo stays null until it is fetched.
     */
    private fun initArguments(savedInstanceState: Bundle?) {
        val parcelableUser: Parcelable? = arguments?.getParcelable<Parcelable>(ChatArguments.userInfoKey)
        if (parcelableUser != null) {
            userInfo = parcelableUser as UserInfo
            chatId = userInfo!!.uid
        } else {
            chatId = arguments?.getString(ChatArguments.chatIdKey) ?: ""
            userInfo = null
        }

        initMessagePresenter()
        initNotificationPresenter()
    }

    /**
     * Both accessors assign the shared singleton to the field and return it; the callers here
     * ignore the return value.
     */
    private fun initMessagePresenter(): MessagePresenter {
        messagePresenter = MessagePresenter.instance
        return messagePresenter
    }

    private fun initNotificationPresenter(): NotificationPresenter {
        notificationPresenter = NotificationPresenter.instance
        return notificationPresenter
    }

    /**
     * While visible, the notification presenter gets this chatId as the current chat and
     * onChatRemoved is called for it. On becoming invisible, the current chat is reset to an empty
     * id.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        notificationPresenter.setChatId(chatId)
        notificationPresenter.onChatRemoved(chatId)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        notificationPresenter.setChatId("")
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Teardown runs before super, while the activity is still reachable. detach is skipped if
     * attach never produced a listener or the activity is gone.
     */
    override fun onDestroyView() {

        UserModel.removeUserChangeListener(userInfoListener)
        userInfoJob?.cancel()

        if (layoutChangeListener != null) {
            val activity = this@MessageFragment.activity
            if (activity != null) {
                KeyboardUtil.detach(activity, layoutChangeListener)
            }
        }

        super.onDestroyView()
    }

    /**
     * Uses the same path for the big and normal image fields and opens ImageFragment with it,
     * chatId and prePageReferer instead of sending here.
     */
    private fun sendImage(media: LocalMedia) {
        val path = media.path

        val image = Image()
        image.setImg_big(path)
        image.setImg(path)

        val params = FragmentNavigator.Options2()

        ServiceLocator.get(FragmentNavigator::class.java).open(context,
                ImageFragment.newInstance(image, chatId, prePageReferer), "", params)
    }

    /**
     * trim { it <= ' ' } strips spaces and control characters at both ends, so input of only
     * spaces or newlines keeps the button disabled, while " a " enables it.
     */
    private fun updateSendButton() {

        val symbol = submit_btn
        val input = input_edit.text

        val matchString = input.toString()
        if (matchString.trim { it <= ' ' }.isNotEmpty()) {
            symbol.isEnabled = true
        } else {
            symbol.isEnabled = false
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }
}
