/*
 * Binds a list of users as cards showing nickname, bio, formatted follower count, avatar and a
 * follow button. Tapping the card opens the user's profile. Tapping the button sends a logged-out
 * viewer to login, follows a user not yet followed through FollowHelper, or opens the profile of a
 * user already followed. When a search page is set, both taps also report a search-result click
 * with the user's uid and the adapter's source.
 */
package com.lanreza.starhalo.ui.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.widget.RoundSelectorDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

public class UserCardAdapter extends BaseRecyclerAdapter {
    private String source;
    private String searchPage;

    public UserCardAdapter(String source) {
        super(R.layout.item_user_card);
        this.source = source;
    }

    public void setSearchPage(String searchPage) {
        this.searchPage = searchPage;
    }

    /**
     * Every item in this adapter is cast to UserEntity.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindUser(helper, (UserEntity) item);
    }

    /**
     * Listeners are set again on each bind, so a recycled view always acts on the user it
     * currently shows.
     */
    protected void bindUser(BaseViewHolder helper, UserEntity user) {
        helper.setText(R.id.nickname, user.getNickname());
        helper.setText(R.id.tvBio, user.getProfile());
        helper.setText(R.id.tvFollowerCount, FormatUtils.formatCount(user.getFollowers()));
        HeadView head = helper.getView(R.id.header);
        TextView follow = helper.getView(R.id.tvFollow);
        updateFollowButton(user, follow);

        head.bindData(user.getAvatar(), user.getVerified());
        helper.getView(R.id.content_layout).setOnClickListener(v -> onAvatarClick(head, user, v));
        follow.setOnClickListener(v -> onFollowClick(user, follow, head, v));
    }


    private void onAvatarClick(HeadView head, UserEntity user, View v) {
        UserProfileFragment.open(AppUtils.findActivity(head), user, source);
        if (!TextUtils.isEmpty(searchPage)) {
            new FeedReporter().reportSearchResultClick("user", searchPage, user.getUid(), source);
        }
    }

    private void onFollowClick(UserEntity user, TextView follow, HeadView head, View v) {
        if (!TextUtils.isEmpty(searchPage)) {
            new FeedReporter().reportSearchResultClick("user", searchPage, user.getUid(), source);
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            new LoginHelper(source, true).login(v.getContext());
        } else if (user.getIs_following() == 0) {
            follow.setEnabled(false);
            new FollowHelper().toggleFollow(user, source, new FollowHelper.FollowCallback() {
                @Override
                public void onSuccess(boolean success) {
                    updateFollowButton(user, follow);
                }

                @Override
                public void onFailure() {
                    v.setEnabled(true);
                }
            });
        } else {
            UserProfileFragment.open(AppUtils.findActivity(head), user, source);
        }
    }

    /**
     * On the viewer's own card the button is made INVISIBLE, keeping its space in the layout.
     * Otherwise an is_following of 0 shows the "+ follow" style and any other value shows the
     * unfollow style. Both branches re-enable the button, undoing the disable set during a follow
     * request.
     */
    private void updateFollowButton(UserEntity user, TextView follow) {
        if (UserManager.getInstance().isLoggedIn() && FormatUtils.isEqual(user.getUid(), UserManager.getInstance().getUid())) {
            follow.setVisibility(View.INVISIBLE);
            return;
        }
        follow.setVisibility(View.VISIBLE);
        if (user.getIs_following() == 0) {
            follow.setText("+ " + follow.getContext().getResources().getString(R.string.follow));
            follow.setTextColor(follow.getContext().getResources().getColor(R.color.white));
            follow.setBackgroundResource(R.drawable.yellow_gradient_corner_btn);
            follow.setEnabled(true);
        } else {
            follow.setText(R.string.unfollow);
            follow.setTextColor(follow.getContext().getResources().getColor(R.color.yellow));
            follow.setBackgroundDrawable(createFollowingBackground(follow));
            follow.setEnabled(true);
        }
    }

    /**
     * Background for the following state, built from the two base gradient colours, a 1.5 dp size
     * converted to pixels for the current screen, and one fixed colour.
     */
    private Drawable createFollowingBackground(TextView follow) {
        return new RoundSelectorDrawable(follow.getContext().getResources().getColor(R.color.base_gradient_start_color),
                follow.getContext().getResources().getColor(R.color.base_gradient_end_color),
                ScreenUtil.dpToPx(follow.getContext(), 1.5f), Color.parseColor("#20FF9B00"));
    }
}
