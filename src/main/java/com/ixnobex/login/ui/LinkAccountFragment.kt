/*
 * Shows a guest's avatar and nickname and offers two paths: link the guest to an existing account
 * or create a new one. Each path starts a login through AccountPresenter with a callback from
 * createCallback. onViewCreated reads the guest from the arguments, wires the three click targets,
 * and closes the page when a login-finish event arrives on the bus. Both paths show a loading
 * dialog through LoadingDialogHolder, and every callback branch dismisses it before it toasts or
 * opens the next page. Page views and clicks are logged with the login type and referer.
 */
package com.ixnobex.login.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.R
import com.ixnobex.login.entity.LoginEntity
import com.ixnobex.login.LoginCompat.getMidAvatar
import com.ixnobex.login.logic.AccountPresenter
import com.ixnobex.login.logic.LoginCallback
import com.ixnobex.login.logic.LoginUtils
import com.ixnobex.login.LoginCompat.openPublishPage
import com.ixnobex.login.LoginCompat.setTextAppearanceCompat
import de.hdodenhof.circleimageview.CircleImageView

class LinkAccountFragment : PageTrackFragment(), View.OnClickListener {
    /**
     * One holder owns the loading dialog for the fragment's lifetime, so showLoading,
     * dismissDialog and onDestroyView all act on the same dialog.
     */
    private val tipController: LoadingDialogHolder = LoadingDialogHolder()

    override fun getReferrerSuffix(): String {
        return "nlgla"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_link_accout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button is the child view the holder uses when it applies the top inset to the
        // root view.
        showTipAt(view, requireView().findViewById(R.id.ivBack))

        // Stays null when newInstance got no guest, because the "guestInfo" key is then never
        // written.
        guestInfo = arguments?.getParcelable("guestInfo")

        requireView().findViewById<Button>(R.id.btnLinkStart).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCreateAccount).setOnClickListener(this)

        // 监听登录事件
        LiveEventBus.get()
            .with("login_finish_event_key", LoginUtils::class.java)
            .observe(viewLifecycleOwner, Observer {
                // The observer is bound to viewLifecycleOwner, so it stops with the view; any
                // login-finish event pops this page.
                activity?.onBackPressed()
            })


        // Without guest info, the avatar and username keep their layout defaults.
        guestInfo?.let {
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(
                this@LinkAccountFragment,
                requireView().findViewById<CircleImageView>(R.id.civAvatar),
                getMidAvatar(it),
                R.drawable.img_head_gray
            )

            requireView().findViewById<TextView>(R.id.tvUsername).text = it.nickName
        }

        // 展示页统计
        EventLogger.event("link_account_show")
            .addParam("item_type",
                AccountPresenter.getInstance().accountStore?.getLoginType()?.identityType ?: "unknown")
            .addParam("referer", referer)
            .send()
    }

    override fun onClick(v: View?) {
        // Guards the nullable parameter so that the when below can read v.id.
        if (v == null) {
            return

        }

        when (v.id) {
            R.id.ivBack -> activity?.onBackPressed()

            R.id.btnLinkStart -> {
                // The dialog is shown before the request, so the callback's dismissDialog has a
                // dialog to close.
                showLoading(activity)
                AccountPresenter.getInstance().loginOrBind(createCallback())

                // 点击统计
                trackLinkClick("old")
            }

            R.id.tvCreateAccount -> {
                // Returns when detached; the activity!! calls below depend on this check within
                // the same click.
                activity ?: return
                val contentView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.login_dialog_sad_tips, null)
                contentView.findViewById<TextView>(R.id.textView).text =
                    getString(R.string.login_delete_account_tips, guestInfo?.nickName ?: "unknown")
                val dialog = AlertDialog.Builder(activity!!)
                    .setView(contentView)
                    .setPositiveButton(R.string.confirm) { i, _ ->
                        i.dismiss()
                        showLoading(activity)
                        // Unlike the link button, which calls loginOrBind, confirming here calls
                        // loginOrCreate.
                        AccountPresenter.getInstance().loginOrCreate(createCallback())
                    }
                    .setNegativeButton(R.string.cancel, DismissListener.instance)
                    .show()

                // Styling runs after show(), because AlertDialog only returns its buttons from
                // getButton once the dialog is shown.
                setTextAppearanceCompat(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), activity!!, R.style.DialogButton)
                setTextAppearanceCompat(dialog.getButton(AlertDialog.BUTTON_POSITIVE), activity!!, R.style.DialogButton)

                // 点击统计
                trackLinkClick("new")
            }
        }
    }

    /**
     * Called with type "old" from the link button and with "new" from the create-account link.
     */
    private fun trackLinkClick(type: String) {
        EventLogger.event("link_account_click")
            .addParam("item_type", AccountPresenter.getInstance().accountStore?.getLoginType()?.identityType?: "unknown")
            .addParam("referer", referer)
            .addParam("item_src", type)
            .send()
    }

    /**
     * Each request gets a new callback. Every branch returns at once when isDestroyed2() is true;
     * otherwise it closes the loading dialog before any other UI work.
     */
    private fun createCallback(): LoginCallback {
        return object : LoginCallback {
            override fun onLoginSuccess(info: LoginEntity) {
                if (isDestroyed2()) {
                    return
                }
                dismissDialog()

                ToastUtils.showLongAsync(R.string.login_successfully)
            }

            override fun onNeedLinkAccount(guestInfo: UserBasicInfo?) {
                if (isDestroyed2()) {
                    return
                }

                dismissDialog()
                activity?.let {
                    // Opens a new LinkAccountFragment for the guest the server returned and passes
                    // this page's referer on.
                    openPublishPage(it, newInstance(guestInfo, referer), referer)
                }
            }

            override fun onNeedEditProfile() {
                if (isDestroyed2()) {
                    return
                }

                dismissDialog()
                activity?.let {
                    EditFileChooseDialog.launch(it, referer)
                }
            }

            override fun onNeedBindPhone() {
                if (isDestroyed2()) {
                    return
                }
                dismissDialog()
                activity?.let {
                    openPublishPage(it, BindPhoneFragment.newInstance(referer), referer)
                }
            }

            override fun onLoginFailed(code: Int?, reason: String?) {
                if (isDestroyed2()) {
                    return
                }

                dismissDialog()
                // Falls back to the generic load_failed text when the failure has no reason.
                ToastUtils.showLongAsync(reason ?: getString(R.string.load_failed))
            }
        }
    }

    /**
     * 游客信息
     */
    private var guestInfo: UserBasicInfo? = null

    fun showLoading(context: Context?) {
        tipController.showDialog(context)
    }

    fun showTipAt(parentView: View, offsetChildView: View) {
        tipController.applyTopInset(parentView, offsetChildView)
    }

    fun dismissDialog() {
        tipController.dismissDialog()
    }

    override fun onDestroyView() {
        // Closes the loading dialog before the view goes away, so a request that is still running
        // does not leave it on screen.
        dismissDialog()
        super.onDestroyView()
    }

    /**
     * A stateless dismiss handler; the private constructor means only the companion's single
     * instance is used.
     */
    internal class DismissListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            val instance = DismissListener()
        }
    }

    companion object {
        fun newInstance(guestInfo: UserBasicInfo?, referer: String): LinkAccountFragment {
            val args = Bundle()
            // The referer goes into the arguments through PageTrackFragment, and the guest goes
            // under the "guestInfo" key that onViewCreated reads. A null guest leaves that key
            // out.
            PageTrackFragment.setPrePageReferer(args, referer)
            guestInfo?.let {
                args.putParcelable("guestInfo", it)
            }

            return LinkAccountFragment().also {
                it.arguments = args
            }
        }
    }
}
