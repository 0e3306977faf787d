/*
 * Callback contract for a user action that arrives as a JSON string together with its owner,
 * answered through the nested ResultCallback.
 */
package com.ixnobex.feature.ui.callback;

import com.ixnobex.feature.privatemessage.data.UserInfo;

public interface UserActionCallback {

    void onUserAction(UserInfo owner
    , String actionJson, ResultCallback callback);

    interface ResultCallback {
        void onSuccess();

        void onResult(boolean finish);
    }
}
