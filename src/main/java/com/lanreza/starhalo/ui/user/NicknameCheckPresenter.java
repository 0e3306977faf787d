/*
 * Checks whether a nickname may be used, first by local length rules and a cache of names the
 * server already accepted, then by a NicknameCheckRequest. Every outcome reaches the NicknameView
 * through showNicknameResult, except network errors, which call onNicknameRequestFailed.
 */
package com.lanreza.starhalo.ui.user;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.api.NicknameCheckRequest;

import java.util.HashSet;

public class NicknameCheckPresenter implements NicknameContract.NicknamePresenter {
    private NicknameContract.NicknameView view;
    /**
     * Nicknames the server accepted during this presenter's life. A cached name is reported
     * available without a new request.
     */
    private HashSet<String> nameSet;

    public NicknameCheckPresenter(NicknameContract.NicknameView view) {
        this.view = view;
        nameSet = new HashSet<>();
    }

    @Override
    public void updateNickname(final String nickname) {
        if (!validateNickname(nickname)) {
            return;
        }
        NicknameCheckRequest checkUserNameRequest =
                NicknameCheckRequest.checkNickname(nickname, new NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<Void> response, Object when, boolean fromCache) {
                        // Only accepted names are cached, so a rejected name is sent to the server
                        // again on the next check.
                        if (response.isSuccess()) {
                            nameSet.add(nickname);
                        }
                        view.showNicknameResult(
                                nickname, response.isSuccess(), response.getMsg());
                    }

                    @Override
                    public void onError(Exception e, Object when) {
                        view.onNicknameRequestFailed();
                    }
                });
        checkUserNameRequest.execute();
    }

    /**
     * Returns true when the nickname still has to be checked by the server;
     * otherwise the local result is shown right away.
     */
    private boolean validateNickname(String nickname) {
        String error = null;
        boolean available = true;
        boolean needsCheck = false;
        // Names under 6 or over 30 characters fail locally, and only the long case carries an
        // error message. For example "abc" is shown as unavailable with a null message and nothing
        // is sent, while a new 10-character name returns true and goes to the server.
        if (TextUtils.isEmpty(nickname) || nickname.length() < 6) {
            available = false;
        } else if (nickname.length() > 30) {
            available = false;
            error = view.getContext().getString(R.string.nick_name_illegal);
        } else if (!nameSet.contains(nickname)) {
            available = false;
            needsCheck = true;
        }
        if (!needsCheck) {
            view.showNicknameResult(nickname, available, error);
        }
        return needsCheck;
    }

}
