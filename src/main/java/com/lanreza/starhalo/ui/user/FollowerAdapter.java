/*
 * Adapts a list of UserDetailInfo into item_follower rows through UserViewHolder. The source and
 * own-profile flag are given to each holder when it is created, while the search keyword is passed
 * at every bind.
 */
package com.lanreza.starhalo.ui.user;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;

public class FollowerAdapter extends BaseRecyclerAdapter<UserDetailInfo, BaseViewHolder> {

	String searchKeyword;
	boolean ownProfile;
	String source;

    public FollowerAdapter(String source) {
        super(R.layout.item_follower);
		this.source = source;
    }

    @Override
    protected void convert(BaseViewHolder helper, final UserDetailInfo item) {
        bindUser(helper, item);
    }
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}
	@Override
	protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
		// ownProfile is read only when a holder is created, so holders that already exist keep the
		// value they were built with.
		return UserViewHolder.create(parent, source, ownProfile);
	}

	protected void bindUser(BaseViewHolder holder, UserDetailInfo user) {
		// Only UserViewHolder instances are bound; any other holder is left unchanged.
		if (holder instanceof UserViewHolder) {
			((UserViewHolder) holder).bind(user, this.searchKeyword);
		}
	}

	public void setOwnProfile(boolean ownProfile) {
		this.ownProfile = ownProfile;
	}
}
