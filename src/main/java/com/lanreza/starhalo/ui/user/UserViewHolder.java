/*
 * List row for one user: avatar, nickname with the keyword highlighted, optional bio, follower
 * count with a gender icon, and a follow button. The interactive flag splits behaviour. When it is
 * true, the button shows and a row tap opens the user's profile, also reporting a search click if
 * a keyword was bound. When it is false, the button is hidden and a tap only posts a
 * UserClickEvent. Follow taps go through FollowHelper; login is required first, and the button is
 * disabled while the request runs.
 */
package com.lanreza.starhalo.ui.user;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.FollowStatus;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.tag.event.UserEvent;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.WordUtil;

public class UserViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Last bound user, read by the row click handler.
     */
    protected UserEntity user;
    private String keyword;
    protected boolean interactive;
    private String referer;

    /**
     * Shortcut for an interactive row.
     */
    public static UserViewHolder createWithReferer(ViewGroup parent, String referer) {
        return create(parent, referer, true);
    }

    public static UserViewHolder create(ViewGroup parent, String referer, boolean interactive) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_user_item, parent, false);
        UserViewHolder viewHolder = new UserViewHolder(view, referer);
        viewHolder.interactive = interactive;
        return viewHolder;
    }

    public UserViewHolder(View itemView, String referer) {
        super(itemView);
        this.referer = referer;
        // The whole row is the click target. The follow button gets its own listener in bind.
        itemView.setOnClickListener(this);
    }

    public void bind(UserDetailInfo user, String keyword) {
        this.user = user;
        this.keyword = keyword;
        HeadView ivAvatar = getView(R.id.ivAvatar);
        TextView tvFollow = getView(R.id.tvFollow);
        TextView tvFollowerCount = getView(R.id.tvFollowerCount);

        ivAvatar.bindData(user.getMidAvatar(), user.getVerified());
        // The nickname is shown with the search keyword highlighted in red.
        setText(R.id.tvUsername, WordUtil.highlightKeyword(itemView.getContext(), R.color.red, user.getNickname(), keyword));

        // setGone's second argument means visible, so an empty profile hides the bio line.
        if (TextUtils.isEmpty(user.getProfile())) {
            setGone(R.id.tvBio, false);
        } else {
            setGone(R.id.tvBio, true);
            setText(R.id.tvBio, user.getProfile());
        }

        tvFollowerCount.setText(user.getFollowers() + " " + itemView.getContext().getString(R.string.followers));

        // A sexual value of 1 picks icon_me_male and 2 picks icon_me_femal; any other value leaves
        // no icon. Bounds are set to a dp12 square because setCompoundDrawables uses the bounds
        // exactly as given.
        int largeDrawableSize = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp12);
        Drawable drawable = null;
        if (user.getSexual() == 1) {
            drawable = itemView.getContext().getResources().getDrawable(R.drawable.icon_me_male);
            drawable.setBounds(0, 0, largeDrawableSize, largeDrawableSize);
        } else if (user.getSexual() == 2) {
            drawable = itemView.getContext().getResources().getDrawable(R.drawable.icon_me_femal);
            drawable.setBounds(0, 0, largeDrawableSize, largeDrawableSize);
        }
        // Passing null clears an icon left over from an earlier bind of this reused row.
        tvFollowerCount.setCompoundDrawables(drawable, null, null, null);

        FollowButtonBinder.bind(user, tvFollow);

        tvFollow.setOnClickListener(view -> onFollowClick(user, tvFollow, view));

        // Non-interactive rows hide the button after it has been bound, so its listener is set but
        // cannot be reached.
        if (!interactive) {
            setGone(R.id.tvFollow, false);
        }
    }

    private void onFollowClick(UserDetailInfo user, TextView tvFollow, View view) {
        // A tap on a user already shown as following does nothing, so this button can follow but
        // never unfollow.
        if (FollowStatus.isFollowing(user.getFollow_status())) {
            return;
        }

        // Logged-out users are sent to login instead, and the button stays enabled.
        if (!UserManager.getInstance().isLoggedIn()) {
            new LoginHelper(referer, true).login(view.getContext());
            return;
        }
        // Disabled to block repeat taps. It is re-enabled only on failure; on success the button
        // is re-bound from the updated user.
        view.setEnabled(false);
        new FollowHelper().toggleFollow(user, referer, new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(boolean follow) {
                FollowButtonBinder.bind(user, tvFollow);
            }

            @Override
            public void onFailure() {
                view.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (interactive) {
            // The profile opens from the activity found through the tapped view. The search click
            // is reported only when a keyword was bound.
            UserProfileFragment.open(AppUtils.findActivity(v), user, referer);
            if (!TextUtils.isEmpty(keyword)) {
                new FeedReporter().reportSearchResultClick("user", keyword, user.getUid(), referer);
            }
        } else {
            LiveEventBus.get().with("UserClickEvent").postValue(new UserEvent(user));
        }
    }

}
