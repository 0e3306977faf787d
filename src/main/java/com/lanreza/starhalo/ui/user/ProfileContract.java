package com.lanreza.starhalo.ui.user;

import com.ixnobex.library.base.view.ContextView;

/**
 * Groups the profile view with a callback that saves the profile and reports each saved step.
 */
public interface ProfileContract {

    interface ProfileView extends ContextView {
        void onProfileSaved();

        void onBackgroundUploaded();

        void showError(String error);

        void showToast(String msg);

        void onAvatarUploaded();
    }

    interface ProfileCallback {
        void saveProfile(String avatarPath, String bgPath, String nickname, int gender, String bio, long birthdate, String city);
    }
}
