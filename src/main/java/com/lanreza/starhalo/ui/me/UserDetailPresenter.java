/*
 * Fetches a user's profile by id and passes the result to the view. When the id belongs to the
 * signed-in user, the fetched data also updates UserManager's stored profile.
 */
package com.lanreza.starhalo.ui.me;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.api.UserProfileRequest;
import com.lanreza.starhalo.entity.UserDetailInfo;

public class UserDetailPresenter implements UserDetailContract.UserIdCallback {
    UserDetailContract.UserDetailView view;
    public UserDetailPresenter(UserDetailContract.UserDetailView view) {
        this.view = view;
    }

    @Override
    public void loadUserDetail(String userId) {
        UserProfileRequest.fetchUserProfile(userId, new NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>>() {
            @Override
            public void onSuccess(BaseRequestEntity<UserDetailInfo> response, Object reqId, boolean fromCache) {
                // Results that arrive after the view is destroyed are dropped, both here and in
                // onError.
                if(!view.isDestroyed2()) {
                    if(response.isSuccess()) {
                        view.showUserDetail(response.getData());
                        // The null check keeps the comparison from throwing when no id was given.
                        if(userId != null && userId.equals(UserManager.getInstance().getUid())) { // update profile when fetch self profile
                            UserManager.getInstance().updateProfile(response.getData());
                        }
                    } else {
                        // A response that arrives but is not successful shows the same error as a
                        // network failure.
                        view.showError();
                    }
                }
            }

            @Override
            public void onError(Exception e, Object reqId) {
                if(!view.isDestroyed2()) {
                    view.showError();
                }
            }
        }).execute();
    }
}
