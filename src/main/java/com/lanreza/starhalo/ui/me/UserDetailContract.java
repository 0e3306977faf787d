/*
 * Pairs the user-detail screen, which shows either a profile or an error, with the callback that
 * loads a profile by user id.
 */
package com.lanreza.starhalo.ui.me;

import com.ixnobex.library.base.view.ContextView;
import com.lanreza.starhalo.entity.UserDetailInfo;

public interface UserDetailContract {
    interface UserDetailView extends ContextView {
        void showUserDetail(UserDetailInfo userDetailInfo);
        void showError();
    }

    interface UserIdCallback {
        void loadUserDetail(String userId);
    }
}
