/*
 * Binds a topic member row with an avatar, a nickname and a follow/chat button. Subclasses supply
 * the layout ids and extra fields through the abstract id properties and bindItem. For each row,
 * bindMember first sets the button's click listener and then its look. At click time the listener
 * opens chat, asks for login or toggles the follow. After a successful toggle it calls
 * bindFollowButton again to redraw that same button.
 */
package com.lanreza.starhalo.ui.tag.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.feature.ui.callback.ISPMessage
import com.lanreza.starhalo.utils.ScreenUtil
import com.ixnobex.library.base.widget.GradientBorderDrawable
import com.lanreza.starhalo.R
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.entity.FollowStatus
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.helper.LoginHelper
import com.lanreza.starhalo.ui.user.FollowHelper
import com.lanreza.starhalo.ui.widget.NicknameTextView

abstract class BaseTopicMemberAdapter(layoutResId: Int, val referer: String) : BaseQuickAdapter<TopicMemberUser, BaseViewHolder>(layoutResId) {
    /**
     * Subclasses supply the view ids that bindMember looks up in each row holder.
     */
    abstract val avatarIdRes: Int
    abstract val nicknameIdRes: Int
    abstract val followIdRes: Int
    override fun convert(holder: BaseViewHolder?, item: TopicMemberUser?) {
        bindMember(holder, item)
    }

    protected fun bindMember(holder: BaseViewHolder?, item: TopicMemberUser?) {
        if (holder == null || item == null) return
        val ivAvatar = holder.getView<HeadView>(avatarIdRes)
        ivAvatar.bindData(item.midAvatar, item.verified)
        
        val tvNickname = holder.getView<TextView>(nicknameIdRes)
        // A NicknameTextView also gets the user's roles; any other TextView gets plain text.
        if (tvNickname is NicknameTextView) {
            tvNickname.setNickname(item.nickname, item.roles)
        } else {
            tvNickname.text = item.nickname
        }
        
        val tvFollow = holder.getView<TextView>(followIdRes)
        setFollowClickListener(item, tvFollow)
        bindFollowButton(item, tvFollow)
        // Subclass binding runs last, after the shared views are set.
        bindItem(holder, item)
    }

    abstract fun bindItem(holder: BaseViewHolder, item: TopicMemberUser)

    fun bindFollowButton(item: TopicMemberUser, tvFollow: TextView) {
        // Re-enabled on every bind because the click handler disables the button while a follow
        // request is running.
        tvFollow.isEnabled = true
        // The signed-in user's own row has no button.
        if (UserManager.getInstance().isLoggedIn && item.uid == UserManager.getInstance().uid) {
            tvFollow.visibility = View.GONE
            return
        } else {
            tvFollow.visibility = View.VISIBLE
        }
        
        // Following and friend states both show the chat label with a 1.5dp gradient border. Any
        // other state shows "+ " and the follow text on the yellow gradient background.
        if (FollowStatus.isFollowing(item.follow_status) || FollowStatus.isFriend(item.follow_status)) {
            tvFollow.setText(R.string.chat)
            tvFollow.setTextColor(tvFollow.getContext().resources.getColor(R.color.yellow))
            
            val strokeWidth = ScreenUtil.dpToPx(tvFollow.getContext(), 1.5f)
            val startColor = tvFollow.getResources().getColor(R.color.login_gradient_start)
            val endColor = tvFollow.getResources().getColor(R.color.login_gradient_end)
            val border = GradientBorderDrawable(startColor, endColor, strokeWidth)
            tvFollow.setBackgroundDrawable(border)
        } else {
            val text = tvFollow.getContext().getResources().getString(R.string.follow)
            tvFollow.setText("+ $text")
            tvFollow.setTextColor(tvFollow.getContext().resources.getColor(R.color.white))
            tvFollow.setBackgroundResource(R.drawable.yellow_gradient_corner_btn)
        }
    }

    private fun setFollowClickListener(item: TopicMemberUser, tvFollow: TextView) {
        tvFollow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The status is read when the button is clicked, not when the row is bound. The
                // cast to UserEntity throws if the item is not one.
                if (FollowStatus.isFollowing(item.follow_status) || FollowStatus.isFriend(item.follow_status)) {
                    val messageNavigator: ISPMessage = ServiceLocator.get(ISPMessage::class.java)
                    messageNavigator.openUserEntity(mContext, item as UserEntity, referer)
                } else {
                    // A signed-out user is sent to login, and no follow request is made.
                    if (!UserManager.getInstance().isLoggedIn) {
                        val loginHelper = LoginHelper(referer, true)
                        loginHelper.login(v.context)
                        return
                    }
                    // The button stays disabled until the request ends. On success,
                    // bindFollowButton enables it again and redraws it from the item's
                    // follow_status. On failure it is only re-enabled.
                    v.isEnabled = false
                    FollowHelper().toggleFollow(item as UserEntity, referer, object : FollowHelper.FollowCallback {
                        override fun onSuccess(isFollow: Boolean) {
                            bindFollowButton(item, tvFollow)
                        }
                        override fun onFailure() {
                            v.isEnabled = true
                        }
                    })
                }
            }
        })
    }
}
