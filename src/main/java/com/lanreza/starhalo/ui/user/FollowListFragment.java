/*
 * Shows a paged list of users related to an author, chosen by an int type, and FollowListLoader
 * fetches the pages into this fragment. The type picks the empty text and the referrer suffix: 0
 * uses the following text and "flw", 1 uses the follower text and "fan", and any other value uses
 * the friend text and "fri". createInstance writes the arguments and initData reads them back.
 * FollowEvent posts received while registered update matching rows in place.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.view.ViewContracts;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.ui.widget.PageErrorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowListFragment extends BaseListFragment<UserDetailInfo>
        implements ViewContracts.ListContentView<UserDetailInfo> {

    private int type;
    private String authorId;
    private boolean isSearch;
    private FollowerAdapter followerAdapter;

    public static FollowListFragment newInstance(int type, String authorId, String prePageReferer) {
        return createInstance(type, authorId, prePageReferer, false);
    }

    /**
     * The search variant lists relations of the signed-in user, taking the id from UserService
     * rather than from the caller.
     */
    public static FollowListFragment newSearchInstance(int type, String prePageReferer) {
        return createInstance(type, ServiceLocator.get(UserService.class).getUserId(), prePageReferer, true);
    }

    private static FollowListFragment createInstance(int type, String authorId, String prePageReferer, boolean isSearch) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("authorId", authorId);
        bundle.putBoolean("isSearch", isSearch);
        setPrePageReferer(bundle, prePageReferer);

        FollowListFragment fragment = new FollowListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments written by createInstance, with isSearch defaulting to false. The
     * adapter is built here because createAdapter only returns it, and search lists mark it as not
     * the own profile.
     */
    @Override
    protected void initData(Bundle bundle) {
        type = getArguments().getInt("type");
        authorId = getArguments().getString("authorId");
        isSearch = getArguments().getBoolean("isSearch", false);
        followerAdapter = new FollowerAdapter(getReferer());
        followerAdapter.setOwnProfile(!isSearch);
        // Registered here and unregistered in onDestroyView, so events only arrive between those
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getEmptyView() {
        int imgRes = isSearch ? R.drawable.search_result_empty : R.drawable.follow_empty;
        String emptyText = type == 1 ? getString(R.string.follower_empty) :
                (type == 0 ? getString(R.string.following_empty) : getString(R.string.friend_empty));
        return new CommonEmptyView(getActivity(), imgRes, emptyText);
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    protected BaseQuickAdapter<UserDetailInfo, BaseViewHolder> createAdapter() {
        return followerAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        // Type and authorId must already have been read by initData, because the loader copies
        // them when it is built.
        return new FollowListLoader(this, type, authorId);
    }

    @Override
    public String getReferrerSuffix() {
        switch (type) {
            case 0:
                return "flw";
            case 1:
                return "fan";
            default:
                return "fri";
        }
    }

    @Override
    public String getReferer() {
        return super.getReferer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        // A missing adapter or a detached fragment ends the update before any row is touched.
        if (followerAdapter == null || isDetached()) {
            return;
        }
        List<UserDetailInfo> list = followerAdapter.getData();
        // The loop does not stop at the first match, so every row with the event's uid is updated.
        // The event's type, action and source fields are copied into the item. The notified
        // position adds the header count, e.g. with one header, data row 3 is notified at position
        // 4.
        for (int i = 0; i < list.size(); i++) {
            UserDetailInfo item = list.get(i);
            if (FormatUtils.isEqual(item.getUid(), event.uid)) {
                item.setIs_following(event.type);
                item.setFollowers(event.action);
                item.setFollow_status(event.source);
                followerAdapter.notifyItemChanged(followerAdapter.getHeaderLayoutCount() + i);
            }
        }
    }

    @Override
    protected boolean isLoadMoreEndVisible() {
        return false;
    }
}
