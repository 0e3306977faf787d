/*
 * Shows a prompt screen that invites the user to edit their profile, displaying their current
 * avatar and nickname. launch starts the screen after a delay, but only when LoginCompat allows
 * it. The start button opens the profile edit page, and the continue choice just closes the
 * screen; both log an event tagged with the page referer.
 */
package com.ixnobex.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.R
import com.ixnobex.login.logic.AccountPresenter
import de.hdodenhof.circleimageview.CircleImageView

class EditFileChooseDialog: AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Does nothing when LoginCompat.enabled is false; otherwise the activity start is posted
         * 500 ms later on the background executor.
         */
        fun launch(context: Context, pageReferer: String) {
            if (!LoginCompat.enabled) {
                return
            }
            ExecutorHolder.backgroundExecutor.postDelayed(LaunchRunnable(context, pageReferer), 500)
        }

        /**
         * Holds the caller's context until the delayed run, then starts the activity from it with
         * the referer as an extra.
         */
        private class LaunchRunnable(private val context: Context,
                                     private val pageReferer: String) : Runnable {
            override fun run() {
                val intent = Intent(context, EditFileChooseDialog::class.java)
                intent.putExtra("pageReferer", pageReferer)
                context.startActivity(intent)
            }
        }
    }

    private var pageReferer: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_dialog_edit_choose)

        findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContinue).setOnClickListener(this)
        pageReferer = intent.getStringExtra("pageReferer")

        val accountPresenter = AccountPresenter.getInstance()
        // Avatar and nickname are filled in only when the account store holds user info; otherwise
        // the layout's defaults stay.
        val userBasicInfo = accountPresenter.accountStore?.getUserBasicInfo()
        if (userBasicInfo != null) {
            val loader = ImageLoaderHolder.getInstance().loader
            loader.displayPlaceholder(this, findViewById<CircleImageView>(R.id.civAvatar), userBasicInfo.avatarUrl, R.drawable.img_head_gray)
            findViewById<TextView>(R.id.tvUsername).text = userBasicInfo.nickName
        }

        // A touch outside the window finishes the activity, like the continue choice but without
        // logging an event.
        setFinishOnTouchOutside(true)

        EventLogger.event("profile_guide_show")
            .param("referer", pageReferer)
            .report()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnStart -> {
                // A null referer becomes an empty string for the fragment but is passed to
                // openPublishPage as it is.
                LoginCompat.openPublishPage(this, EditUserInfoFragment.newInstance(pageReferer ?: ""), pageReferer)
                EventLogger.event("profile_guide_edit")
                    .param("referer", pageReferer)
                    .report()
                finish()
            }
            R.id.tvContinue -> {
                EventLogger.event("profile_guide_continue")
                    .param("referer", pageReferer)
                    .report()
                finish()
            }
        }
    }
}
