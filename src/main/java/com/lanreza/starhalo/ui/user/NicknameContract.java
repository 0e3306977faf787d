/*
 * Pairs a context-aware view that receives nickname check results with a presenter that starts a
 * check.
 */
package com.lanreza.starhalo.ui.user;

import com.ixnobex.library.base.view.ContextView;

public interface NicknameContract {
    interface NicknameView extends ContextView {
        void showNicknameResult(String nickname, boolean available, String msg);

        void onNicknameRequestFailed();
    }

    interface NicknamePresenter {
        void updateNickname(String nickname);
    }
}
