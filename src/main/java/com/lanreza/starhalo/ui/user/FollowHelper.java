/*
 * Switches a user's follow state with one network request. On success it updates the user object
 * in place and notifies both the caller and EventBus subscribers. The direction comes from
 * is_following: 0 means follow, any other value means unfollow. The click is reported before the
 * request is sent. A failed response shows the server message and calls onFailure, and a network
 * error only calls onFailure.
 */
package com.lanreza.starhalo.ui.user;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.entity.FollowStatus;
import com.lanreza.starhalo.entity.TopicMemberUser;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.api.FollowUserRequest;
import com.lanreza.starhalo.ui.home.FeedReporter;

import org.greenrobot.eventbus.EventBus;

public class FollowHelper {
    public void toggleFollow(UserEntity user, String referrer, FollowCallback callback) {
        // For a null user nothing is reported, no request is made and the callback is never
        // called.
        if (user == null) return;

        boolean follow = user.getIs_following() == 0;
        String recallDesc = user.getRecall_desc();
        new FeedReporter().reportFollowClick(follow, user.getUid(), user.getNickname(), referrer, recallDesc);

        // Starting status sent with the request. A UserDetailInfo supplies its own follow_status;
        // other users send "--" when following and "->" when unfollowing.
        String fromStatus = follow ? "--" : "->";
        fromStatus = user instanceof UserDetailInfo ? ((UserDetailInfo) user).getFollow_status() : fromStatus;
        FollowUserRequest.updateFollow(user.getUid(), follow, fromStatus, new NetworkRequest2.ResponseCallback<BaseRequestEntity<FollowStatus>>() {
            @Override
            public void onSuccess(BaseRequestEntity<FollowStatus> response, Object tag, boolean isFromNetwork) {
                if (response.isSuccess()) {
                    String toStatus = response.getData().getFollow_status();

                    // Only these two subclasses store follow_status. Other users only get the flag
                    // and count updated.
                    if (user instanceof UserDetailInfo) {
                        ((UserDetailInfo) user).setFollow_status(toStatus);
                    } else if (user instanceof TopicMemberUser) {
                        ((TopicMemberUser) user).setFollow_status(toStatus);
                    }

                    user.setIs_following(follow ? 1 : 0);
                    // The follower count moves by one in the same direction: 10 becomes 11 after a
                    // follow and 9 after an unfollow.
                    user.setFollowers(follow ? user.getFollowers() + 1 : user.getFollowers() - 1);
                    callback.onSuccess(follow);

                    // Posted after the callback with the new flag, the count and the server
                    // status, so subscribers can update any other view of this uid.
                    EventBus.getDefault().post(new FollowEvent(user.getUid(), user.getIs_following(), user.getFollowers(), toStatus));
                } else {
                    ToastUtils.showShortAsync(response.getMsg());
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                callback.onFailure();
            }
        }).execute();
    }

    public interface FollowCallback {
        void onFailure();

        void onSuccess(boolean follow);
    }
}
