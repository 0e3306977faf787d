/*
 * Puts a follow TextView into one of four looks, based on the signed-in user and the item's
 * follow_status. The button is hidden when the item is the signed-in user. Otherwise the friend
 * state is checked before the following state, so friend wins if both match. Only the plain follow
 * state leaves the button enabled.
 */
package com.lanreza.starhalo.ui.user

import android.view.View
import android.widget.TextView
import com.ixnobex.library.base.util.FormatUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.entity.FollowStatus
import com.lanreza.starhalo.entity.UserDetailInfo
import com.lanreza.starhalo.utils.ScreenUtil

class FollowButtonBinder {

    companion object Binder {
        @JvmStatic
        fun bind(item: UserDetailInfo, tvFollow: TextView) {
            // Hidden only when someone is signed in and the item's uid equals theirs; a signed-out
            // viewer always sees the button.
            if (UserManager.getInstance().isLoggedIn && FormatUtils.isEqual(item.uid, UserManager.getInstance().uid)) {
                tvFollow.visibility = View.GONE
            } else {
                tvFollow.visibility = View.VISIBLE
                if (FollowStatus.isFriend(item.follow_status)) {
                    tvFollow.setText(R.string.friend)
                    tvFollow.setTextColor(tvFollow.context.resources.getColor(R.color.gray))
                    // Clearing the background and disabling the view means a friend entry cannot
                    // be tapped.
                    tvFollow.setBackgroundDrawable(null)
                    tvFollow.isEnabled = false;
                    val drawable = tvFollow.context.resources.getDrawable(R.drawable.search_icon_friend)
                    // setCompoundDrawables draws with the drawable's own bounds, so the icon is
                    // sized here to 14dp square.
                    val size = ScreenUtil.dpToPx(tvFollow.context, 14f)
                    drawable.setBounds(0, 0, size, size)
                    tvFollow.setCompoundDrawables(drawable, null, null, null)
                } else if (FollowStatus.isFollowing(item.follow_status)) {
                    tvFollow.setText(R.string.unfollow)
                    tvFollow.setTextColor(tvFollow.context.resources.getColor(R.color.gray))
                    tvFollow.setBackgroundDrawable(null)
                    tvFollow.isEnabled = false
                    // Compound drawables stay on a TextView until replaced, so a view earlier
                    // bound as friend would keep its icon without this.
                    tvFollow.setCompoundDrawables(null, null, null, null)
                } else {
                    tvFollow.setText("+ " + tvFollow.context.resources.getString(R.string.follow))
                    tvFollow.setTextColor(tvFollow.context.resources.getColor(R.color.white))
                    // Only this state gets the gradient background and is enabled for taps.
                    tvFollow.setBackgroundResource(R.drawable.yellow_gradient_corner_btn)
                    tvFollow.isEnabled = true
                    tvFollow.setCompoundDrawables(null, null, null, null)
                }
            }

        }
    }
}
