package com.lanreza.starhalo.ui.user;

import com.ixnobex.library.base.view.ContextView;

/**
 * Groups the profile view with a callback that reports one profile action and its details.
 */
public interface ProfileContract {

    interface ProfileView extends ContextView {
        void showLoading();

        void hideLoading();

        void showError(String error);

        void showToast(String msg);

        void onRetry();
    }

    interface ProfileCallback {
        void onProfileAction(String stat, String category, String action, int value, String item_id, long duration, String source);
    }
}
