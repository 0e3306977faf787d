/*
 * Lets the user pick an avatar, upload it, and end the login flow. The nickname passed in through
 * the arguments is shown under the avatar. Tapping the avatar opens an AvatarChooser, which fills
 * in avatarUrl and enables the start button. The start button shows a loading dialog and hands the
 * URL to ProfileEditPresenter. The presenter answers through showUserInfo or onUpdateFailed, and
 * both dismiss that dialog. Skipping or a successful upload posts a LoginUtils on
 * "login_finish_event_key", and this page observes that key to go back.
 */
package com.ixnobex.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.R
import com.ixnobex.login.logic.LoginContract
import com.ixnobex.login.logic.LoginUtils
import com.ixnobex.login.logic.ProfileEditPresenter
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 设置用户头像页面
 *
 */
class EditAvatarFragment : PageTrackFragment(), View.OnClickListener,
    LoginContract.View2 {

    /**
     * Stays null until the chooser reports an image, and btnStart does nothing while it is null.
     */
    private var avatarUrl // 头像地址
            : String? = null
    /**
     * Index that the chooser reports together with the chosen image.
     */
    private var avatarIndex // 头像索引
            = 0
    /**
     * Assigned in onViewCreated, so clicks and presenter callbacks come after it exists.
     */
    private lateinit var userinfoPresenter: ProfileEditPresenter

    /**
     * Created on the first avatar tap and reused after that, so its choice listener is registered
     * only once.
     */
    private var avatarPicker: AvatarChooser? = null
    private val loadingHelper: LoadingDialogHolder = LoadingDialogHolder()

    companion object Factory {
        // The nickname goes into the arguments under "nickname", which onViewCreated reads back,
        // and the referer is stored through setPrePageReferer.
        fun newInstance(nickname: String, referer: String): EditAvatarFragment {
            val args = Bundle().apply {
                putString("nickname", nickname)
                PageTrackFragment.setPrePageReferer(this, referer)
            }
            return EditAvatarFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_edit_avatar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val skipView = view.findViewById<TextView>(R.id.tvSkip)
        skipView.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        view.findViewById<CircleImageView>(R.id.civAvatar).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        // When the root fits system windows, the skip button gets a top margin equal to the status
        // bar inset.
        applyTopInset(view, skipView)
        val nickname = arguments?.getString("nickname")
        val tvUsername = view.findViewById<TextView>(R.id.tvUsername)
        tvUsername.text = nickname
        userinfoPresenter = ProfileEditPresenter(this)
        // This observer is tied to the view lifecycle. Any post on this key, including this page's
        // own posts on skip and on success, makes the activity go back.
        LiveEventBus.get().with("login_finish_event_key", LoginUtils::class.java)
            .observe(viewLifecycleOwner, Observer<LoginUtils> {
                activity?.onBackPressed()
            })

    }

    override fun getReferrerSuffix(): String? {
        return "nlgae"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Ends the flow without uploading, and the observer above then closes the page.
            R.id.tvSkip -> {
                // 通知登录流程完成
                LiveEventBus.get().with("login_finish_event_key").value =
                    LoginUtils()
                EventLogger.event("avatar_skip")
                    .addParam("referer", referer).send()
            }
            R.id.ivBack -> {
                activity?.onBackPressed()
            }
            R.id.civAvatar -> {
                // 点击头像
                if (avatarPicker == null) {
                    // The listener runs in the background of the user's choice and updates state,
                    // preview and button together.
                    avatarPicker = AvatarChooser(this)
                    avatarPicker?.setChoiceListener(object : AvatarChooser.ChoiceListener {
                        override fun onImageChosen(avatar: String, index: Int) {
                            avatarUrl = avatar
                            avatarIndex = index
                            // 加载所选头像
                            val imageLoader =
                                ImageLoaderHolder.getInstance().getImageLoader()
                            // Shows img_head_gray as the placeholder while the chosen image loads.
                            imageLoader.displayPlaceholder(
                                this@EditAvatarFragment,
                                requireView().findViewById<CircleImageView>(R.id.civAvatar),
                                avatar,
                                R.drawable.img_head_gray
                            )
                            // 起步按钮亮起
                            requireView().findViewById<Button>(R.id.btnStart).isEnabled = true
                        }
                    })
                }
                // 开始请求权限
                avatarPicker?.requestStoragePermission()
                EventLogger.event("avatar_edit_click")
                    .addParam("referer", referer).send()
            }
            R.id.btnStart -> {
                // The dialog is shown before the upload so that either presenter callback can
                // dismiss it.
                avatarUrl?.let {
                    showLoading(activity);
                    userinfoPresenter.uploadAvatar(
                        it
                    )
                }
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the chooser can handle the outcome of the picker it launched.
        avatarPicker?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNicknameChecked(nickname: String, valid: Boolean, message: String?) {
        // 上传头像只是单纯的更新用户头像，与nickname无关
    }

    /**
     * No action here. This page dismisses its dialog and finishes only from showUserInfo or
     * onUpdateFailed.
     */
    override fun onNicknameCheckFailed() {
    }

    /**
     * On a successful upload, posts the finish event, which the observer turns into a back press.
     */
    override fun showUserInfo(userInfo: UserBasicInfo) {
        // Returns early when isDestroyed2 reports true, so no dialog, event or log is touched
        // after that.
        if (isDestroyed2()) return
        dismissLoading()
        // 通知登录流程完成
        LiveEventBus.get().with("login_finish_event_key").value =
            LoginUtils()
        EventLogger.event("avatar_edit_succ")
            .addParam("referer", referer).send()
    }

    override fun onUpdateFailed(message: String?) {
        if (isDestroyed2()) return
        dismissLoading()
        // A null message falls back to load_failed for the toast and to "network_error" in the
        // log.
        ToastUtils.showShortAsync(message ?: getString(R.string.load_failed))
        EventLogger.event("avatar_edit_fail")
            .addParam("referer", referer)
            .addParam("reason", message ?: "network_error")
            .send()
    }

    /**
     * All three helpers delegate to one LoadingDialogHolder, so this page has a single dialog.
     */
    fun showLoading(context: Context?) {
        loadingHelper.showDialog(context)
    }

    fun dismissLoading() {
        loadingHelper.dismissDialog()
    }

    fun applyTopInset(parentView: View, offsetChildView: View) {
        loadingHelper.applyTopInset(parentView, offsetChildView)
    }
}
