/*
 * saveProfile runs as a chain: each upload's success callback calls saveProfile again with that
 * step's path set to null, so the next branch runs. Files are read and Base64-encoded through
 * ExecutorHolder.BackgroundExecutor, then sent by UpdateUserRequest. The inner Callback updates
 * UserManager and starts the next step, so steps run one after another, and a destroyed view cuts
 * the chain.
 */
package com.lanreza.starhalo.ui.user;

import android.text.TextUtils;
import android.util.Base64;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.api.UpdateUserRequest;
import com.lanreza.starhalo.entity.UserDetailInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves the own profile: the avatar file, then the background file, then the text fields, each
 * step only when given. Outcomes go to the view: onAvatarUploaded = avatar saved,
 * onBackgroundUploaded = background saved, onProfileSaved = text fields saved, showToast(msg) =
 * refused by the server, showError = request failed. A failed step stops the later ones.
 */
public class ProfilePresenter implements ProfileContract.ProfileCallback {

    private final ProfileContract.ProfileView view;

    public ProfilePresenter(ProfileContract.ProfileView view) {
        this.view = view;
    }

    @Override
    public void saveProfile(String avatarPath, String bgPath, String nickname, int gender, String bio,
                                long birthdate, String city) {
        // Example: with both avatar and background given, the avatar upload runs, then the
        // background upload, then the text update, each started from the previous success.
        if (!TextUtils.isEmpty(avatarPath)) {
            uploadFile(avatarPath, true, () -> {
                view.onAvatarUploaded();
                saveProfile(null, bgPath, nickname, gender, bio, birthdate, city);
            });
        } else if (!TextUtils.isEmpty(bgPath)) {
            uploadFile(bgPath, false, () -> {
                view.onBackgroundUploaded();
                saveProfile(null, null, nickname, gender, bio, birthdate, city);
            });
        } else if (nickname != null) {
            // avatar=false makes Callback store the nickname and gender from the response.
            UpdateUserRequest.updateProfile(nickname, gender, bio, birthdate, city, new Callback(false, () -> view.onProfileSaved()))
                    .execute();
        }
    }

    private void uploadFile(String path, boolean avatar, Runnable next) {
        // The first callback reads the file and hands its Base64 via setResult to the second,
        // which sends it; view.getKey() is passed along with the task.
        ExecutorHolder.BackgroundExecutor.execute(view.getKey(), new ExecutorHolder.Callback<String>() {
            @Override
            public void onResult(String unused) {
                setResult(readBase64(path));
            }
        }, new ExecutorHolder.Callback<String>() {
            @Override
            public void onResult(String base64) {
                if (view.isDestroyed2()) {
                    return;
                }
                // null means the file could not be read in full.
                if (base64 == null) {
                    view.showError(null);
                    return;
                }
                // One Callback type serves both uploads; avatar picks the request and decides what
                // is stored on success.
                Callback callback = new Callback(avatar, next);
                (avatar ? UpdateUserRequest.updateAvatar(base64, callback)
                        : UpdateUserRequest.updateBackground(base64, callback)).execute();
            }
        });
    }

    private static String readBase64(String path) {
        File file = new File(path);
        // A missing file makes FileInputStream throw, and the method returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            // read may return fewer bytes than asked for, so it loops until the buffer is full; an
            // early end of stream returns null.
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    return null;
                }
                off += n;
            }
        } catch (IOException e) {
            return null;
        }
        // NO_WRAP keeps the Base64 on a single line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * A successful answer carries the updated user: the avatar step keeps its new avatar, the text
     * step its nickname and gender in the account, before the next step.
     */
    private class Callback implements NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>> {
        private final boolean avatar;
        private final Runnable next;

        Callback(boolean avatar, Runnable next) {
            this.avatar = avatar;
            this.next = next;
        }

        @Override
        public void onSuccess(BaseRequestEntity<UserDetailInfo> data, Object tag, boolean fromCache) {
            if (view.isDestroyed2()) {
                return;
            }
            // A refusal shows the server message and stops the chain; next never runs.
            if (data == null || !data.isSuccess()) {
                view.showToast(data == null ? null : data.getMsg());
                return;
            }
            UserDetailInfo user = data.getData();
            // The account is updated only while logged in, but next runs either way.
            if (user != null && UserManager.getInstance().isLoggedIn()) {
                if (!avatar) {
                    UserManager.getInstance().updateNickname(user.getNickname());
                    UserManager.getInstance().updateSexual(user.getSexual());
                } else if (user.getAvatar() != null) {
                    UserManager.getInstance().updateAvatar(user.getAvatar());
                }
            }
            next.run();
        }

        @Override
        public void onError(Exception exception, Object tag) {
            if (!view.isDestroyed2()) {
                view.showError(exception == null ? null : exception.getMessage());
            }
        }
    }
}
